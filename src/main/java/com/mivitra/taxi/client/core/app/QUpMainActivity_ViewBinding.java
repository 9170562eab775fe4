/*
 * Binds the three drawer views of QUpMainActivity to its fields and routes item clicks on the
 * drawer list to its OnItemClick method. Calling unbind undoes this and may be called only once.
 */
package com.mivitra.taxi.client.core.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class QUpMainActivity_ViewBinding implements Unbinder {
  public QUpMainActivity target;

  public View leftDrawerView;

  @UiThread
  public QUpMainActivity_ViewBinding(QUpMainActivity target) {
    // The window's decor view is used as the root in which all three ids are looked up.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QUpMainActivity_ViewBinding(final QUpMainActivity target, View source) {
    this.target = target;

    View view;
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    view = Utils.findRequiredView(source, R.id.left_drawer, "field 'mDrawerList' and method 'OnItemClick'");
    target.mDrawerList = Utils.castView(view, R.id.left_drawer, "field 'mDrawerList'", ListView.class);
    // Kept so that unbind can detach the click listener after the target's fields are cleared.
    leftDrawerView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the row position is passed on; the parent, view and id are dropped.
        target.OnItemClick(position);
      }
    });
    target.mDrawerLeft = Utils.findRequiredViewAsType(source, R.id.drawer_left, "field 'mDrawerLeft'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QUpMainActivity target = this.target;
    // A second unbind finds target already null and throws, so bindings are cleared exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrawerLayout = null;
    target.mDrawerList = null;
    target.mDrawerLeft = null;

    ((AdapterView<?>) leftDrawerView).setOnItemClickListener(null);
    leftDrawerView = null;
  }
}
