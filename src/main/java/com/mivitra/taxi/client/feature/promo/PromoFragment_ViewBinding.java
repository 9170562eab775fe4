/*
 * Binds PromoFragment's list view and sends clicks on the add button to onAddPromoClick, then
 * undoes both on unbind. The button is kept in a field so unbind can detach its debouncing click
 * listener. Unbind nulls the fragment's list field and may run only once.
 */
package com.mivitra.taxi.client.feature.promo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class PromoFragment_ViewBinding implements Unbinder {
  public PromoFragment target;

  public View btnAddPromo;

  @UiThread
  public PromoFragment_ViewBinding(final PromoFragment promoFragment, View source) {
    this.target = promoFragment;

    View view;
    // A missing lvPromo, or a view there that is not a ListView, throws here with a message naming
    // mPromoList.
    promoFragment.mPromoList = Utils.findRequiredViewAsType(source, R.id.lvPromo, "field 'mPromoList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btnAddPromo, "method 'onAddPromoClick'");
    btnAddPromo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        promoFragment.onAddPromoClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PromoFragment target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPromoList = null;

    btnAddPromo.setOnClickListener(null);
    btnAddPromo = null;
  }
}
