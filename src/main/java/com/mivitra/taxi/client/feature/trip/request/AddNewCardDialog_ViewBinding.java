/*
 * Links AddNewCardDialog's annotated fields to views in its inflated layout and wires the add-card
 * view's click to onAddCardClick; unbind undoes both.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class AddNewCardDialog_ViewBinding implements Unbinder {
  public AddNewCardDialog target;

  /**
   * Kept so that unbind can remove the click listener from the same view.
   */
  public View view2131362314;

  @UiThread
  public AddNewCardDialog_ViewBinding(AddNewCardDialog target, View source) {
    this.target = target;

    View view;
    target.lvCards = Utils.findRequiredViewAsType(source, R.id.lvCards, "field 'lvCards'", ListView.class);
    view = Utils.findRequiredView(source, R.id.tvAddNewCard, "field 'tvAddNewCard' and method 'onAddCardClick'");
    target.tvAddNewCard = view;
    view2131362314 = view;
    // The debouncing listener drops rapid repeat taps, so onAddCardClick does not run twice in a
    // row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddCardClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddNewCardDialog target = this.target;
    // A second unbind call fails here, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvCards = null;
    target.tvAddNewCard = null;

    view2131362314.setOnClickListener(null);
    view2131362314 = null;
  }
}
