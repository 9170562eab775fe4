/*
 * Routes clicks on the dialog's add-promo view to PromoDialog.onAddPromoClick. The view is kept in
 * a field so unbind can detach the listener. DebouncingOnClickListener drops rapid repeat clicks,
 * so one tap opens the add flow once.
 */
package com.mivitra.taxi.client.feature.promo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class PromoDialog_ViewBinding implements Unbinder {
  public PromoDialog target;

  public View tvAddPromo;

  @UiThread
  public PromoDialog_ViewBinding(final PromoDialog promoDialog, View source) {
    this.target = promoDialog;

    View view;
    view = Utils.findRequiredView(source, R.id.tvAddPromo, "method 'onAddPromoClick'");
    tvAddPromo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        promoDialog.onAddPromoClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Unbind works once. A second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tvAddPromo.setOnClickListener(null);
    tvAddPromo = null;
  }
}
