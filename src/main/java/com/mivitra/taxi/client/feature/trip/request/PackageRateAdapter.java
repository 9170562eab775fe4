/*
 * Shows package rates by name in a spinner, using the same one-text-view row layout for the closed
 * spinner and for its drop-down list. Both views reuse recycled rows through a holder kept in the
 * row's tag.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.book.PackageRate;

public class PackageRateAdapter extends ArrayAdapter<PackageRate> {

    /**
     * Supplies the layout inflater that builds every row.
     */
    public Activity activity;

    public PackageRateAdapter(Activity activity) {
        super(activity, 0);
        this.activity = activity;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        // A new row has its label looked up once and saved in the tag; a reused row takes the
        // saved holder back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.item_spinner_on_cub, parent, false);
            holder.label = (TextView) convertView.findViewById(R.id.spinnerTextCab);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        PackageRate packageRates = getItem(position);

        // Only the name is shown; this method and getView must stay alike so the collapsed spinner
        // matches the drop-down rows.
        holder.label.setText(packageRates.getName());

        return convertView;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.item_spinner_on_cub, parent, false);
            holder.label = (TextView) convertView.findViewById(R.id.spinnerTextCab);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        PackageRate packageRates = getItem(position);

        holder.label.setText(packageRates.getName());

        return convertView;
    }

    public class ViewHolder{
        public TextView label;
    }
}
