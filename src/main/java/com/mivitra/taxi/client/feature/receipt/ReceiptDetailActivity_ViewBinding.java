/*
 * Binds the receipt screen's views and clicks. The constructor looks up each required view under
 * source, stores ivScrollReceipt and tvPaidDetail on the activity, and attaches debounced
 * listeners: two views call onScroll, one calls onStatusClick and one calls onSubTotalClick. Each
 * clicked view is kept in a field so unbind can detach its listener and drop the reference.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class ReceiptDetailActivity_ViewBinding implements Unbinder {
  public ReceiptDetailActivity target;

  public View view2131362094;

  public View view2131362064;

  public View view2131362120;

  public View view2131362121;

  @UiThread
  public ReceiptDetailActivity_ViewBinding(ReceiptDetailActivity target) {
    // Without an explicit root, views are looked up under the window's decor view, so the layout
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReceiptDetailActivity_ViewBinding(final ReceiptDetailActivity target, View source) {
    this.target = target;

    View view;
    // This view is both a field and a click source. findRequiredView throws if the id is absent
    // from the layout, and the quoted text names what required it.
    view = Utils.findRequiredView(source, R.id.ivScrollReceipt, "field 'ivScrollReceipt' and method 'onScroll'");
    target.ivScrollReceipt = Utils.castView(view, R.id.ivScrollReceipt, "field 'ivScrollReceipt'", ImageView.class);
    view2131362064 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScroll();
      }
    });
    target.tvPaidDetail = Utils.findRequiredViewAsType(source, R.id.tvPaidDetail, "field 'tvPaidDetail'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llContainScr, "method 'onScroll'");
    view2131362094 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScroll();
      }
    });
    view = Utils.findRequiredView(source, R.id.llStatusRD, "method 'onStatusClick'");
    view2131362120 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStatusClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.llSubtotal, "method 'onSubTotalClick'");
    view2131362121 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubTotalClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceiptDetailActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of touching fields and views
    // already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivScrollReceipt = null;
    target.tvPaidDetail = null;

    view2131362094.setOnClickListener(null);
    view2131362094 = null;
    view2131362064.setOnClickListener(null);
    view2131362064 = null;
    view2131362120.setOnClickListener(null);
    view2131362120 = null;
    view2131362121.setOnClickListener(null);
    view2131362121 = null;
  }
}
