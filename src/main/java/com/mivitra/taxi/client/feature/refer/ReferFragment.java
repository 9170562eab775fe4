/*
 * Fills the refer screen and handles its clicks. The support mail labels are HTML built from
 * string resources, with the link colour passed in. The hotline row is hidden when its number
 * string is empty. Mail clicks open a mail chooser. A hotline click either asks for CALL_PHONE or
 * starts the call; after a grant, onRequestPermissionsResult calls it again. Share loads the
 * fleet's social-media texts and opens a share chooser.
 */
package com.mivitra.taxi.client.feature.refer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.model.ReferResponse;
import com.mivitra.taxi.client.core.network.QUpWebServiceApi;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.Observables;
import com.mivitra.taxi.library.network.QUpRestAdapter;
import com.trello.rxlifecycle2.android.FragmentEvent;

/**
 * Refer a friend: shares the fleet's invitation text (from /api/setting/socialmedia) and shows the
 * support mails and hotline, which open a mail chooser or a call as on the About screen.
 */
public class ReferFragment extends PsgFragment {

	@BindView(R.id.btnTwitter) public Button mButtonTwitter;
	@BindView(R.id.btnFace) public Button mLoginFacebook;
	@BindView(R.id.tvEmail1) public TextView tvEmail1;
	@BindView(R.id.tvEmail2) public TextView tvEmail2;
	@BindView(R.id.llHotLine) public LinearLayout llHotLine;
	@BindView(R.id.tvHotline) public TextView tvHotline;

	/**
	 * Links the request made in onHotlineClick to its answer in onRequestPermissionsResult; other
	 * request codes go to super.
	 */
	public final int callPermissionRequestCode = 102;

	@Override
	public int getLayoutId() {
		return R.layout.refer_fragment;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setActionBarTitle(R.string.menu_refer_friends);
		// The colour int is passed as decimal text. An opaque colour is a negative int, e.g.
		// 0xFF0000FF gives "-16776961".
		String linkColor = String.valueOf(getColor(R.color.link_color));
		tvEmail1.setText(Html.fromHtml(getString(R.string.app_email_support, linkColor)));
		tvEmail2.setText(Html.fromHtml(getString(R.string.app_email_support2, linkColor)));
		tvHotline.setText(getString(R.string.hotlineNumber));
		// Hiding the whole row means an empty number can never be tapped and dialled.
		if (TextUtils.isEmpty(getString(R.string.hotlineNumber))) llHotLine.setVisibility(View.GONE);
		setupAds();
	}

	/**
	 * The address sits between a fixed 21-character prefix and 15-character suffix of the string.
	 */
	private void sendSupportMail(int stringId) {
		String text = getString(stringId);
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// The address is taken from index 21 up to 15 characters before the end; e.g. a
		// 60-character string gives characters 21 to 44. A string shorter than 36 characters
		// throws StringIndexOutOfBoundsException.
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{text.substring(21, text.length() - 15)});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");
		// The mail MIME type makes the chooser offer apps that handle mail.
		emailIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
	}

	@OnClick(R.id.tvEmail1)
	public void onEmailSupportClick() {
		sendSupportMail(R.string.app_email_support);
	}

	@OnClick(R.id.tvEmail2)
	public void onEmailSupport2Click() {
		sendSupportMail(R.string.app_email_support2);
	}

	@OnClick(R.id.tvHotline)
	public void onHotlineClick() {
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel: " + getString(R.string.hotlineNumber)));
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			// Without the permission no call starts here. The call starts only when the grant
			// comes back and this method runs again.
			requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, callPermissionRequestCode);
		} else {
			startActivity(callIntent);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the first result is checked. When the method runs again after a grant, the
		// permission check passes and the call starts.
		if (requestCode == callPermissionRequestCode && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			onHotlineClick();
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@OnClick(R.id.llShare)
	public void onShareClick() {
		// The progress stays up until either the success or the error callback closes it.
		Messages.showProgress(getActivity());
		QUpRestAdapter.createApi(getActivity(), QUpWebServiceApi.class)
				.getContentShare(DeviceDB.getInstance(getActivity()).getFleetId(), "android")
				.compose(Observables.apply(bindUntilEvent(FragmentEvent.DESTROY)))
				.subscribe(response -> {
					Messages.closeMessage();
					ReferResponse.SocialMedia socialMedia = response.getSocialMedia();
					// A response without socialMedia gets the same toast as a failed request.
					if (socialMedia == null) {
						Messages.showToast(getActivity(), R.string.error_connection, false);
						return;
					}
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, socialMedia.getSendReferFriendsSubject());
					shareIntent.putExtra(Intent.EXTRA_TEXT, socialMedia.getSendReferFriends());
					startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_refer_friends)));
				}, throwable -> {
					// Closing the progress first keeps the dialog from staying up after a failure.
					Messages.closeMessage();
					Messages.showToast(getActivity(), R.string.error_connection, false);
				});
	}
}
