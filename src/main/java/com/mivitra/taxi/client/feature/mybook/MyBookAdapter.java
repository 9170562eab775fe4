/*
 * List adapter for the booking list. getView fills a recycled row with the book id, the pick-up
 * time in the pick-up timezone, the address and a status text. The updateBook methods change the
 * list in place.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.util.DateUtils;

import java.util.List;

/**
 * The Class represent adapter for my booking list
 */
public class MyBookAdapter extends ArrayAdapter<Book> {
    public class ViewHolder {
        public TextView timeText;
        public TextView pickupText;
        public TextView bookIdText;
        public TextView statusText;

        private ViewHolder() {}
    }

    public Context context;

    public MyBookAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.mybook_item, parent, false);
            holder.timeText = (TextView) convertView.findViewById(R.id.tvTimeBook);
            holder.pickupText = (TextView) convertView.findViewById(R.id.tvPickUp);
            holder.bookIdText = (TextView) convertView.findViewById(R.id.bookId);
            holder.statusText = (TextView) convertView.findViewById(R.id.tvStatusBook);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Book book = getItem(position);
        holder.bookIdText.setText(book.getBookId());
        holder.timeText.setText(DateUtils.formatDate(book.getPickUpTime(), book.getPickup().getTimezone(), context));
        holder.pickupText.setText(book.getPickup().getAddress());

        int statusString = book.getStatusString();
        // The promo value is appended on a new line only when the store enables promos and the
        // book has one; otherwise nothing is appended.
        String strGST = (SqlPersistentStore.getInstance(context).isShowPromo() && book.getPromoValue() != null)?" \n " + book.getPromoValue() : "";

        // getStatusString returns a string resource id, and 0 means none. In that case the store's
        // waiting text is used, or the pending string if that text is empty.
        if(statusString == 0) {
            String textStatus = SqlPersistentStore.getInstance(context).getTextWaitingStatus();
            if(!TextUtils.isEmpty(textStatus)) {
                holder.statusText.setText(textStatus + strGST);
            } else {
                holder.statusText.setText(context.getString(R.string.status_pending) + strGST);
            }
        } else {
            holder.statusText.setText(context.getString(statusString)+ strGST);
        }

        return convertView;
    }

    public void updateBook(Book book) {
        // The position is read before removal so the book can go back into the same slot. For a
        // book at position 3 with an update status other than -1 or -2, it is removed and
        // reinserted at 3 with the new data. With -1 it stays removed. With -2 it goes to the top
        // only if it was not listed, and a listed one stays removed.
        int position = getPosition(book);
        remove(book);

        if (book.getUpdateStatus() == -2) {
            if (position == -1) {
                insert(book, 0);
            }
        } else if (book.getUpdateStatus() != -1 && position > -1) {
            insert(book, position);
        }
    }

    /**
     * For each incoming book, every list entry equal to it whose status differs is passed to
     * updateBook(Book); books with no matching entry are not added.
     */
    public void updateBook(List<Book> books) {
        for (Book book : books) {
            for (int i = 0; i < getCount(); i++) {
                Book tmp = getItem(i);

                if (book.equals(tmp)) {
                    if (book.getStatus() != tmp.getStatus()) {
                        updateBook(book);
                    }
                }
            }
        }
    }
}
