/*
 * Connects a VehicleHorizontalScrollView to the RadioGroup with id vehicle in its inflated layout
 * by storing that group in mRadioGroup; unbind later sets the field back to null.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class VehicleHorizontalScrollView_ViewBinding implements Unbinder {
  public VehicleHorizontalScrollView target;

  @UiThread
  public VehicleHorizontalScrollView_ViewBinding(VehicleHorizontalScrollView target) {
    // The target view is also the view that gets searched.
    this(target, target);
  }

  @UiThread
  public VehicleHorizontalScrollView_ViewBinding(VehicleHorizontalScrollView target, View source) {
    this.target = target;

    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.vehicle, "field 'mRadioGroup'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VehicleHorizontalScrollView target = this.target;
    // A second unbind throws here, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRadioGroup = null;
  }
}
