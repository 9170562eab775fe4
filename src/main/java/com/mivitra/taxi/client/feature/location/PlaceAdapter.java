/*
 * Shows autocomplete predictions as rows of their description text. It uses the shared location
 * row layout and keeps the row's TextView in a holder on the view tag for reuse.
 */
package com.mivitra.taxi.client.feature.location;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.mapprovider.model.PlaceAutocomplete;
import com.mivitra.taxi.R;

public class PlaceAdapter extends ArrayAdapter<PlaceAutocomplete>
{
    public Context context;

    public PlaceAdapter(Context context)
    {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
    	ViewHolder holder = null;
        View view = convertView;
        // A fresh row gets its holder attached as the tag. A recycled row reads it back, so the
        // TextView lookup runs once per row view.
        if (view == null)
        {
        	holder = new ViewHolder();
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.search_location_item, parent, false);

            holder.nameText = (TextView) view.findViewById(R.id.tvNameLocation);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        PlaceAutocomplete option = getItem(position);
        // Rows show the prediction's public description field directly.
        holder.nameText.setText(option.description);
        return view;
    }

    public class ViewHolder
    {
        public TextView nameText;

        private ViewHolder()
        {
        }
    }
}
