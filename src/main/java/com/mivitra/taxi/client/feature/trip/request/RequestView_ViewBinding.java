/*
 * Connects RequestView's @BindView fields and its two @OnClick handlers to views found under a
 * source view, and undoes that in unbind. The constructor fills every field and attaches debounced
 * click listeners to the previous and next buttons. unbind clears the fields, detaches the
 * listeners and drops the target, and may run only once.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class RequestView_ViewBinding implements Unbinder {
    public RequestView target;

    /**
     * These references are kept so unbind can detach the click listeners from the imbPre and
     * imbNext buttons.
     */
    public View view2131362044;
    public View view2131362043;

    @UiThread
    public RequestView_ViewBinding(RequestView target) {
        // Uses the view itself as the root to search, matching ButterKnife.bind(this) in
        // RequestView.onFinishInflate.
        this(target, target);
    }

    @UiThread
    public RequestView_ViewBinding(final RequestView target, View source) {
        this.target = target;

        // Each required lookup throws when its id is absent, or for the typed variant when the
        // view is of the wrong class. The quoted text names the field or method in that error.
        target.mContainerVehicleRadio = Utils.findRequiredViewAsType(source, R.id.containerVehicleRadio, "field 'mContainerVehicleRadio'", HorizontalScrollView.class);
        target.mDividerView = Utils.findRequiredView(source, R.id.vDivider, "field 'mDividerView'");
        target.mContainerSlider = Utils.findRequiredViewAsType(source, R.id.containerSlider, "field 'mContainerSlider'", LinearLayout.class);
        target.mContainerConfirmation = Utils.findRequiredViewAsType(source, R.id.containerConfirmation, "field 'mContainerConfirmation'", LinearLayout.class);
        target.mVehicleRadioGroup = Utils.findRequiredViewAsType(source, R.id.vehicleRadioGroup, "field 'mVehicleRadioGroup'", LinearLayout.class);
        target.mContainerVehicleHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.containerVHSV, "field 'mContainerVehicleHorizontalScrollView'", LinearLayout.class);
        target.mVehicleLabel = Utils.findRequiredViewAsType(source, R.id.vehicleLabel, "field 'mVehicleLabel'", VehicleLabel.class);
        target.mVehSeekBar = Utils.findRequiredViewAsType(source, R.id.vehSeekBar, "field 'mVehSeekBar'", VehSeekBar.class);
        target.mTextViewCreditCard = Utils.findRequiredViewAsType(source, R.id.tvCreditCard, "field 'mTextViewCreditCard'", TextView.class);
        target.mContainPromo = Utils.findRequiredView(source, R.id.containPromo, "field 'mContainPromo'");
        target.mTVETAFare = Utils.findRequiredView(source, R.id.tvETAFare, "field 'mTVETAFare'");
        view2131362044 = Utils.findRequiredView(source, R.id.imbPre, "method 'onPreClick'");
        // DebouncingOnClickListener drops rapid repeat clicks before forwarding to the RequestView
        // handler.
        view2131362044.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPreClick();
            }
        });
        view2131362043 = Utils.findRequiredView(source, R.id.imbNext, "method 'onNextClick'");
        view2131362043.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RequestView target = this.target;
        // A second unbind fails here, since target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields releases the views from RequestView, so its methods that touch them
        // must not run after this.
        target.mContainerVehicleRadio = null;
        target.mDividerView = null;
        target.mContainerSlider = null;
        target.mContainerConfirmation = null;
        target.mVehicleRadioGroup = null;
        target.mContainerVehicleHorizontalScrollView = null;
        target.mVehicleLabel = null;
        target.mVehSeekBar = null;
        target.mTextViewCreditCard = null;
        target.mContainPromo = null;
        target.mTVETAFare = null;

        // Detaching the listeners means the buttons no longer reference this binding or its
        // target.
        view2131362044.setOnClickListener(null);
        view2131362044 = null;
        view2131362043.setOnClickListener(null);
        view2131362043 = null;
    }
}
