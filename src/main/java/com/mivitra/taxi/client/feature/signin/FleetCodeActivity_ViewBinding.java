/*
 * Butter Knife binding for FleetCodeActivity. The constructor finds the fleet-code field and the
 * continue button in the root view, assigns the field, and routes debounced clicks to
 * OnContinueClick. unbind reverses this and may run only once.
 */
package com.mivitra.taxi.client.feature.signin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class FleetCodeActivity_ViewBinding implements Unbinder {
  public FleetCodeActivity target;

  public View view2131361868;

  @UiThread
  public FleetCodeActivity_ViewBinding(FleetCodeActivity target) {
    // Without an explicit root, the whole window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FleetCodeActivity_ViewBinding(final FleetCodeActivity target, View source) {
    this.target = target;

    View view;
    target.edtFleetCode = Utils.findRequiredViewAsType(source, R.id.edtFleetCode, "field 'edtFleetCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnContinueFleet, "method 'OnContinueClick'");
    view2131361868 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnContinueClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FleetCodeActivity target = this.target;
    // target is nulled on the first call, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtFleetCode = null;

    // Detaching the listener drops the button's reference to the activity.
    view2131361868.setOnClickListener(null);
    view2131361868 = null;
  }
}
