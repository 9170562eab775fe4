/*
 * Lists flight records with single selection, shown by one radio button per row. The chosen
 * position lives in selectedIndex; setting it redraws the visible rows so only the matching one is
 * checked. The no-argument getItem returns that record, or null when nothing is chosen.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.AirportInfo;

import java.util.Locale;

public class FlightSelectionAdapter extends ArrayAdapter<AirportInfo.InfoAir> {

    public final Context context;
    /**
     * -1 means nothing is chosen; getItem uses any other value as a list position, so it must be
     * -1 or a valid position.
     */
    public int selectedIndex = -1;

    public FlightSelectionAdapter(@NonNull Context context) {
        super(context, 0);
        this.context = context;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    /**
     * Overloads the inherited getItem(int): with selection 2 it returns the third record, and with
     * -1 it returns null.
     */
    public AirportInfo.InfoAir getItem() {
        if (selectedIndex != -1) {
            return super.getItem(selectedIndex);
        }
        return null;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        // Rows are reused: a new row gets a holder stored as its tag, and a recycled row takes
        // that holder back instead of looking its views up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.flight_select_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AirportInfo.InfoAir element = getItem(position);
        // Gives text like "ident (origin - destination)"; Locale.US keeps the format the same
        // whatever the device locale.
        holder.tvFlight.setText(String.format(Locale.US, "%s (%s - %s)", element.getIdent(), element.getOrigin(), element.getDestination()));
        holder.tvTime.setText(element.getDepartureTime());
        // Set on every bind, since a recycled row may still show the check from its previous
        // position.
        holder.cbDefault.setChecked(selectedIndex == position);
        return convertView;
    }

    public class ViewHolder {
        @BindView(R.id.tvTime)
        public TextView tvTime;
        @BindView(R.id.tvFlight)
        public TextView tvFlight;
        @BindView(R.id.cbDefault)
        public RadioButton cbDefault;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
