/*
 * Connects CardEditActivity's fields to the views in its layout and sends taps on the scan-card
 * button to onScanCardClick. unbind later nulls those same fields and removes that click listener.
 * The constructor must run on the UI thread after the layout is inflated. Each lookup is a
 * required one, so it fails at once, naming the quoted field or method, when an id is missing or
 * the view has an unexpected type.
 */
package com.mivitra.taxi.client.feature.payment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.payment.CardEditText;
import com.mivitra.taxi.client.core.payment.CardHolderEditText;
import com.mivitra.taxi.client.core.payment.CvvEditText;
import com.mivitra.taxi.client.core.payment.MonthYearEditText;

public class CardEditActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the binding as already cleared.
   */
  public CardEditActivity target;

  /**
   * Keeps the scan button so that unbind can remove its click listener.
   */
  public View view2131361880;

  @UiThread
  public CardEditActivity_ViewBinding(CardEditActivity target) {
    // Uses the window's decor view as the root, so an id anywhere in the activity's window can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CardEditActivity_ViewBinding(final CardEditActivity target, View source) {
    this.target = target;

    View view;
    target.mHolderEt = Utils.findRequiredViewAsType(source, R.id.edtCardHolder, "field 'mHolderEt'", CardHolderEditText.class);
    target.mCardEt = Utils.findRequiredViewAsType(source, R.id.edtCardNumber, "field 'mCardEt'", CardEditText.class);
    target.mMonthYearEt = Utils.findRequiredViewAsType(source, R.id.edtExpDate, "field 'mMonthYearEt'", MonthYearEditText.class);
    target.mCvvEt = Utils.findRequiredViewAsType(source, R.id.edtCVV, "field 'mCvvEt'", CvvEditText.class);
    target.mZipEt = Utils.findRequiredViewAsType(source, R.id.edtPostalCode, "field 'mZipEt'", EditText.class);
    // Bound as a plain View with no type check, unlike the other fields.
    target.mContainZipCode = Utils.findRequiredView(source, R.id.containZipCode, "field 'mContainZipCode'");
    target.mAddressEt = Utils.findRequiredViewAsType(source, R.id.edtAddress, "field 'mAddressEt'", EditText.class);
    target.mCityEt = Utils.findRequiredViewAsType(source, R.id.editCity, "field 'mCityEt'", EditText.class);
    target.mStateEt = Utils.findRequiredViewAsType(source, R.id.editState, "field 'mStateEt'", EditText.class);
    // Bound as an AutoCompleteTextView, whatever the field name suggests.
    target.mCountrySpin = Utils.findRequiredViewAsType(source, R.id.spnCountry, "field 'mCountrySpin'", AutoCompleteTextView.class);
    target.spnCreditType = Utils.findRequiredViewAsType(source, R.id.spnCreditType, "field 'spnCreditType'", Spinner.class);
    target.llForUnion = Utils.findRequiredViewAsType(source, R.id.llForUnion, "field 'llForUnion'", LinearLayout.class);
    target.edtCreditCode = Utils.findRequiredViewAsType(source, R.id.edtCreditCode, "field 'edtCreditCode'", EditText.class);
    target.llCardInfo = Utils.findRequiredViewAsType(source, R.id.llCardInfo, "field 'llCardInfo'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnScanCard, "method 'onScanCardClick'");
    view2131361880 = view;
    // The debouncing listener drops extra taps that arrive in quick succession, so one burst of
    // taps starts at most one scan.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanCardClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CardEditActivity target = this.target;
    // A second call to unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the binding no longer reaches the activity
    // after this call.
    this.target = null;

    target.mHolderEt = null;
    target.mCardEt = null;
    target.mMonthYearEt = null;
    target.mCvvEt = null;
    target.mZipEt = null;
    target.mContainZipCode = null;
    target.mAddressEt = null;
    target.mCityEt = null;
    target.mStateEt = null;
    target.mCountrySpin = null;
    target.spnCreditType = null;
    target.llForUnion = null;
    target.edtCreditCode = null;
    target.llCardInfo = null;

    // Removing the listener drops the inner class's reference to target.
    view2131361880.setOnClickListener(null);
    view2131361880 = null;
  }
}
