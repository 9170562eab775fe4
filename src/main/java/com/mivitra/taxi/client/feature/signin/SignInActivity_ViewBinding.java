/*
 * Butter Knife binding for SignInActivity. The constructor finds each required view in the root,
 * sets the activity's fields and attaches listeners that forward events to it. Both country views
 * call onClickCountry, editor actions on the phone field call onEditorActionPhone, and text
 * changes in the verify-code field call onTextChangeVerifyCode. Clicks on the terms, privacy, send
 * and checkbox-row views go to their own handlers. Each view that holds a listener is kept in a
 * field so that unbind can detach it.
 */
package com.mivitra.taxi.client.feature.signin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class SignInActivity_ViewBinding implements Unbinder {
  public SignInActivity target;

  public View view2131362332;

  public View view2131362331;

  public View view2131362177;

  public View view2131362000;

  /**
   * Kept because removing a TextWatcher needs the same instance that was added.
   */
  public TextWatcher view2131362000TextWatcher;

  public View view2131362419;

  public View view2131362393;

  public View view2131361897;

  public View view2131362093;

  @UiThread
  public SignInActivity_ViewBinding(SignInActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignInActivity_ViewBinding(final SignInActivity target, View source) {
    this.target = target;

    View view;
    // Fails if the view is missing from the layout. The same view then serves both as a field and
    // as a click source.
    view = Utils.findRequiredView(source, R.id.tvCountryFlag, "field 'tvCountryFlag' and method 'onClickCountry'");
    // castView checks that the found view really is a TextView before assigning it.
    target.tvCountryFlag = Utils.castView(view, R.id.tvCountryFlag, "field 'tvCountryFlag'", TextView.class);
    view2131362332 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCountry();
      }
    });
    // The flag and the code text open the same country picker.
    view = Utils.findRequiredView(source, R.id.tvCountryCode, "field 'tvCountryCode' and method 'onClickCountry'");
    target.tvCountryCode = Utils.castView(view, R.id.tvCountryCode, "field 'tvCountryCode'", TextView.class);
    view2131362331 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCountry();
      }
    });
    view = Utils.findRequiredView(source, R.id.phone, "field 'mPhoneEdit' and method 'onEditorActionPhone'");
    target.mPhoneEdit = Utils.castView(view, R.id.phone, "field 'mPhoneEdit'", EditText.class);
    view2131362177 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Only the action id is passed on. The activity's boolean decides whether the editor
        // action is consumed.
        return target.onEditorActionPhone(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.edtVerifyCode, "field 'mCodeVerify' and method 'onTextChangeVerifyCode'");
    target.mCodeVerify = Utils.castView(view, R.id.edtVerifyCode, "field 'mCodeVerify'", EditText.class);
    view2131362000 = view;
    view2131362000TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Only onTextChanged forwards, with the whole current text. The before and after callbacks
        // do nothing.
        target.onTextChangeVerifyCode(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131362000TextWatcher);
    // These two views are only assigned and get no listeners, so unbind needs no stored reference
    // for them.
    target.listCountryView = Utils.findRequiredViewAsType(source, R.id.listCountryView, "field 'listCountryView'", ListView.class);
    // The checkbox has no listener of its own. Taps on the surrounding llCheckbox row reach
    // onCheckBoxClick instead.
    target.cbTerm = Utils.findRequiredViewAsType(source, R.id.cb_tou, "field 'cbTerm'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.tvTermOfUseSignup, "method 'onClickTermOfUse'");
    view2131362419 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTermOfUse();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPrivacy, "method 'onClickPrivacy'");
    view2131362393 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPrivacy();
      }
    });
    // The send button is not assigned to any field and is only wired to onClickSend.
    view = Utils.findRequiredView(source, R.id.btn_send, "method 'onClickSend'");
    view2131361897 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.llCheckbox, "method 'onCheckBoxClick'");
    view2131362093 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckBoxClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignInActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind call fail at the check above.
    this.target = null;

    target.tvCountryFlag = null;
    target.tvCountryCode = null;
    target.mPhoneEdit = null;
    target.mCodeVerify = null;
    target.listCountryView = null;
    target.cbTerm = null;

    // Each stored view loses its listener, so no view keeps a reference to the activity after
    // unbinding.
    view2131362332.setOnClickListener(null);
    view2131362332 = null;
    view2131362331.setOnClickListener(null);
    view2131362331 = null;
    ((TextView) view2131362177).setOnEditorActionListener(null);
    view2131362177 = null;
    ((TextView) view2131362000).removeTextChangedListener(view2131362000TextWatcher);
    view2131362000TextWatcher = null;
    view2131362000 = null;
    view2131362419.setOnClickListener(null);
    view2131362419 = null;
    view2131362393.setOnClickListener(null);
    view2131362393 = null;
    view2131361897.setOnClickListener(null);
    view2131361897 = null;
    view2131362093.setOnClickListener(null);
    view2131362093 = null;
  }
}
