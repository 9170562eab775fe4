/*
 * Connects CardFragment's card list and add-card button to views in the given tree and sends
 * debounced taps on the button to onAddCardClick. unbind nulls both fields and removes the
 * listener, and it throws if called twice.
 */
package com.mivitra.taxi.client.feature.payment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class CardFragment_ViewBinding implements Unbinder {
  public CardFragment target;

  public View view2131361892;

  @UiThread
  public CardFragment_ViewBinding(final CardFragment target, View source) {
    this.target = target;

    View view;
    target.mListViewCard = Utils.findRequiredViewAsType(source, R.id.lvCard, "field 'mListViewCard'", ListView.class);
    // One lookup serves both the field and the click handler; castView then checks that the view
    // is a Button.
    view = Utils.findRequiredView(source, R.id.btn_add_personal_card, "field 'btnAddPersonalCard' and method 'onAddCardClick'");
    target.btnAddPersonalCard = Utils.castView(view, R.id.btn_add_personal_card, "field 'btnAddPersonalCard'", Button.class);
    view2131361892 = view;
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
    CardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListViewCard = null;
    target.btnAddPersonalCard = null;

    // Removing the listener drops the inner class's reference to target.
    view2131361892.setOnClickListener(null);
    view2131361892 = null;
  }
}
