/*
 * Renders a list of BookingLocation items as rows showing each location's address. Row views are
 * recycled through a holder kept in the view tag. SearchLocationFragment builds a fresh instance
 * each time it swaps the list's contents.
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
import com.mivitra.taxi.R;

public class HomeFrequentAdapter extends ArrayAdapter<BookingLocation>
{

    public Context context;

    /**
     * Passes 0 as the resource id because getView inflates its own row layout. The context must be
     * an Activity, since getView casts it to get the inflater.
     */
    public HomeFrequentAdapter(Context context)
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
        // With no row to reuse, the layout is inflated and its TextView cached in a holder set as
        // the tag. A recycled row takes that holder back and skips the lookup.
        if (view == null)
        {
            holder = new ViewHolder();
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.search_location_item, parent, false);

            holder.nameText = (TextView) view.findViewById(R.id.tvNameLocation);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        BookingLocation option = getItem(position);
        holder.nameText.setText(option.getAddress());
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
