package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * One vehicle type in a radio group: its type id, its name as text and its icon above the text.
 * Each radio takes its own view id, because the groups check radios by id.
 */
public class VehicleTypeRadio extends AppCompatRadioButton {

    public String vehicleId;

    public VehicleTypeRadio(Context context) {
        this(context, null);
    }

    public VehicleTypeRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
        setId(View.generateViewId());
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    /**
     * Loads the icon into a square of half the radio width and shows it above the text.
     */
    public void setUrl(RequestManager glide, String url, int widthPx) {
        int size = Math.max(widthPx / 2, 1);
        glide.asBitmap().load(url).into(new SimpleTarget<Bitmap>(size, size) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), resource), null, null);
            }
        });
    }
}
