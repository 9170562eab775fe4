/*
 * Screen where the user enters a fleet code, which is pre-filled from stored testing info and
 * checked with the web service before moving on to sign-in. Pressing continue with an empty field
 * shows a toast. Otherwise it shows progress, hides the keyboard and sends the code to
 * verifyFleetCode, with the subscription bound to the activity's DESTROY event. A "200" return
 * code saves the code in DeviceDB and opens SignInActivity, and any other reply shows an error
 * toast. A failed request also saves the code and goes on.
 */
package com.mivitra.taxi.client.feature.signin;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.network.QUpWebServiceApi;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.Observables;
import com.mivitra.taxi.library.network.QUpRestAdapter;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class FleetCodeActivity extends PsgActivity {
	@Inject public ActionBar actionBar;
	
	@BindView(R.id.edtFleetCode) public EditText edtFleetCode;
	@OnClick(R.id.btnContinueFleet) public void OnContinueClick() {
		if (TextUtils.isEmpty(edtFleetCode.getText().toString())) {
			Messages.showToast(this, R.string.input_fleet_code_error, false);
		} else {
			Messages.showProgress(this);
			hideKeyboard(edtFleetCode);

			Map<String, Object> params = new HashMap<>();
			params.put("fleetId", edtFleetCode.getText().toString());
			QUpRestAdapter.createApi(this, QUpWebServiceApi.class)
					.verifyFleetCode(params)
					.compose(Observables.apply(bindUntilEvent(ActivityEvent.DESTROY)))
					.subscribe(verifyResponse -> {
						Messages.closeMessage();
						// The return code is compared as a string, and a null response counts as
						// invalid. In either case the user stays on this screen to retry.
						if (verifyResponse != null && verifyResponse.getReturnCode().equals("200")) {
							DeviceDB.getInstance(this).addFleetCode(edtFleetCode.getText().toString());
							startActivityClearTop(SignInActivity.class);
							// Finishing after the start removes this screen, so back from sign-in
							// does not return here.
							finish();
						} else
							Messages.showToast(this, R.string.error_input_fleet_code_invalid, false);
					}, throwable -> {
						// On a request error the code is stored unverified and the flow continues
						// exactly as it does on success.
						Messages.closeMessage();
						DeviceDB.getInstance(this).addFleetCode(edtFleetCode.getText().toString());
						startActivityClearTop(SignInActivity.class);
						finish();
					});
		}
	}

	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/*
	 * show keyboard
	 */
    public void showKeyboard(final View v){
		v.requestFocus();
		// Posting defers showSoftInput until the view's queue runs it, after the current layout
		// pass. A request made directly during onCreate may be ignored.
		v.post(keyboardRunnable);
	}

	public Runnable keyboardRunnable = new Runnable() {
		@Override
		public void run() {
			final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// getSystemService may return null, so the request is skipped in that case.
			if (imm != null) {
				imm.showSoftInput(edtFleetCode, 0);
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back only closes this screen and opens nothing else.
		finish();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fleet_code_activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on actionBar having already been injected by this point in onCreate.
		actionBar.setTitle(getString(R.string.fleet_code));
		actionBar.setDisplayHomeAsUpEnabled(false);
		// Entry 1 of the testing info array is used as the default fleet code. The array must have
		// at least two entries, or this line throws.
		String[] test = DeviceDB.getInstance(FleetCodeActivity.this).getTestingInfo();
		edtFleetCode.setText(test[1]);
		// Places the cursor after the pre-filled text so the user can append to it or delete it.
		edtFleetCode.setSelection(edtFleetCode.length());
		showKeyboard(edtFleetCode);
	}
}
