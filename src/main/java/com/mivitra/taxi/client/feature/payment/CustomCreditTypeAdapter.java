/*
 * Spinner adapter over a fixed string array that customises only the drop-down rows, inflating the
 * caller's layout and filling its text view from the array. The closed spinner view comes from
 * ArrayAdapter's default getView with the same layout.
 */
package com.mivitra.taxi.client.feature.payment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.mivitra.taxi.R;

public class CustomCreditTypeAdapter extends ArrayAdapter<String> implements SpinnerAdapter {
    public Activity activity;
    public int layoutResId;
    public String[] items;

    public CustomCreditTypeAdapter(Activity activity, int view, String[] items ) {
        super(activity, view, items);
        this.activity = activity;
        this.items = items;
        this.layoutResId = view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        if(rowView == null){
            holder = new ViewHolder();
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(layoutResId, parent, false);
            // The given layout must contain a view with id spinnerTextCab, otherwise
            // holder.textView is null and setText below throws.
            holder.textView = (TextView) rowView.findViewById(R.id.spinnerTextCab);
            rowView.setTag(holder);
        }else{
            holder = (ViewHolder)rowView.getTag();
        }

        // Reads the constructor's array directly, so position must be below items.length.
        String mUnit = items[position];
        holder.textView.setText(mUnit);
        return rowView;
    }

    public class ViewHolder {
        public TextView textView;
    }
}
