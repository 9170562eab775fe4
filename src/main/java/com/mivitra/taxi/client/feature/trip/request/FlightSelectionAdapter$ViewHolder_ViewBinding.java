/*
 * Fills a FlightSelectionAdapter row holder's time, flight and radio-button fields from its row
 * view, throwing if a view is missing or has the wrong type, and clears those fields on unbind.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class FlightSelectionAdapter$ViewHolder_ViewBinding implements Unbinder {
  public FlightSelectionAdapter.ViewHolder target;

  @UiThread
  public FlightSelectionAdapter$ViewHolder_ViewBinding(FlightSelectionAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from the row layout, and its message
    // names the field.
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvFlight = Utils.findRequiredViewAsType(source, R.id.tvFlight, "field 'tvFlight'", TextView.class);
    target.cbDefault = Utils.findRequiredViewAsType(source, R.id.cbDefault, "field 'cbDefault'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlightSelectionAdapter.ViewHolder target = this.target;
    // Unbinding twice throws here because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTime = null;
    target.tvFlight = null;
    target.cbDefault = null;
  }
}
