/*
 * Binds the fragment's pager, tab layout, a tappable pay row and its label from the inflated view,
 * and undoes all of it in unbind. The constructor writes the views it finds straight into the
 * fragment's fields. It keeps its own reference to the tappable row so unbind can still remove the
 * listener after it has nulled the fragment's fields. A binding can be unbound only once.
 */
package com.mivitra.taxi.client.feature.payment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class CardManagerFragment_ViewBinding implements Unbinder {
  public CardManagerFragment target;

  /**
   * Kept apart from the fragment's field because unbind clears that field first and still needs
   * this view to remove its click listener.
   */
  public View viewRenreRen;

  @UiThread
  public CardManagerFragment_ViewBinding(final CardManagerFragment fragment, View source) {
    target = fragment;

    fragment.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
    fragment.mPagerTabStrip = Utils.findRequiredViewAsType(source, R.id.pagerTabStrip, "field 'mPagerTabStrip'", TabLayout.class);
    View view;
    // findRequiredView throws if the id is missing, and the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.ll_air_pay, "field 'mViewRenreRen' and method 'onRenreRenClick'");
    fragment.mViewRenreRen = view;
    viewRenreRen = view;
    // The debouncing listener drops rapid repeat taps, so onRenreRenClick runs once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        fragment.onRenreRenClick();
      }
    });
    fragment.mTextViewRenreRen = Utils.findRequiredViewAsType(source, R.id.tv_air_pay, "field 'mTextViewRenreRen'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CardManagerFragment target = this.target;
    // A second unbind finds target already null from the first call and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mPagerTabStrip = null;
    target.mViewRenreRen = null;
    target.mTextViewRenreRen = null;

    // Removing the listener drops its captured reference to the fragment.
    viewRenreRen.setOnClickListener(null);
    viewRenreRen = null;
  }
}
