package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import com.bumptech.glide.Glide;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of radios for the child types of one vehicle group. The checked child is the group's
 * vehicle id; a pick by the user is reported to every listener.
 */
public class VehicleRadioGroup extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    public interface Listener {
        void onVehicleViewOptionChanged(String vehicleType, boolean online);
    }

    public final List<Listener> listeners = new ArrayList<>();
    public VehicleNear vehicleNear;
    public boolean ignoreCheckChange;

    public VehicleRadioGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setOnCheckedChangeListener(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public VehicleNear getVehicleNear() {
        return vehicleNear;
    }

    /**
     * One radio per child type, in the child order; the first is checked when none is.
     */
    public void bindVehicleNear(VehicleNear vehicleNear) {
        this.vehicleNear = vehicleNear;
        String checked = getVehicleId();
        ignoreCheckChange = true;
        // Removing the radios keeps the group's checked id, so it is cleared for the new ones.
        clearCheck();
        removeAllViews();
        String imageUrl = DeviceDB.getInstance(getContext()).getImageUrl();
        int width = getResources().getDisplayMetrics().widthPixels / 3;
        for (VehicleNear child : vehicleNear.getChild()) {
            VehicleTypeRadio radio = (VehicleTypeRadio) View.inflate(getContext(), R.layout.vehicle_type_radio, null);
            radio.setVehicleId(child.getVehicleType());
            radio.setText(child.getDisplayName());
            radio.setUrl(Glide.with(getContext()), imageUrl + child.getIs(), width);
            addView(radio, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
            if (child.getVehicleType().equals(checked)) {
                check(radio.getId());
            }
        }
        if (getCheckedRadioButtonId() == View.NO_ID && getChildCount() > 0) {
            check(getChildAt(0).getId());
        }
        ignoreCheckChange = false;
    }

    /**
     * The type of the checked child, or null when nothing is checked.
     */
    public String getVehicleId() {
        VehicleTypeRadio radio = findViewById(getCheckedRadioButtonId());
        return radio != null ? radio.getVehicleId() : null;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        VehicleTypeRadio radio = findViewById(checkedId);
        if (!ignoreCheckChange && radio != null && radio.isChecked()) {
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onVehicleViewOptionChanged(radio.getVehicleId(), true);
            }
        }
    }
}
