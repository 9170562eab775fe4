/*
 * ButterKnife binding that fills the pager and tab strip fields of MyBookActivity from its root
 * view and clears them in unbind. Both views are required, so a layout missing either id throws in
 * the constructor. Calling unbind twice throws IllegalStateException.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class MyBookActivity_ViewBinding implements Unbinder {
  public MyBookActivity target;

  @UiThread
  public MyBookActivity_ViewBinding(MyBookActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
    target.mPagerTabStrip = Utils.findRequiredViewAsType(source, R.id.pagerTabStrip, "field 'mPagerTabStrip'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyBookActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second call is caught by the check above.
    this.target = null;

    target.mViewPager = null;
    target.mPagerTabStrip = null;
  }
}
