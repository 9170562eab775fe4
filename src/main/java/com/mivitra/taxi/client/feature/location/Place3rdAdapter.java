/*
 * Shows Place3rdLocation results as rows of the address held in each item's wrapped
 * BookingLocation. It uses the same row layout and view-holder reuse as the other location
 * adapters.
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

import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.mapprovider.model.Place3rdLocation;
import com.mivitra.taxi.R;

public class Place3rdAdapter extends ArrayAdapter<Place3rdLocation>
{

    public Context context;

    /**
     * The context must be an Activity because getView casts it to obtain the layout inflater. The
     * 0 resource id is unused, since rows are inflated here.
     */
    public Place3rdAdapter(Context context)
    {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        ViewHolder holder;
        View view = convertView;
        if (view == null)
        {
            holder = new ViewHolder();
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.search_location_item, parent, false);

            holder.nameText = (TextView) view.findViewById(R.id.tvNameLocation);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        Place3rdLocation option = getItem(position);
        // The address sits inside a nested BookingLocation, so every item in the list must carry a
        // non-null location to be drawn.
        BookingLocation location = option.getLocation();
        holder.nameText.setText(location.getAddress());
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
