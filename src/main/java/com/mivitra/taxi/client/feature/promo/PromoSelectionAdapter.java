/*
 * List adapter for picking a single promotion, used by PromoDialog. It tracks one selected index,
 * with -1 meaning none. selectPosition stores the index and redraws, getView checks the radio
 * button of the row at that index, and the no-argument getItem returns that promo. valueKey goes
 * to Promo.getValue to choose what each row's value shows, and PromoDialog passes the currency ISO
 * code there.
 */
package com.mivitra.taxi.client.feature.promo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.Promo;

public class PromoSelectionAdapter extends ArrayAdapter<Promo> {

	/**
	 * -1 means no selection. The index is never checked against the item count.
	 */
	public int selectedPosition = -1;
	public String valueKey;
	public final Context context;

	public PromoSelectionAdapter(@NonNull Context context, String valueKey) {
		super(context, 0);
		this.context = context;
		this.valueKey = valueKey;
	}

	/**
	 * notifyDataSetChanged redraws the visible rows, so the old radio button clears and the new
	 * one checks.
	 */
	public void selectPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * Returns null when nothing is selected. Callers must keep selectedPosition within the list,
	 * because ArrayAdapter.getItem throws for an index at or past the item count.
	 */
	public Promo getItem() {
		if (selectedPosition != -1) {
			return super.getItem(selectedPosition);
		}
		return null;
	}

	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.promo_selection_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Promo promo = getItem(position);
		holder.tvTitle.setText(promo.getPromotionCode());
		holder.tvValue.setText(promo.getValue(valueKey));
		// The checked state is set on every row, true or false, because a recycled row keeps the
		// state of the item it showed before.
		holder.cbDefault.setChecked(selectedPosition == position);

		return convertView;
	}

	public class ViewHolder {
		@BindView(R.id.tvTitle) public TextView tvTitle;
		@BindView(R.id.tvValue) public TextView tvValue;
		@BindView(R.id.cbDefault) public RadioButton cbDefault;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
