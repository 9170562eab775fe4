/*
 * Lets a passenger edit email, first and last name, default tip and avatar, then sends the edit to
 * the server. onCreate fills the fields from intent extras and loads the current avatar. Tapping
 * the avatar offers camera or gallery, checks runtime permissions, launches the picker and passes
 * the image to CropActivity. The cropped result becomes a Base64 PNG kept in base64Avatar. Saving
 * validates the fields, sends an "editProfile" request over the socket and waits for
 * onEditProfileResponse, which stores the returned user and then opens the main screen after
 * sign-in or returns RESULT_OK.
 */
package com.mivitra.taxi.client.feature.profile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.control.RoundedImageView;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.response.EditProfileResponse;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.util.Base64;
import com.mivitra.taxi.client.core.util.EmailValidator;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.library.app.LocationUtils;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import javax.inject.Inject;

import org.json.JSONObject;

public class ProfileEditActivity extends PsgActivity {

  /**
   * Intent extra keys used to fill the form; FROM tells whether the screen follows sign-in.
   */
  public static final String FROM = "from";
  public static final String EMAIL = "email";
  public static final String LAST_NAME = "ln";
  public static final String FIRST_NAME = "fn";
  public static final String FULL_NAME = "fullN";
  public static final String URL = "url";
  public static final String TIP = "tip";
  @BindView(R.id.tvEmailProfile)
  public EditText mEditTextEmail;
  @BindView(R.id.progressAvatar)
  public View mProgressAvatar;
  @BindView(R.id.imAvatarProfile)
  public RoundedImageView mAvatarProfile;
  @BindView(R.id.tvLastName)
  public EditText mEditTextLastName;
  @BindView(R.id.tvFirstName)
  public EditText mEditTextFirstName;
  @BindView(R.id.tvFullName)
  public TextView tvFullName;
  @BindView(R.id.tvTipDefault)
  public EditText mEditTextTip;
  @Inject
  public ActionBar actionBar;
  public String fromScreen;
  /**
   * Permission request code, separate from the activity result codes below; REQUEST_CAMERA and
   * REQUEST_GALLERY also serve as the picker choice passed to startAvatarPicker.
   */
  public final int REQUEST_PERMISSIONS = 103;
  public final int REQUEST_CAMERA = 3;
  public final int REQUEST_CROP = 4;
  public final int REQUEST_GALLERY = 5;
  /**
   * Permissions asked for in the last request, kept so onRequestPermissionsResult can check that
   * each one was granted.
   */
  public ArrayList<String> pendingPermissions;
  /**
   * Where the camera writes its photo; on a camera result the image is read from this Uri, not
   * from the returned intent.
   */
  public Uri cameraImageUri;
  /**
   * Stays empty until a crop succeeds, and submitProfile sends it as it is, so an unchanged avatar
   * sends an empty string.
   */
  public String base64Avatar = "";
  /**
   * Picker choice waiting for a permission grant, or -1 when none is waiting.
   */
  public int pendingAction = -1;

  @Override
  public int getLayoutResId() {
    return R.layout.profile_edit_activity;
  }

  /**
   * Fields become editable and the avatar becomes tappable here; the phone row is hidden.
   */
  private void enableProfileEditing() {
    findById(R.id.llPhoneProfile).setVisibility(View.GONE);
    mEditTextEmail.setEnabled(true);
    mEditTextLastName.setEnabled(true);
    mEditTextFirstName.setEnabled(true);
    mAvatarProfile.setClickable(true);
    mEditTextTip.setEnabled(true);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    enableProfileEditing();
    Intent intent = getIntent();
    if (intent != null) {
      fromScreen = intent.getStringExtra(FROM);
      if (!TextUtils.isEmpty(intent.getStringExtra(EMAIL))) {
        mEditTextEmail.setText(intent.getStringExtra(EMAIL));
        mEditTextEmail.setSelection(mEditTextEmail.getText().length());
      }
      // When tips are inactive the row is hidden, but saveProfile still reads the field, which is
      // then empty and gives a tip of 0 unless the sign-in branch below fills it.
      if (SqlPersistentStore.getInstance(this).isTipActive()){
        mEditTextTip.setText(intent.getStringExtra(TIP));
        mEditTextTip.setSelection(mEditTextTip.getText().length());
      } else {
        findById(R.id.llTipDefault).setVisibility(View.GONE);
      }
      // "---" marks a name that has not been filled in yet
      if (!TextUtils.isEmpty(intent.getStringExtra(LAST_NAME)) && intent.getStringExtra(LAST_NAME).equals("---")){
        mEditTextLastName.setText("");
      } else {
        mEditTextLastName.setText(intent.getStringExtra(LAST_NAME));
        mEditTextLastName.setSelection(mEditTextLastName.getText().length());
      }
      if (!TextUtils.isEmpty(intent.getStringExtra(FIRST_NAME)) && intent.getStringExtra(FIRST_NAME).equals("---")){
        mEditTextFirstName.setText("");
      } else {
        mEditTextFirstName.setText(intent.getStringExtra(FIRST_NAME));
        mEditTextFirstName.setSelection(mEditTextFirstName.getText().length());
      }
      // A full name whose two parts are both unset arrives as "--- ---" and is cleared the same
      // way.
      if ("--- ---".equals(intent.getStringExtra(FULL_NAME))) {
        tvFullName.setText("");
      } else {
        tvFullName.setText(intent.getStringExtra(FULL_NAME));
      }

      if (!TextUtils.isEmpty(intent.getStringExtra(URL))) {
        mProgressAvatar.setVisibility(View.VISIBLE);
        // The extra is a path added to the base image URL stored in DeviceDB.
        String imageUrl = DeviceDB.getInstance(this).getImageUrl() + intent.getStringExtra(URL);
        // Both listener callbacks hide the progress view and return false, so Glide still handles
        // the bitmap or the failure on the target as usual.
        Glide.with(this).asBitmap()
                .load(imageUrl)
                .listener(new RequestListener<Bitmap>() {
                  @Override
                  public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean isFirstResource) {
                    mProgressAvatar.setVisibility(View.GONE);
                    return false;
                  }

                  @Override
                  public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    mProgressAvatar.setVisibility(View.GONE);
                    return false;
                  }
                })
                .into(mAvatarProfile);
      } else {
        mProgressAvatar.setVisibility(View.GONE);
      }
    }

    // After sign-in the tip field is filled from the stored tip as a percent, so 15 gives "15%",
    // replacing the tip extra; up navigation is turned off and a confirmation message is shown.
    if ("FROM_SIGNIN".equals(fromScreen)) {
      mEditTextTip.setText(String.format(Locale.US, "%d%%", SqlPersistentStore.getInstance(this).getTip()));
      actionBar.setDisplayHomeAsUpEnabled(false);
      String webBrand = getString(R.string.app_name);
      Messages.showMessage(this, String.format(getString(R.string.confirm_edit_profile), webBrand));
    } else {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.action_save, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.actionSave:
        saveProfile();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Subscribe
  public void onEditProfileResponse(final EditProfileResponse response) {
    if (response.getReturnCode() != 200) {
      Messages.showToast(this, R.string.update_profile_fail, false);
    } else {
      UserInfo userInfo = response.getResponse();
      // The user is marked as edited before being stored locally.
      userInfo.setEditedProfile(true);
      SqlPersistentStore.getInstance(this).updatePassengerInfo(userInfo);
      Intent intent;
      if ("FROM_SIGNIN".equals(fromScreen)) {
        // Errors while logging analytics are caught and printed, so they cannot stop the
        // navigation below.
        try {
          Bundle params = new Bundle();
          params.putString("item_id", "cabfleet_p");
          params.putString("item_name", "cabfleet");
          params.putString("group_id", "android");
          params.putString("content_type", "Android Sign-up");
          mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
          String conversionId = "YOUR_ADWORDS_CONVERSION_ID";
          String label = "YOUR_ADWORDS_CONVERSION_LABEL";
          AdWordsConversionReporter.reportWithConversionId(this.getApplicationContext(),
                  conversionId, label,
                  "0.00", true);
          AppEventsLogger logger = AppEventsLogger.newLogger(this);
          logger.logEvent("Android Sign-up");
        } catch (Exception e){
          e.printStackTrace();
        }
        // After sign-in the screen opens the main activity with startActivityClearTop instead of
        // returning a result.
        startActivityClearTop(QUpMainActivity.class);
      } else {
        // The launching intent itself is returned as the result data.
        intent = getIntent();
        setResult(RESULT_OK, intent);
      }
      // Only a successful response closes the screen.
      finish();
    }
  }

  @OnClick(R.id.imAvatarProfile)
  public void onAvatarClick() {
    // Item 0 opens the camera and any other item opens the gallery; the cancel button only closes
    // the dialog.
    Messages.getBuilder(this)
            .setItems(R.array.edit_avatar, (dialog, which) -> startAvatarPicker(which == 0 ? REQUEST_CAMERA : REQUEST_GALLERY)).setPositiveButton(R.string.cancel, (dialog, which) -> dialog.cancel())
            .create()
            .show();
  }

  @Override
  public void onBackPressed() {
    // Finishes without setting a result, so the caller gets RESULT_CANCELED, also on the sign-in
    // path.
    finish();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    Log.e(logTag, "onConfigurationChanged");
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    if (requestCode == REQUEST_PERMISSIONS) {
      // pendingAction is reset before the retry so a later grant cannot replay it; if any
      // permission is refused, nothing is launched.
      if (LocationUtils.isPermissionGranted(permissions, grantResults, pendingPermissions.toArray(new String[pendingPermissions.size()]))) {
        int savedAction = pendingAction;
        pendingAction = -1;
        startAvatarPicker(savedAction);
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled camera, gallery or crop results are ignored, and the current avatar and
    // base64Avatar stay as they were.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case REQUEST_CAMERA:
          if (cameraImageUri != null) {
            cropCapturedImage(cameraImageUri);
          }
          break;
        case REQUEST_GALLERY:
          if (data != null && data.getData() != null) {
            cropCapturedImage(data.getData());
          }
          break;
        case REQUEST_CROP:
          // CropActivity returns the saved file's Uri under "data".
          if (data != null && data.hasExtra("data")) {
            Bitmap bitmap = null;
            try {
              bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), (Uri) data.getParcelableExtra("data"));
            } catch (IOException e) {
              e.printStackTrace();
            }
            if (bitmap != null) {
              ByteArrayOutputStream stream = new ByteArrayOutputStream();
              // The bitmap is re-encoded as PNG, where the quality value has no effect, and its
              // bytes become the Base64 string sent with the next save.
              bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
              base64Avatar = Base64.encodeBytes(stream.toByteArray());
              // the stored avatar's load, restarted with the screen, would clear the cropped one
              Glide.with(this).clear(mAvatarProfile);
              mAvatarProfile.setImageBitmap(bitmap);
            }
          }
          break;
      }
    }
  }

  /**
   * A failure to start CropActivity is only printed, and the avatar stays unchanged.
   */
  public void cropCapturedImage(Uri uri) {
    try {
      startActivityForResult(CropActivity.callingIntent(this, uri), REQUEST_CROP);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Checks run in this order: first name, last name, email present, email format. The first
   * failure shows its toast and nothing is sent.
   */
  private void submitProfile(String email, String fName, String lName, int tip) {
    if (TextUtils.isEmpty(fName)) {
      Messages.showToast(this, R.string.null_first_name, false);
      return;
    }

    if (TextUtils.isEmpty(lName)) {
      Messages.showToast(this, R.string.null_last_name, false);
      return;
    }

    if (TextUtils.isEmpty(email)) {
      Messages.showToast(this, R.string.null_email, false);
      return;
    }

    if (!EmailValidator.validate(email)) {
      Messages.showToast(this, R.string.invalidate_email, false);
      return;
    }

    Messages.showProgress(this);
    JSONObject editObj = ServiceUtils.getJSONUpdatePassengerInfo(base64Avatar, email, fName, lName, tip);
    // The reply arrives later in onEditProfileResponse.
    callSocket(new RequestEvent(editObj, "editProfile"));
  }

  private void saveProfile() {
    String email = mEditTextEmail.getText().toString().trim();
    // Names are sent untrimmed; only email and tip are trimmed.
    String firstName = mEditTextFirstName.getText().toString();
    String lastName = mEditTextLastName.getText().toString();
    String tipString = mEditTextTip.getText().toString().trim();
    int tip = 0;
    // Accepts "15%" or "15"; empty or a lone "%" gives 0. Other non-numeric text shows a toast
    // and nothing is sent. Values above 100 are capped, e.g. "150%" gives 100.
    if(!TextUtils.isEmpty(tipString) && !tipString.equals("%")){
      try {
        tip = Integer.parseInt(tipString.replace("%", ""));
      } catch (NumberFormatException e) {
        Messages.showToast(this, R.string.update_profile_fail, false);
        return;
      }
    }
    // Only the upper bound is capped; a negative entry such as "-5" passes through unchanged.
    if(tip > 100){
      tip = 100;
    }
    submitProfile(email, firstName, lastName, tip);
  }

  /**
   * Asks for camera and storage permissions together, whichever source was chosen. If either is
   * missing, the choice is saved in pendingAction and onRequestPermissionsResult calls back here
   * once all are granted.
   */
  private void startAvatarPicker(int requestCode) {
    pendingPermissions = new ArrayList<>();
    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      pendingPermissions.add(android.Manifest.permission.CAMERA);
    }
    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      pendingPermissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    if (!pendingPermissions.isEmpty()) {
      ActivityCompat.requestPermissions(this, pendingPermissions.toArray(new String[pendingPermissions.size()]), REQUEST_PERMISSIONS);
      pendingAction = requestCode;
      return;
    }
    Intent intent = new Intent();
    switch (requestCode) {
      case REQUEST_CAMERA:
        try {
          // If the file cannot be created, the camera is not launched.
          cameraImageUri = CropActivity.createNewEmptyFile(this);
        } catch (Throwable t) {
          Log.e(logTag, "createNewEmptyFile failed");
          return;
        }
        // Lets the camera app write into the FileProvider file.
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        break;
      case REQUEST_GALLERY:
        String SELECT_PICTURE = "Select Picture";
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The chooser wraps the pick intent; the returned data Uri is the chosen image.
        intent = Intent.createChooser(intent, SELECT_PICTURE);
        break;
    }
    // The request code tells onActivityResult which branch handles the result.
    startActivityForResult(intent, requestCode);
  }
}
