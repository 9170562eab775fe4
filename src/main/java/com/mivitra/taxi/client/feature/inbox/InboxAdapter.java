package com.mivitra.taxi.client.feature.inbox;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.Inbox;
import com.mivitra.taxi.client.core.util.DateUtils;

import java.util.List;

/**
 * Inbox rows: title (bold while unread) and date. The search uses ArrayAdapter's filter, which
 * matches the start of the title or of any word in it; once a search has run, add and remove
 * change the full list, which shows when the rows are filtered again.
 */
public class InboxAdapter extends ArrayAdapter<Inbox> {

	public final int layoutRes;
	/** Whether a search has run: from then on ArrayAdapter adds and removes in its full list only. */
	public boolean searched;

	public InboxAdapter(@NonNull Context context, int layoutRes, @NonNull List<Inbox> objects) {
		super(context, layoutRes, objects);
		this.layoutRes = layoutRes;
	}

	@NonNull
	@Override
	public Filter getFilter() {
		searched = true;
		return super.getFilter();
	}

	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
		}
		Inbox inbox = getItem(position);
		TextView title = convertView.findViewById(R.id.tvInboxTitle);
		title.setText(inbox.getTitle());
		title.setTypeface(null, inbox.isRead() ? Typeface.NORMAL : Typeface.BOLD);
		((TextView) convertView.findViewById(R.id.tvInboxDate))
				.setText(DateUtils.formatDateInBox(inbox.getCreatedDate(), getContext()));
		return convertView;
	}
}
