/*
 * Lists stored receipts, one row each, showing the book id, completion time, charged total and
 * payment label. Rows are recycled, and each keeps a ViewHolder in its tag so the four TextViews
 * are looked up only once per inflated row.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.util.DateUtils;
import com.mivitra.taxi.client.core.util.NumberUtils;


public class ReceiptAdapter extends ArrayAdapter<Receipt> {
	public Context context;
	public ReceiptAdapter(Context context) {
		// The resource id 0 is never used, because getView inflates receipt_item itself instead of
		// relying on ArrayAdapter's default row creation.
		super(context,0);
		this.context = context;
	}
	
	@Override
	@NonNull
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The context must be an Activity, or this cast throws ClassCastException.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.receipt_item, parent, false);
			holder.bookIdView = (TextView) convertView.findViewById(R.id.tvBookIdReceipt);
			holder.timeView = (TextView) convertView.findViewById(R.id.tvTimeReceipt);
			holder.totalView = (TextView) convertView.findViewById(R.id.tvTotalReceipt);
			holder.statusView = (TextView) convertView.findViewById(R.id.tvStatusReceipt);
			convertView.setTag(holder);
			
		} else {
			// A recycled row reuses its stored holder and skips the findViewById calls.
			holder = (ViewHolder) convertView.getTag();
		}

		Receipt receipt = getItem(position);
		holder.bookIdView.setText(receipt.getBookId());
		holder.timeView.setText(DateUtils.formatDate(receipt.getCompletedTime(), receipt.getTimeZoneDestination(), context));
		// Rows show the charged currency and amount, unlike the completed screen's headline total,
		// which uses the receipt currency.
		holder.totalView.setText(NumberUtils.roundNumber(receipt.getCurrencyISOCharged(), receipt.getTotalCharged()));
		holder.statusView.setText(receipt.getPaidByString());
		
		return convertView;
	}
	
	/**
	 * Instances are created only by this adapter and are reached through each row's tag.
	 */
	public class ViewHolder {
		public TextView bookIdView;
		public TextView timeView;
		public TextView totalView;
		public TextView statusView;

		private ViewHolder() {
		}
	}
}
