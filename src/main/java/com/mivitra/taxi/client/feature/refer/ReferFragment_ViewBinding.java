/*
 * Butter Knife binding for ReferFragment. It assigns the layout's buttons and text views to the
 * fragment's fields and routes clicks on the two email views, the hotline view and the share
 * layout to the fragment's handler methods. Each clickable view is also kept in a field of the
 * binding itself, so unbind can detach its listener after the fragment's fields are cleared.
 */
package com.mivitra.taxi.client.feature.refer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class ReferFragment_ViewBinding implements Unbinder {
  public ReferFragment target;

  public View tvEmail1View;
  public View tvEmail2View;
  public View tvHotlineView;
  public View llShareView;

  @UiThread
  public ReferFragment_ViewBinding(final ReferFragment target, View source) {
    this.target = target;

    target.mButtonTwitter = Utils.findRequiredViewAsType(source, R.id.btnTwitter, "field 'mButtonTwitter'", Button.class);
    target.mLoginFacebook = Utils.findRequiredViewAsType(source, R.id.btnFace, "field 'mLoginFacebook'", Button.class);
    // A single local is reused for each clickable view, and each value is copied into its own
    // field before the variable is reassigned.
    View view;
    view = Utils.findRequiredView(source, R.id.tvEmail1, "field 'tvEmail1' and method 'onEmailSupportClick'");
    target.tvEmail1 = Utils.castView(view, R.id.tvEmail1, "field 'tvEmail1'", TextView.class);
    tvEmail1View = view;
    // Butter Knife's debouncing listener ignores a click that follows another one too quickly, so
    // a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEmailSupportClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvEmail2, "field 'tvEmail2' and method 'onEmailSupport2Click'");
    target.tvEmail2 = Utils.castView(view, R.id.tvEmail2, "field 'tvEmail2'", TextView.class);
    tvEmail2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEmailSupport2Click();
      }
    });
    target.llHotLine = Utils.findRequiredViewAsType(source, R.id.llHotLine, "field 'llHotLine'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tvHotline, "field 'tvHotline' and method 'onHotlineClick'");
    target.tvHotline = Utils.castView(view, R.id.tvHotline, "field 'tvHotline'", TextView.class);
    tvHotlineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onHotlineClick();
      }
    });
    // llShare is bound only for its click handler. The fragment has no field for it, so
    // llShareView is the only reference kept.
    view = Utils.findRequiredView(source, R.id.llShare, "method 'onShareClick'");
    llShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onShareClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReferFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mButtonTwitter = null;
    target.mLoginFacebook = null;
    target.tvEmail1 = null;
    target.tvEmail2 = null;
    target.llHotLine = null;
    target.tvHotline = null;

    // Listeners are removed through the binding's own references, because the fragment's fields
    // were nulled above and llShare never had a fragment field.
    tvEmail1View.setOnClickListener(null);
    tvEmail1View = null;
    tvEmail2View.setOnClickListener(null);
    tvEmail2View = null;
    tvHotlineView.setOnClickListener(null);
    tvHotlineView = null;
    llShareView.setOnClickListener(null);
    llShareView = null;
  }
}
