/*
 * Binds InboxFragment's swipe layout, list and web view from the given root view, and sends each
 * list item click to the fragment's onItemClick with the clicked position. unbind nulls those
 * fields and removes the click listener. It works once, and a second call throws
 * IllegalStateException.
 */
package com.mivitra.taxi.client.feature.inbox;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class InboxFragment_ViewBinding implements Unbinder {
  public InboxFragment target;

  public View view2131362132;

  @UiThread
  public InboxFragment_ViewBinding(final InboxFragment target, View source) {
    this.target = target;

    View view;
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.lvInbox, "field 'mListViewInbox' and method 'onItemClick'");
    target.mListViewInbox = Utils.castView(view, R.id.lvInbox, "field 'mListViewInbox'", ListView.class);
    // view2131362132 keeps the list view so that unbind can still remove its listener after the
    // fragment's field is nulled.
    view2131362132 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p2);
      }
    });
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'mWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InboxFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail with the exception above.
    this.target = null;

    target.swipe_refresh_list = null;
    target.mListViewInbox = null;
    target.mWebView = null;

    ((AdapterView<?>) view2131362132).setOnItemClickListener(null);
    view2131362132 = null;
  }
}
