/*
 * Builds a dialog that cannot be dismissed by touching outside or pressing back, listing flights
 * so the user can pick one. The first flight starts selected and a tapped row becomes the
 * selection. Apply passes the selected flight to the fragment's setAirportInfo, and Cancel closes
 * the dialog without change.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.AirportInfo;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;

import java.util.List;

public class FlightDialog extends AlertDialog.Builder{

    public FlightDialog(@NonNull NewBookFragment fragment, List<AirportInfo.InfoAir> infoAirs) {
        super(fragment.getActivity(), R.style.AppCompat_AlertDialog);
        FragmentActivity activity = fragment.getActivity();
        View v = LayoutInflater.from(activity).inflate(R.layout.flight_dialog, null, false);
        setView(v);
        setCancelable(false);

        ListView listView = ButterKnife.findById(v, R.id.lvFlight);
        final FlightSelectionAdapter flightSelectionAdapter = new FlightSelectionAdapter(activity);

        // With a null or empty list nothing is added and the selection stays at -1.
        if (infoAirs != null && !infoAirs.isEmpty()) {
            flightSelectionAdapter.addAll(infoAirs);
            flightSelectionAdapter.setSelectedIndex(0);
        }

        listView.setAdapter(flightSelectionAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> flightSelectionAdapter.setSelectedIndex(position));

        this.setPositiveButton(R.string.apply, (dialog, which) -> {
            AirportInfo.InfoAir infoAirs1 = flightSelectionAdapter.getItem();
            // getItem() returns null when the selection is -1, as with an empty list, so Apply
            // then closes without setting anything.
            if (infoAirs1 != null) {
                fragment.setAirportInfo(infoAirs1);
            }

        });

        this.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
    }
}
