/*
 * Binds UpdateActivity's views and click handlers from a view hierarchy, and undoes that in
 * unbind. The constructor looks up each required view by id, stores it in the activity's fields
 * and attaches debouncing click listeners that call the matching handler methods. It keeps its own
 * references to the clickable views so unbind can detach their listeners after nulling the
 * activity's fields.
 */
package com.mivitra.taxi.client.feature.update;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class UpdateActivity_ViewBinding implements Unbinder {
  public UpdateActivity target;

  public View btnRemindView;
  public View btnNoView;
  public View btnUpdateNowView;

  @UiThread
  public UpdateActivity_ViewBinding(UpdateActivity target) {
    // The one-argument form searches the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdateActivity_ViewBinding(final UpdateActivity target, View source) {
    this.target = target;

    View view;
    // The description string goes into the exception message if the id is missing or the view has
    // the wrong type.
    view = Utils.findRequiredView(source, R.id.btn_remind, "field 'btnRemind' and method 'onRemindClick'");
    target.btnRemind = Utils.castView(view, R.id.btn_remind, "field 'btnRemind'", Button.class);
    btnRemindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemindClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_no, "field 'btnNo' and method 'onNoThanksClick'");
    target.btnNo = Utils.castView(view, R.id.btn_no, "field 'btnNo'", Button.class);
    btnNoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoThanksClick();
      }
    });
    target.txtUpdate = Utils.findRequiredViewAsType(source, R.id.txtUpdate, "field 'txtUpdate'", TextView.class);
    // btn_update_now has no activity field; only its click handler is wired, so this binding holds
    // the only reference used to detach it later.
    view = Utils.findRequiredView(source, R.id.btn_update_now, "method 'onUpdateClick'");
    btnUpdateNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of touching already nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnRemind = null;
    target.btnNo = null;
    target.txtUpdate = null;

    btnRemindView.setOnClickListener(null);
    btnRemindView = null;
    btnNoView.setOnClickListener(null);
    btnNoView = null;
    btnUpdateNowView.setOnClickListener(null);
    btnUpdateNowView = null;
  }
}
