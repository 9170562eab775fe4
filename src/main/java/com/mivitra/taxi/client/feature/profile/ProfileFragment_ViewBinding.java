/*
 * Connects a ProfileFragment's fields to the views under a given root, and sends taps on the home
 * and frequent address rows to onHomeAddressClick and onFrequentAddressClick. The constructor
 * looks up each id, checks its type and stores it on the fragment. It throws if any view is
 * missing or of the wrong class, so the layout must contain all fourteen ids. unbind reverses this
 * once: it clears the fragment's fields and removes both row click listeners.
 */
package com.mivitra.taxi.client.feature.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.control.RoundedImageView;

public class ProfileFragment_ViewBinding implements Unbinder {
  public ProfileFragment target;

  /**
   * Home address row, kept so that unbind can remove its click listener.
   */
  public View view2131362088;

  /**
   * Frequent address row, kept for the same reason.
   */
  public View view2131362087;

  @UiThread
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    target.mAvatarProfile = Utils.findRequiredViewAsType(source, R.id.imAvatarProfile, "field 'mAvatarProfile'", RoundedImageView.class);
    target.mEditTextPhone = Utils.findRequiredViewAsType(source, R.id.tvPhoneProfile, "field 'mEditTextPhone'", EditText.class);
    // The email view is checked only as a TextView, so an EditText in the layout also passes.
    target.mEditTextEmail = Utils.findRequiredViewAsType(source, R.id.tvEmailProfile, "field 'mEditTextEmail'", TextView.class);
    target.mEditTextLastName = Utils.findRequiredViewAsType(source, R.id.tvLastName, "field 'mEditTextLastName'", EditText.class);
    target.mEditTextFirstName = Utils.findRequiredViewAsType(source, R.id.tvFirstName, "field 'mEditTextFirstName'", EditText.class);
    target.mEditTextTip = Utils.findRequiredViewAsType(source, R.id.tvTipDefault, "field 'mEditTextTip'", EditText.class);
    target.tvFullName = Utils.findRequiredViewAsType(source, R.id.tvFullName, "field 'tvFullName'", TextView.class);
    // The progress view is taken as a plain View with no type check, so any view class is
    // accepted.
    target.mProgressAvatar = Utils.findRequiredView(source, R.id.progressAvatar, "field 'mProgressAvatar'");
    target.imvEditHomeAddress = Utils.findRequiredViewAsType(source, R.id.imvEditHomeAddress, "field 'imvEditHomeAddress'", ImageView.class);
    target.tvHomeAddressProfile = Utils.findRequiredViewAsType(source, R.id.tvHomeAddressProfile, "field 'tvHomeAddressProfile'", TextView.class);
    target.imvEditFrequentAddress = Utils.findRequiredViewAsType(source, R.id.imvEditFrequentAddress, "field 'imvEditFrequentAddress'", ImageView.class);
    target.tvFrequentAddressProfile = Utils.findRequiredViewAsType(source, R.id.tvFrequentAddressProfile, "field 'tvFrequentAddressProfile'", TextView.class);
    // The row views are not stored on the fragment; only their clicks are bound.
    view = Utils.findRequiredView(source, R.id.llAddressHome, "method 'onHomeAddressClick'");
    view2131362088 = view;
    // The debouncing listener ignores a repeat tap that arrives before the first is handled, so a
    // double tap starts one search.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHomeAddressClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.llAddressFrequent, "method 'onFrequentAddressClick'");
    view2131362087 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFrequentAddressClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarProfile = null;
    target.mEditTextPhone = null;
    target.mEditTextEmail = null;
    target.mEditTextLastName = null;
    target.mEditTextFirstName = null;
    target.mEditTextTip = null;
    target.tvFullName = null;
    target.mProgressAvatar = null;
    target.imvEditHomeAddress = null;
    target.tvHomeAddressProfile = null;
    target.imvEditFrequentAddress = null;
    target.tvFrequentAddressProfile = null;

    // Removing both listeners drops the references from the row views back to the fragment through
    // the anonymous listeners.
    view2131362088.setOnClickListener(null);
    view2131362088 = null;
    view2131362087.setOnClickListener(null);
    view2131362087 = null;
  }
}
