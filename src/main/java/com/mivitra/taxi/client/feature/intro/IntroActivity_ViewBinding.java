/*
 * Connects IntroActivity to its layout. The constructor looks up the pager, root layout, tab host
 * and background image by id and assigns them to the activity's fields. It then attaches debounced
 * click listeners to the Next, Back and Skip buttons, each calling the matching activity method.
 * unbind reverses this, clearing the fields and detaching the listeners, and may run only once per
 * binding. The three view fields keep the buttons reachable for unbind.
 */
package com.mivitra.taxi.client.feature.intro;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class IntroActivity_ViewBinding implements Unbinder {
  public IntroActivity target;

  public View view2131361876;

  public View view2131361863;

  public View view2131361887;

  @UiThread
  public IntroActivity_ViewBinding(IntroActivity target) {
    // The single-argument form binds against the window's decor view, so the whole activity layout
    // is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IntroActivity_ViewBinding(final IntroActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pagerIntro, "field 'mViewPager'", ViewPager.class);
    target.main = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'main'", RelativeLayout.class);
    target.mTabHost = Utils.findRequiredViewAsType(source, android.R.id.tabhost, "field 'mTabHost'", TabHost.class);
    target.imvBackground = Utils.findRequiredViewAsType(source, R.id.imvBackground, "field 'imvBackground'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnNextIntro, "method 'onNextClick'");
    view2131361876 = view;
    // The debouncing listener drops rapid repeated clicks, so a fast double tap is handled as one
    // call to onNextClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBackIntro, "method 'onBackClick'");
    view2131361863 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSkipIntro, "method 'onSkipClick'");
    view2131361887 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSkipClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroActivity target = this.target;
    // A second unbind fails fast instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.main = null;
    target.mTabHost = null;
    target.imvBackground = null;

    // Removing the listeners leaves the buttons holding no reference to the activity after
    // unbinding.
    view2131361876.setOnClickListener(null);
    view2131361876 = null;
    view2131361863.setOnClickListener(null);
    view2131361863 = null;
    view2131361887.setOnClickListener(null);
    view2131361887 = null;
  }
}
