/*
 * Connects a ProfileEditActivity to the views in its layout, and sends taps on the avatar to its
 * onAvatarClick method. The one-argument constructor searches the window's decor view. The
 * two-argument constructor looks up each id in the given root, checks its type and stores it on
 * the activity, throwing if any view is missing or of the wrong class. unbind reverses this at
 * most once: it clears the activity's fields and the avatar's click listener.
 */
package com.mivitra.taxi.client.feature.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.control.RoundedImageView;

public class ProfileEditActivity_ViewBinding implements Unbinder {
  public ProfileEditActivity target;

  /**
   * Keeps the avatar view so that unbind can detach the click listener set here.
   */
  public View view2131362034;

  @UiThread
  public ProfileEditActivity_ViewBinding(ProfileEditActivity target) {
    // Using the decor view as the root means an id anywhere in the activity's window is found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileEditActivity_ViewBinding(final ProfileEditActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.imAvatarProfile, "field 'mAvatarProfile' and method 'onAvatarClick'");
    target.mAvatarProfile = Utils.castView(view, R.id.imAvatarProfile, "field 'mAvatarProfile'", RoundedImageView.class);
    view2131362034 = view;
    // The debouncing listener ignores a repeat tap that arrives before the first is handled, so a
    // quick double tap calls onAvatarClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarClick();
      }
    });
    target.mEditTextEmail = Utils.findRequiredViewAsType(source, R.id.tvEmailProfile, "field 'mEditTextEmail'", EditText.class);
    target.mEditTextLastName = Utils.findRequiredViewAsType(source, R.id.tvLastName, "field 'mEditTextLastName'", EditText.class);
    target.mEditTextFirstName = Utils.findRequiredViewAsType(source, R.id.tvFirstName, "field 'mEditTextFirstName'", EditText.class);
    target.tvFullName = Utils.findRequiredViewAsType(source, R.id.tvFullName, "field 'tvFullName'", TextView.class);
    target.mEditTextTip = Utils.findRequiredViewAsType(source, R.id.tvTipDefault, "field 'mEditTextTip'", EditText.class);
    target.mProgressAvatar = Utils.findRequiredView(source, R.id.progressAvatar, "field 'mProgressAvatar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileEditActivity target = this.target;
    // A second call throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarProfile = null;
    target.mEditTextEmail = null;
    target.mEditTextLastName = null;
    target.mEditTextFirstName = null;
    target.tvFullName = null;
    target.mEditTextTip = null;
    target.mProgressAvatar = null;

    // Removing the listener drops the anonymous listener's reference to the activity held by the
    // avatar view.
    view2131362034.setOnClickListener(null);
    view2131362034 = null;
  }
}
