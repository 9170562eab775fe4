/*
 * Binds AboutFragment's views and click handlers from a source view and clears them in unbind.
 * Each required lookup throws, naming the field, when the id is absent or the view has the wrong
 * type. The three clickable views are kept in fields so their listeners can be detached later.
 * unbind works once; a second call throws.
 */
package com.mivitra.taxi.client.feature.about;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class AboutFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which makes a repeated unbind detectable.
   */
  public AboutFragment target;

  public View emailSupportView;

  public View emailSupport2View;

  public View hotlineView;

  @UiThread
  public AboutFragment_ViewBinding(final AboutFragment target, View source) {
    this.target = target;

    View view;
    target.mTermsOfUser = Utils.findRequiredViewAsType(source, R.id.txtTermsOfUser, "field 'mTermsOfUser'", TextView.class);
    target.mAppVersion = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'mAppVersion'", TextView.class);
    // This view backs both a field and a click method, so it is found once and then cast, rather
    // than looked up twice.
    view = Utils.findRequiredView(source, R.id.tvIfYou, "field 'tvIfYou' and method 'onEmailSupportClick'");
    target.tvIfYou = Utils.castView(view, R.id.tvIfYou, "field 'tvIfYou'", TextView.class);
    emailSupportView = view;
    // DebouncingOnClickListener forwards to doClick and drops extra clicks that arrive in quick
    // succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEmailSupportClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtEmailSupport2, "field 'txtEmailSupport2' and method 'onEmailSupport2Click'");
    target.txtEmailSupport2 = Utils.castView(view, R.id.txtEmailSupport2, "field 'txtEmailSupport2'", TextView.class);
    emailSupport2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEmailSupport2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtHotlineAbout, "field 'txtHotlineAbout' and method 'onHotlineClick'");
    target.txtHotlineAbout = Utils.castView(view, R.id.txtHotlineAbout, "field 'txtHotlineAbout'", TextView.class);
    hotlineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHotlineClick();
      }
    });
    target.txtWebsite = Utils.findRequiredViewAsType(source, R.id.txtWebsite, "field 'txtWebsite'", TextView.class);
    target.tvTextIF = Utils.findRequiredViewAsType(source, R.id.tvTextIF, "field 'tvTextIF'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are released, so any later unbind hits the check above.
    this.target = null;

    target.mTermsOfUser = null;
    target.mAppVersion = null;
    target.tvIfYou = null;
    target.txtEmailSupport2 = null;
    target.txtHotlineAbout = null;
    target.txtWebsite = null;
    target.tvTextIF = null;

    // Removing the listeners stops the views from keeping a reference to the fragment after
    // unbind.
    emailSupportView.setOnClickListener(null);
    emailSupportView = null;
    emailSupport2View.setOnClickListener(null);
    emailSupport2View = null;
    hotlineView.setOnClickListener(null);
    hotlineView = null;
  }
}
