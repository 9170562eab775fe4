/*
 * Connects PaymentCompletedActivity's view fields and click handlers to its layout, and later
 * disconnects them. The constructor looks up each required view by id and assigns it to the
 * matching activity field. It attaches debounced listeners that route three views to onDoneClick,
 * onShowClick and onCloseClick, and keeps those views so that unbind can detach them. unbind
 * clears every field and can run only once.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class PaymentCompletedActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null value is how a second unbind call is detected.
   */
  public PaymentCompletedActivity target;

  /**
   * The three clickable views are kept only so that unbind can remove their listeners.
   */
  public View btnNoThanksPaymentView;
  public View imvShowDetailView;
  public View btnCloseView;

  @UiThread
  public PaymentCompletedActivity_ViewBinding(PaymentCompletedActivity target) {
    // The window's decor view is used as the root, so the lookups cover the whole window; the
    // content view must already be set, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaymentCompletedActivity_ViewBinding(final PaymentCompletedActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout or the view has another type; the quoted text
    // names the field in that error.
    target.tvPaymentMethod = Utils.findRequiredViewAsType(source, R.id.tvPaymentMethod, "field 'tvPaymentMethod'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotalPaid, "field 'tvTotal'", TextView.class);
    target.tvFareDetail = Utils.findRequiredViewAsType(source, R.id.tvFareDetail, "field 'tvFareDetail'", TextView.class);
    target.edtComment = Utils.findRequiredViewAsType(source, R.id.edtComment, "field 'edtComment'", EditText.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.rgLike, "field 'mRadioGroup'", RadioGroup.class);
    target.tvPaidDetailCompleted = Utils.findRequiredViewAsType(source, R.id.tvPaidDetailCompleted, "field 'tvPaidDetailCompleted'", TextView.class);
    target.llRateDriver = Utils.findRequiredViewAsType(source, R.id.llRateDriver, "field 'llRateDriver'", LinearLayout.class);
    target.llPaidDetail = Utils.findRequiredViewAsType(source, R.id.llPaidDetail, "field 'llPaidDetail'", LinearLayout.class);
    target.tvSubtotalAmount = Utils.findRequiredViewAsType(source, R.id.tvSubtotalAmount, "field 'tvSubtotalAmount'", TextView.class);
    target.tvTechFeeAmount = Utils.findRequiredViewAsType(source, R.id.tvTechFeeAmount, "field 'tvTechFeeAmount'", TextView.class);
    target.tvTaxAmount = Utils.findRequiredViewAsType(source, R.id.tvTaxAmount, "field 'tvTaxAmount'", TextView.class);
    target.tvTipAmount = Utils.findRequiredViewAsType(source, R.id.tvTipAmount, "field 'tvTipAmount'", TextView.class);
    target.tvPromoAmount = Utils.findRequiredViewAsType(source, R.id.tvPromoAmount, "field 'tvPromoAmount'", TextView.class);
    target.tvTotalAmount = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotalAmount'", TextView.class);
    target.tvBookingFee = Utils.findRequiredViewAsType(source, R.id.tvBookingFee, "field 'tvBookingFee'", TextView.class);
    // The description names the handler method, so a missing button reports which click binding
    // failed.
    view = Utils.findRequiredView(source, R.id.btnNoThanksPayment, "method 'onDoneClick'");
    btnNoThanksPaymentView = view;
    // The debouncing listener drops repeated taps in quick succession, so onDoneClick does not
    // send the rating or delete the receipt twice from a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoneClick();
      }
    });
    // Opens the paid-detail panel in place of the rating panel.
    view = Utils.findRequiredView(source, R.id.imvShowDetail, "method 'onShowClick'");
    imvShowDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowClick();
      }
    });
    // Reverses onShowClick, bringing the rating panel back.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onCloseClick'");
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentCompletedActivity target = this.target;
    // A second call throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the binding no longer holds the activity even
    // while cleanup runs.
    this.target = null;

    target.tvPaymentMethod = null;
    target.tvTotal = null;
    target.tvFareDetail = null;
    target.edtComment = null;
    target.mRadioGroup = null;
    target.tvPaidDetailCompleted = null;
    target.llRateDriver = null;
    target.llPaidDetail = null;
    target.tvSubtotalAmount = null;
    target.tvTechFeeAmount = null;
    target.tvTaxAmount = null;
    target.tvTipAmount = null;
    target.tvPromoAmount = null;
    target.tvTotalAmount = null;
    target.tvBookingFee = null;

    // Removing the listeners drops the anonymous classes, which capture the activity, from the
    // views.
    btnNoThanksPaymentView.setOnClickListener(null);
    btnNoThanksPaymentView = null;
    imvShowDetailView.setOnClickListener(null);
    imvShowDetailView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
