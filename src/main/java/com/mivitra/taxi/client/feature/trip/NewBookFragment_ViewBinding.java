/*
 * Ties a NewBookFragment to its inflated layout. The constructor looks up each required view by
 * id, stores it in a fragment field, and attaches click listeners that call the fragment's handler
 * methods. Every clickable view is also kept in a field of this object, so unbind can detach its
 * listener after the fragment's own fields are cleared. The binding is built once from the
 * fragment's root view, and unbind may be called only once after that.
 */
package com.mivitra.taxi.client.feature.trip;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.feature.trip.request.RequestView;

public class NewBookFragment_ViewBinding implements Unbinder {
  /**
   * This is the bound fragment; unbind sets it to null, which is how a second unbind is detected.
   */
  public NewBookFragment target;

  /**
   * This and the following view fields exist only so unbind can remove the listeners. Three of
   * them, for package info, credit card and promo, have no matching field on the fragment, so this
   * object holds the only reference.
   */
  public View viewSearchFrom;

  public View viewSearchTo;

  public View viewTimePickup;

  public View viewPreBook;

  public View viewRequestCab;

  public View viewClearDestination;

  public View viewETAFare;

  public View viewApplyAirline;

  public View viewApplyAirlineTo;

  public View viewPackageInfo;

  public View viewCreditCard;

  public View viewPromo;

  /**
   * Must run on the main thread because it touches views. Any id missing from source makes the
   * find call throw right away, and the quoted description names the field or method in the error
   * message. The layout and the fragment's fields must therefore be changed together.
   */
  @UiThread
  public NewBookFragment_ViewBinding(final NewBookFragment target, View source) {
    this.target = target;

    target.tvNoSupArea = Utils.findRequiredViewAsType(source, R.id.tvNoSupArea, "field 'tvNoSupArea'", TextView.class);
    target.mRequestView = Utils.findRequiredViewAsType(source, R.id.requestView, "field 'mRequestView'", RequestView.class);
    target.mHeaderConfirm = Utils.findRequiredViewAsType(source, R.id.headerConfirm, "field 'mHeaderConfirm'", LinearLayout.class);
    // This is a scratch variable reused for each view that both fills a field and gets a listener.
    View view;
    // The view is found untyped and cast separately so the plain View can be kept in
    // viewSearchFrom for unbind.
    view = Utils.findRequiredView(source, R.id.tvAddFromPickUp, "field 'mTextViewPickUpLocation' and method 'onSearchFromClick'");
    target.mTextViewPickUpLocation = Utils.castView(view, R.id.tvAddFromPickUp, "field 'mTextViewPickUpLocation'", TextView.class);
    viewSearchFrom = view;
    // The debouncing listener drops a click that arrives before an earlier debounced click has
    // been re-enabled on the main thread, so a fast double tap runs onSearchFromClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchFromClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvAddToPickUp, "field 'mTextViewDestination' and method 'onSearchToClick'");
    target.mTextViewDestination = Utils.castView(view, R.id.tvAddToPickUp, "field 'mTextViewDestination'", TextView.class);
    viewSearchTo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchToClick();
      }
    });
    target.mTextViewPromo = Utils.findRequiredViewAsType(source, R.id.tvPromoCode, "field 'mTextViewPromo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvTimePickup, "field 'mTextViewTimePickup' and method 'onTimePickupClick'");
    target.mTextViewTimePickup = Utils.castView(view, R.id.tvTimePickup, "field 'mTextViewTimePickup'", TextView.class);
    viewTimePickup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTimePickupClick();
      }
    });
    target.edtNote = Utils.findRequiredViewAsType(source, R.id.edtNote, "field 'edtNote'", EditText.class);
    target.mContainTimePickup = Utils.findRequiredViewAsType(source, R.id.llTime, "field 'mContainTimePickup'", RelativeLayout.class);
    target.mContainHourly = Utils.findRequiredViewAsType(source, R.id.llHour, "field 'mContainHourly'", RelativeLayout.class);
    target.mContainRoundTrip = Utils.findRequiredViewAsType(source, R.id.llRoundTrip, "field 'mContainRoundTrip'", RelativeLayout.class);
    target.edtAirline = Utils.findRequiredViewAsType(source, R.id.edtAirline, "field 'edtAirline'", AutoCompleteTextView.class);
    target.edtFlight = Utils.findRequiredViewAsType(source, R.id.edtFlight, "field 'edtFlight'", EditText.class);
    target.edtAirlineToAirport = Utils.findRequiredViewAsType(source, R.id.edtAirlineToAirport, "field 'edtAirlineToAirport'", AutoCompleteTextView.class);
    target.edtFlightToAirport = Utils.findRequiredViewAsType(source, R.id.edtFlightToAirport, "field 'edtFlightToAirport'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnPreBook, "field 'btnPreBook' and method 'onPreBookClick'");
    target.btnPreBook = Utils.castView(view, R.id.btnPreBook, "field 'btnPreBook'", Button.class);
    viewPreBook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPreBookClick();
      }
    });
    target.mContainFlight = Utils.findRequiredViewAsType(source, R.id.llFlightInfo, "field 'mContainFlight'", LinearLayout.class);
    target.mContainFlightToAirport = Utils.findRequiredViewAsType(source, R.id.llFlightInfoToAirport, "field 'mContainFlightToAirport'", LinearLayout.class);
    target.containMeetGreet = Utils.findRequiredViewAsType(source, R.id.containMeetGreet, "field 'containMeetGreet'", LinearLayout.class);
    // The request button's handler is reached only through this listener; unbind removes it, so no
    // click can reach the fragment after unbinding.
    view = Utils.findRequiredView(source, R.id.btnRequestCab, "field 'mButtonRequestCab' and method 'onRequestCabClick'");
    target.mButtonRequestCab = Utils.castView(view, R.id.btnRequestCab, "field 'mButtonRequestCab'", Button.class);
    viewRequestCab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRequestCabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imClearDestination, "field 'mIMCLearDestination' and method 'onClearDestinationClick'");
    target.mIMCLearDestination = Utils.castView(view, R.id.imClearDestination, "field 'mIMCLearDestination'", ImageButton.class);
    viewClearDestination = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClearDestinationClick();
      }
    });
    target.mPinView = Utils.findRequiredViewAsType(source, R.id.pinView, "field 'mPinView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvETAFare, "field 'mETAView' and method 'onETAFareClick'");
    target.mETAView = Utils.castView(view, R.id.tvETAFare, "field 'mETAView'", TextView.class);
    viewETAFare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onETAFareClick();
      }
    });
    // Both apply-airline buttons call the same onApplyAirlineClick with no argument, so the
    // handler cannot tell from the call which button was pressed.
    view = Utils.findRequiredView(source, R.id.btnApplyAirline, "field 'mApplyAirline' and method 'onApplyAirlineClick'");
    target.mApplyAirline = Utils.castView(view, R.id.btnApplyAirline, "field 'mApplyAirline'", TextView.class);
    viewApplyAirline = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onApplyAirlineClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnApplyAirlineTo, "field 'mApplyAirlineTo' and method 'onApplyAirlineClick'");
    target.mApplyAirlineTo = Utils.castView(view, R.id.btnApplyAirlineTo, "field 'mApplyAirlineTo'", TextView.class);
    viewApplyAirlineTo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onApplyAirlineClick();
      }
    });
    // Bound as a plain View with no cast, so any view type with this id is accepted; the same
    // holds for mViewHourly and mViewRideSharing below.
    target.mETAProgressView = Utils.findRequiredView(source, R.id.progressETA, "field 'mETAProgressView'");
    target.mSpinnerMeetGreet = Utils.findRequiredViewAsType(source, R.id.spnMeetGreet, "field 'mSpinnerMeetGreet'", Spinner.class);
    target.mSpinnerHourly = Utils.findRequiredViewAsType(source, R.id.spnHourly, "field 'mSpinnerHourly'", Spinner.class);
    target.mCbHourly = Utils.findRequiredViewAsType(source, R.id.cbHourly, "field 'mCbHourly'", CheckBox.class);
    target.mCbRoundTrip = Utils.findRequiredViewAsType(source, R.id.cbRoundTrip, "field 'mCbRoundTrip'", CheckBox.class);
    target.mCbRideSharing = Utils.findRequiredViewAsType(source, R.id.cbRideSharing, "field 'mCbRideSharing'", CheckBox.class);
    target.mViewHourly = Utils.findRequiredView(source, R.id.containHourly, "field 'mViewHourly'");
    target.mViewRideSharing = Utils.findRequiredView(source, R.id.llRideSharing, "field 'mViewRideSharing'");
    // The description names only the method, because the fragment keeps no field for this button;
    // the same goes for the credit-card and promo views below.
    view = Utils.findRequiredView(source, R.id.btnIntroPk, "method 'onPackageInfoClick'");
    viewPackageInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPackageInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCreditCard, "method 'onCreditCardClick'");
    viewCreditCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCreditCardClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.containPromo, "method 'onPromoCodeClick'");
    viewPromo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPromoCodeClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewBookFragment target = this.target;
    // A second call finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a repeat call fails at the check above.
    this.target = null;

    target.tvNoSupArea = null;
    target.mRequestView = null;
    target.mHeaderConfirm = null;
    target.mTextViewPickUpLocation = null;
    target.mTextViewDestination = null;
    target.mTextViewPromo = null;
    target.mTextViewTimePickup = null;
    target.edtNote = null;
    target.mContainTimePickup = null;
    target.mContainHourly = null;
    target.mContainRoundTrip = null;
    target.edtAirline = null;
    target.edtFlight = null;
    target.edtAirlineToAirport = null;
    target.edtFlightToAirport = null;
    target.btnPreBook = null;
    target.mContainFlight = null;
    target.mContainFlightToAirport = null;
    target.containMeetGreet = null;
    target.mButtonRequestCab = null;
    target.mIMCLearDestination = null;
    target.mPinView = null;
    target.mETAView = null;
    target.mApplyAirline = null;
    target.mApplyAirlineTo = null;
    target.mETAProgressView = null;
    target.mSpinnerMeetGreet = null;
    target.mSpinnerHourly = null;
    target.mCbHourly = null;
    target.mCbRoundTrip = null;
    target.mCbRideSharing = null;
    target.mViewHourly = null;
    target.mViewRideSharing = null;

    // Removing the listener keeps a view that outlives the fragment from holding the fragment
    // through the listener's captured target.
    viewSearchFrom.setOnClickListener(null);
    viewSearchFrom = null;
    viewSearchTo.setOnClickListener(null);
    viewSearchTo = null;
    viewTimePickup.setOnClickListener(null);
    viewTimePickup = null;
    viewPreBook.setOnClickListener(null);
    viewPreBook = null;
    viewRequestCab.setOnClickListener(null);
    viewRequestCab = null;
    viewClearDestination.setOnClickListener(null);
    viewClearDestination = null;
    viewETAFare.setOnClickListener(null);
    viewETAFare = null;
    viewApplyAirline.setOnClickListener(null);
    viewApplyAirline = null;
    viewApplyAirlineTo.setOnClickListener(null);
    viewApplyAirlineTo = null;
    viewPackageInfo.setOnClickListener(null);
    viewPackageInfo = null;
    viewCreditCard.setOnClickListener(null);
    viewCreditCard = null;
    viewPromo.setOnClickListener(null);
    viewPromo = null;
  }
}
