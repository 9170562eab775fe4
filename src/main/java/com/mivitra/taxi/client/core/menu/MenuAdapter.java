/*
 * Binds drawer menu items into rows of the menu_item layout, reusing recycled rows, and finds an
 * item's row by its id. The inbox row's badge reads the unread count from the store each time the
 * row is bound.
 */
package com.mivitra.taxi.client.core.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;

/**
 * Rows of the navigation drawer. The inbox row (id 6) also shows the number of unread messages.
 */
public class MenuAdapter extends ArrayAdapter<MenuItem> {

    public static final int ID_INBOX = 6;

    public MenuAdapter(Context context) {
        super(context, R.layout.menu_item);
    }

    /**
     * @return the position of the item with this id, or -1
     */
    public int getPositionById(int id) {
        // A linear scan that returns the first match; an empty adapter or an unknown id gives -1.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getId() == id)
                return i;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.menu_item, parent, false);
        }
        MenuItem item = getItem(position);
        ImageView icon = view.findViewById(R.id.ivMenuIcon);
        TextView title = view.findViewById(R.id.tvMenuTitle);
        TextView count = view.findViewById(R.id.tvMenuCount);
        icon.setImageResource(item.iconRes);
        // A literal title wins over the string resource.
        if (item.title != null)
            title.setText(item.title);
        else
            title.setText(item.titleRes);

        // Other rows use 0, which hides the badge; a count of 0 or less hides it too.
        int inboxNumber = item.getId() == ID_INBOX ? SqlPersistentStore.getInstance(getContext()).getInboxNumber() : 0;
        count.setVisibility(inboxNumber > 0 ? View.VISIBLE : View.GONE);
        // The text is set even when the badge is hidden, so a recycled row never keeps an older
        // count.
        count.setText(String.valueOf(inboxNumber));
        return view;
    }
}
