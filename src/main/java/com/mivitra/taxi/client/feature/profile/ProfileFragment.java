/*
 * Shows the signed-in user's profile and saved home and frequent addresses, and starts screens
 * that edit them. onViewCreated turns on the options menu and calls loadProfile, which reads the
 * user, the tip setting and both addresses from SqlPersistentStore into the bound views.
 * loadProfile also fetches the avatar through Glide, showing a progress view until the load ends.
 * The edit menu item starts ProfileEditActivity under ACTION_EDIT, and the address rows start
 * SearchLocationActivity under request code 3 with a SearchType extra. onActivityResult reloads
 * everything after an edit, or updates only the address row that the returned SearchType names.
 */
package com.mivitra.taxi.client.feature.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.control.RoundedImageView;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity.SearchType;

public class ProfileFragment extends PsgFragment {

	/**
	 * Request code for the edit screen. onActivityResult tells results apart by this code, so it
	 * must stay different from 3, which the address searches use.
	 */
	public static final int ACTION_EDIT = 1;

	@BindView(R.id.imAvatarProfile)
	public RoundedImageView mAvatarProfile;
	@BindView(R.id.tvPhoneProfile)
	public EditText mEditTextPhone;
	@BindView(R.id.tvEmailProfile)
	public TextView mEditTextEmail;
	@BindView(R.id.tvLastName)
	public EditText mEditTextLastName;
	@BindView(R.id.tvFirstName)
	public EditText mEditTextFirstName;
	@BindView(R.id.tvTipDefault)
	public EditText mEditTextTip;
	@BindView(R.id.tvFullName)
	public TextView tvFullName;
	@BindView(R.id.progressAvatar)
	public View mProgressAvatar;
	@BindView(R.id.imvEditHomeAddress)
	public ImageView imvEditHomeAddress;
	@BindView(R.id.tvHomeAddressProfile)
	public TextView tvHomeAddressProfile;
	@BindView(R.id.imvEditFrequentAddress)
	public ImageView imvEditFrequentAddress;
	@BindView(R.id.tvFrequentAddressProfile)
	public TextView tvFrequentAddressProfile;

	/**
	 * With no stored user, the profile fields and the progress view keep whatever they showed
	 * before; only the address rows are still refreshed.
	 */
	private void loadProfile() {
		Activity activity = getActivity();
		UserInfo user = SqlPersistentStore.getInstance(activity).getUser();
		if (user != null) {
			// First name "Ana" and last name "Ruiz" give "Ana Ruiz"; a null part is printed as
			// "null".
			tvFullName.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));
			mEditTextPhone.setText(user.getPhoneFormat().getFull());
			mEditTextEmail.setText(user.getEmail());
			mEditTextLastName.setText(user.getLastName());
			mEditTextFirstName.setText(user.getFirstName());
			// When tips are active, a tip value of 10 shows as "10%". Otherwise the tip row is
			// hidden through the activity's view tree, because that row has no bound field.
			if (SqlPersistentStore.getInstance(activity).isTipActive())
				mEditTextTip.setText(String.format("%s%%", String.valueOf(user.getTips())));
			else
				activity.findViewById(R.id.llTipDefault).setVisibility(View.GONE);
			if (!TextUtils.isEmpty(user.getAvatar())) {
				mProgressAvatar.setVisibility(View.VISIBLE);
				// The stored avatar value is joined to the image base URL with no separator added.
				String url = DeviceDB.getInstance(activity).getImageUrl() + user.getAvatar();
				// Glide ties the request to this fragment's lifecycle, so it stops when the
				// fragment is destroyed.
				Glide.with(this).asBitmap().load(url)
						.listener(new RequestListener<Bitmap>() {
							@Override
							public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
														boolean isFirstResource) {
								mProgressAvatar.setVisibility(View.GONE);
								return false;
							}

							@Override
							public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
														   DataSource dataSource, boolean isFirstResource) {
								mProgressAvatar.setVisibility(View.GONE);
								// Returning false lets Glide still put the bitmap into
								// mAvatarProfile; the listener only hides the progress view.
								return false;
							}
						})
						.into(mAvatarProfile);
			} else
				mProgressAvatar.setVisibility(View.GONE);
		}

		// The edit icon is shown only when an address is stored; with none, the row text is left
		// unchanged.
		BookingLocation homeAddress = SqlPersistentStore.getInstance(activity).getHome();
		if (homeAddress != null) {
			tvHomeAddressProfile.setText(homeAddress.getAddress());
			imvEditHomeAddress.setVisibility(View.VISIBLE);
		} else {
			imvEditHomeAddress.setVisibility(View.GONE);
		}

		BookingLocation frequentAddress = SqlPersistentStore.getInstance(activity).getFrequent();
		if (frequentAddress != null) {
			tvFrequentAddressProfile.setText(frequentAddress.getAddress());
			imvEditFrequentAddress.setVisibility(View.VISIBLE);
		} else {
			imvEditFrequentAddress.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the values as they are currently shown, except the avatar, which is read from the
	 * store. While tips are active, the tip string carries the "%" that loadProfile added, such as
	 * "10%".
	 */
	private void openEditProfile() {
		Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("from", "ProfileActivity");
		bundle.putString("email", mEditTextEmail.getText().toString());
		bundle.putString("ln", mEditTextLastName.getText().toString());
		bundle.putString("fn", mEditTextFirstName.getText().toString());
		bundle.putString("tip", mEditTextTip.getText().toString());
		bundle.putString("fullN", tvFullName.getText().toString());
		bundle.putString("url", SqlPersistentStore.getInstance(getActivity()).getAvatar());
		intent.putExtras(bundle);
		startActivityForResult(intent, ACTION_EDIT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			Activity activity = getActivity();
			// Keeps the soft keyboard hidden on return from either child screen, whatever the
			// result.
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
					// The profile is reloaded from the store rather than from data, so the edit
					// screen must save its changes before returning RESULT_OK.
					case ACTION_EDIT: {
						Messages.showToast(activity, getString(R.string.change_profile_ok), false);
						loadProfile();
						break;
					}
					// A null searchAddress clears the row and hides its icon, the same as a
					// cancelled search. A SearchType other than home or frequent changes nothing.
					case 3:
						SearchType searchType = (SearchType) data.getSerializableExtra("searchType");
						String address = data.getStringExtra("searchAddress");
						if (searchType == SearchType.home) {
							if (address == null) {
								tvHomeAddressProfile.setText("");
								imvEditHomeAddress.setVisibility(View.GONE);
							} else {
								tvHomeAddressProfile.setText(address);
								imvEditHomeAddress.setVisibility(View.VISIBLE);
							}
						} else if (searchType == SearchType.frequent) {
							if (address == null) {
								tvFrequentAddressProfile.setText("");
								imvEditFrequentAddress.setVisibility(View.GONE);
							} else {
								tvFrequentAddressProfile.setText(address);
								imvEditFrequentAddress.setVisibility(View.VISIBLE);
							}
						}
						break;
				}
			} else {
				// A non-OK result changes the screen only when an Intent comes back; a cancel with
				// no data leaves both address rows as they were.
				if (data != null) {
					switch (requestCode) {
						case 3:
							SearchType searchType = (SearchType) data.getSerializableExtra("searchType");
							if (searchType == SearchType.home) {
								tvHomeAddressProfile.setText("");
								imvEditHomeAddress.setVisibility(View.GONE);
							} else if (searchType == SearchType.frequent) {
								tvFrequentAddressProfile.setText("");
								imvEditFrequentAddress.setVisibility(View.GONE);
							}
							break;
					}
				}
			}
		} catch (Exception ex) {
			// Any exception while handling the result is printed and swallowed, so the screen
			// keeps whatever updates ran before it was thrown.
			ex.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.action_edit, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Items other than the edit action return false, so other handlers can take them.
		if (id == R.id.actionEdit) {
			openEditProfile();
			return true;
		}
		return false;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the edit action never appears.
		setHasOptionsMenu(true);
		setActionBarTitle(R.string.menu_profile);
		loadProfile();
		setupAds();
	}

	@OnClick(R.id.llAddressHome)
	public void onHomeAddressClick() {
		// Both rows use request code 3 and are told apart only by the searchType extra, which
		// onActivityResult expects to find in the result Intent.
		Intent searchIntent = new Intent(getActivity(), SearchLocationActivity.class);
		searchIntent.putExtra("searchType", SearchType.home);
		startActivityForResult(searchIntent, 3);
	}

	@OnClick(R.id.llAddressFrequent)
	public void onFrequentAddressClick() {
		Intent searchIntent = new Intent(getActivity(), SearchLocationActivity.class);
		searchIntent.putExtra("searchType", SearchType.frequent);
		startActivityForResult(searchIntent, 3);
	}

	@Override
	public int getLayoutId() {
		return R.layout.profile_activity;
	}
}
