/*
 * Fills the title, value and radio-button fields of a PromoSelectionAdapter.ViewHolder from a
 * selection row, and clears them on unbind. Each lookup requires its id with the expected widget
 * type, so cbDefault must be a RadioButton in the row layout.
 */
package com.mivitra.taxi.client.feature.promo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class PromoSelectionAdapter$ViewHolder_ViewBinding implements Unbinder {
  public PromoSelectionAdapter.ViewHolder target;

  @UiThread
  public PromoSelectionAdapter$ViewHolder_ViewBinding(PromoSelectionAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvValue = Utils.findRequiredViewAsType(source, R.id.tvValue, "field 'tvValue'", TextView.class);
    target.cbDefault = Utils.findRequiredViewAsType(source, R.id.cbDefault, "field 'cbDefault'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PromoSelectionAdapter.ViewHolder target = this.target;
    // Unbind works once. After that, target is null and any further call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvValue = null;
    target.cbDefault = null;
  }
}
