/*
 * Spinner adapter that shows country names, using the same row layout for the closed view and for
 * the drop-down list. Recycled rows are reused through a holder stored in the row's tag. The
 * constructor passes no list and resource id 0, so items arrive later through the ArrayAdapter add
 * methods.
 */
package com.mivitra.taxi.client.feature.payment;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxi.R;

public class CountryCardAdapter extends ArrayAdapter<String> {
    /**
     * Kept because each row is inflated through this context's Activity inflater.
     */
    public final Context context;

    public CountryCardAdapter(@NonNull Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The cast requires the context to be an Activity; an application context fails here
            // with ClassCastException.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_spinner_cab, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.spinnerTextCab);
            convertView.setTag(holder);
        } else {
            // A recycled row always carries the holder set when it was first inflated, so
            // findViewById is not repeated.
            holder = (ViewHolder) convertView.getTag();
        }

        String country = getItem(position);
        holder.textView.setText(country);
        return convertView;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_spinner_cab, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.spinnerTextCab);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String country = getItem(position);
        holder.textView.setText(country);
        return convertView;
    }

    /**
     * Caches the single text view of a row; its private constructor lets only this adapter create
     * one.
     */
    public class ViewHolder {
        public TextView textView;

        private ViewHolder() {}
    }
}
