/*
 * Wires MyBookDetailActivity's layout into its fields and click handlers using ButterKnife's
 * helpers. The constructor looks up each view by id and assigns it to the activity's field. For
 * seven views it also attaches a debouncing listener that calls the matching handler on the
 * activity. Views carrying listeners are kept in this object's own fields so that unbind can
 * detach them later. Binding must run on the UI thread after the layout is set, and unbind may run
 * only once.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class MyBookDetailActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  public MyBookDetailActivity target;

  /**
   * Kept so unbind can remove the click listener from each view; btnWrongPsg and tvEditNote have
   * no target field and are reachable only through here.
   */
  public View btnMessageView;
  public View btnCallView;
  public View btnCancelView;
  public View btnLinkTrackView;
  public View tvEditToBookView;
  public View btnWrongPsgView;
  public View tvEditNoteView;

  /**
   * Uses the window's decor view as the search root, so any view in the whole activity window can
   * be found; the layout must already be inflated.
   */
  @UiThread
  public MyBookDetailActivity_ViewBinding(MyBookDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyBookDetailActivity_ViewBinding(final MyBookDetailActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent from source or the view is not of the given
    // class; the quoted text names the field in that error.
    target.mContentButton = Utils.findRequiredViewAsType(source, R.id.containerButton, "field 'mContentButton'", LinearLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.llScroll, "field 'mScrollView'", LinearLayout.class);
    target.mContentInfo = Utils.findRequiredViewAsType(source, R.id.containerDriver, "field 'mContentInfo'", LinearLayout.class);
    // One lookup serves both the field and the listener, and the description mentions both so a
    // failure points at each use.
    View view = Utils.findRequiredView(source, R.id.btnMessage, "field 'mBtnMessage' and method 'onMessageClick'");
    target.mBtnMessage = Utils.castView(view, R.id.btnMessage, "field 'mBtnMessage'", Button.class);
    btnMessageView = view;
    // The debouncing listener ignores a rapid repeat click, so a double tap calls the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMessageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCall, "field 'mBtnCall' and method 'onCallClick'");
    target.mBtnCall = Utils.castView(view, R.id.btnCall, "field 'mBtnCall'", Button.class);
    btnCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCallClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancelBook, "field 'mBtnCancel' and method 'onCancelClick'");
    target.mBtnCancel = Utils.castView(view, R.id.btnCancelBook, "field 'mBtnCancel'", Button.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLinkTrack, "field 'btnLinkTrack' and method 'onLinkTrackClick'");
    target.btnLinkTrack = Utils.castView(view, R.id.btnLinkTrack, "field 'btnLinkTrack'", Button.class);
    btnLinkTrackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLinkTrackClick();
      }
    });
    target.tvDestination = Utils.findRequiredViewAsType(source, R.id.tvDestination, "field 'tvDestination'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvEditToBook, "field 'tvEditToBook' and method 'onEditDestinationClick'");
    target.tvEditToBook = Utils.castView(view, R.id.tvEditToBook, "field 'tvEditToBook'", ImageButton.class);
    tvEditToBookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditDestinationClick();
      }
    });
    target.tvDiscount = Utils.findRequiredViewAsType(source, R.id.tvDiscount, "field 'tvDiscount'", TextView.class);
    // No field is assigned here; the view is found only to attach the handler.
    view = Utils.findRequiredView(source, R.id.btnWrongPsg, "method 'onWrongPsgClick'");
    btnWrongPsgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWrongPsgClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvEditNote, "method 'onEditNoteClick'");
    tvEditNoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditNoteClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyBookDetailActivity target = this.target;
    // A second unbind fails here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentButton = null;
    target.mScrollView = null;
    target.mContentInfo = null;
    target.mBtnMessage = null;
    target.mBtnCall = null;
    target.mBtnCancel = null;
    target.btnLinkTrack = null;
    target.tvDestination = null;
    target.tvEditToBook = null;
    target.tvDiscount = null;

    // Removing the listeners drops the references to the activity that each view held through its
    // listener.
    btnMessageView.setOnClickListener(null);
    btnMessageView = null;
    btnCallView.setOnClickListener(null);
    btnCallView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnLinkTrackView.setOnClickListener(null);
    btnLinkTrackView = null;
    tvEditToBookView.setOnClickListener(null);
    tvEditToBookView = null;
    btnWrongPsgView.setOnClickListener(null);
    btnWrongPsgView = null;
    tvEditNoteView.setOnClickListener(null);
    tvEditNoteView = null;
  }
}
