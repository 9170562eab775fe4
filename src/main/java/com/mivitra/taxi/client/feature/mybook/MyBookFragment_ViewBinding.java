/*
 * Binds MyBookFragment's list, refresh layout and empty view from its inflated view by id, and
 * clears those fields again on unbind.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class MyBookFragment_ViewBinding implements Unbinder {
  public MyBookFragment target;

  @UiThread
  public MyBookFragment_ViewBinding(MyBookFragment target, View source) {
    this.target = target;

    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.mListViewBook = Utils.findRequiredViewAsType(source, R.id.lvMyBook, "field 'mListViewBook'", ListView.class);
    // The empty view is taken as a plain View, so no type cast is checked.
    target.tvEmpty = Utils.findRequiredView(source, R.id.tvEmpty, "field 'tvEmpty'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MyBookFragment target = this.target;
    // Calling unbind twice throws, since the first call has already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipe_refresh_list = null;
    target.mListViewBook = null;
    target.tvEmpty = null;
  }
}
