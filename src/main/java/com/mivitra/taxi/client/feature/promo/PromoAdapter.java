/*
 * Shows a read-only list of promotions, one row per Promo, with its code and value, optional
 * notes, and valid-from and valid-to dates. getView reuses rows through a ViewHolder stored as the
 * row view's tag, so the view lookup runs only when a row is inflated. PromoFragment fills the
 * adapter through addAll and add.
 */
package com.mivitra.taxi.client.feature.promo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.Promo;
import com.mivitra.taxi.client.core.util.DateUtils;

import java.util.Locale;

public class PromoAdapter extends ArrayAdapter<Promo> {

	public final Context context;

	public PromoAdapter(@NonNull Context context) {
		super(context, 0);
		this.context = context;
	}

	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// holder attached as the tag. Otherwise the holder saved by an earlier call is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.promo_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Promo promo = getItem(position);
		// The title joins the code and the value with one space. For a code X and value Y it reads
		// "X Y". Locale.US keeps the formatting independent of the device locale.
		holder.tvTitle.setText(String.format(Locale.US, "%s %s", promo.getPromotionCode(), promo.getAllValue()));
		holder.tvNote.setText(promo.getNotes());
		// Visibility is set both ways because rows are recycled: a row that showed notes for an
		// earlier item must hide the view when this promo's notes are null or empty.
		holder.tvNote.setVisibility(TextUtils.isEmpty(promo.getNotes()) ? View.GONE : View.VISIBLE);

		// Both dates go through DateUtils.formatDateYY and fill the placeholder of the valid_from
		// and valid_to string resources.
		holder.tvValidFrom.setText(context.getString(R.string.valid_from, DateUtils.formatDateYY(promo.getValidFrom())));
		holder.tvValidTo.setText(context.getString(R.string.valid_to, DateUtils.formatDateYY(promo.getValidTo())));

		return convertView;
	}

	/**
	 * Holds one row's views. ButterKnife.bind fills them through
	 * PromoAdapter$ViewHolder_ViewBinding.
	 */
	public class ViewHolder {
		@BindView(R.id.tvTitle) public TextView tvTitle;
		@BindView(R.id.tvNote) public TextView tvNote;

		@BindView(R.id.tvValidFrom) public TextView tvValidFrom;
		@BindView(R.id.tvValidTo) public TextView tvValidTo;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
