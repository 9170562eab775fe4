/*
 * Phone-number sign-in screen that swaps three panels by visibility: phone entry (l1),
 * verification code (l2) and a searchable country list (l4), with currentView tracking which one
 * is shown. A background task reads the country table from assets, indexes it by dialing code and
 * picks a starting country from saved data, SIM number, network or locale. Submitting the number
 * sends a register request over the socket in mode 3, and the SignInResponse that arrives through
 * the Otto @Subscribe handler then opens the code panel. A four-character code resends the request
 * in mode 5, and success stores the phone and country before opening the update, profile-edit or
 * main screen. A long press on the toolbar opens a passcode dialog that guards a server settings
 * dialog.
 */
package com.mivitra.taxi.client.feature.signin;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.Country;
import com.mivitra.taxi.client.core.model.response.SignInResponse;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.feature.about.TermOfUseActivity;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;
import com.mivitra.taxi.client.feature.update.UpdateActivity;
import com.mivitra.taxi.library.app.LocationUtils;
import com.mivitra.taxi.library.util.DeviceUtils;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends PsgActivity implements SearchView.OnQueryTextListener,
		SearchView.OnCloseListener {

	final static public String FROM_SIGNIN = "FROM_SIGNIN";
	final static public String FROM = "from";
	/**
	 * Intent extra with a status code; onCreate shows a message for "changePhoneNumber" or
	 * "inActive" and ignores any other value.
	 */
	final static public String CODE = "msg";
	public final String currentViewKey = "currentView";
	public final String regIdKey = "regId";
	/**
	 * Single-thread scheduler used to re-enable the up button 30 seconds after a fresh code
	 * request; onDestroy shuts it down.
	 */
	public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

	@Inject
	public ActionBar actionBar;
	@BindView(R.id.phone)
	public EditText mPhoneEdit;
	@BindView(R.id.edtVerifyCode)
	public EditText mCodeVerify;
	@BindView(R.id.tvCountryFlag)
	public TextView tvCountryFlag;
	@BindView(R.id.tvCountryCode)
	public TextView tvCountryCode;
	@BindView(R.id.cb_tou)
	public CheckBox cbTerm;
	@BindView(R.id.listCountryView)
	public ListView listCountryView;

	public CountryAdapter countryAdapter;
	public Country selectedCountry;
	/**
	 * Push token sent as deviceToken in every register request; it is kept across recreation
	 * through regIdKey.
	 */
	public String deviceToken;

	/**
	 * Full country list in file order; the search filter always starts from this list, not from
	 * the adapter's current contents.
	 */
	public ArrayList<Country> countries;
	/**
	 * Countries grouped by dialing code, because several countries can share one code. It stays
	 * empty until the loader task has run.
	 */
	public SparseArray<ArrayList<Country>> countriesByCode = new SparseArray<>();
	public Menu optionsMenu;
	public PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
	public CustomPhoneNumberFormattingTextWatcher phoneTextWatcher;
	final static public int ENTERED_PHONE_VIEW = 1;
	final static public int VERIFY_CODE_VIEW = 2;
	final static public int LIST_COUNTRY_VIEW = 3;
	final static public int GOOGLE_PLAY_REQUEST = 4;
	final static public String LAST_ENTERED_PHONE_KEY = "mLastEnteredPhone";
	final static public String LAST_COUNTRY_KEY = "mLastPCountry";
	/**
	 * Decides which panel is restored and whether sendRegisterRequest sends the first step or the
	 * code step.
	 */
	public int currentView = ENTERED_PHONE_VIEW;
	public final int permissionRequestCode = 102;
	// passcode that unlocks the server settings dialog
	private static final int TESTING_PASSCODE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		DeviceDB db = DeviceDB.getInstance(this);
		// Element 0 is the saved phone number and element 1 is the saved country as Gson JSON.
		String[] savedPhoneAndCountry = db.getPhoneNumberAndCountry();

		phoneTextWatcher = new CustomPhoneNumberFormattingTextWatcher();
		// A saved country is restored only together with a saved phone number.
		if (savedPhoneAndCountry != null && savedPhoneAndCountry[0] != null) {
			mPhoneEdit.setText(savedPhoneAndCountry[0]);
			mPhoneEdit.setSelection(savedPhoneAndCountry[0].length());
			try {
				Gson gson = new Gson();
				Country country = gson.fromJson(savedPhoneAndCountry[1], Country.class);
				// Rebuilds the Country through the same line-plus-index constructor that the asset
				// loader uses, joining name, ISO and code with commas.
				selectedCountry = new Country(country.getName() + "," + country.getCountryISO() + "," + country.getCountryCode(), country.getNum());
			} catch (Exception e) {
				e.printStackTrace();
				// If the rebuild throws, the plain Gson-decoded object is used as it is.
				Gson gson = new Gson();
				selectedCountry = gson.fromJson(savedPhoneAndCountry[1], Country.class);
			}
			updateCountryView();
		}

		countryAdapter = new CountryAdapter(this);
		listCountryView.setOnItemClickListener(countryClickListener);
		listCountryView.setAdapter(countryAdapter);
		mPhoneEdit.addTextChangedListener(phoneTextWatcher);
		mPhoneEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
		mPhoneEdit.setImeActionLabel(getString(R.string.continues),EditorInfo.IME_ACTION_SEND);
		// Puts the cursor after any restored number.
		mPhoneEdit.setSelection(mPhoneEdit.getText().length());

		setPhoneFilter();
		showKeyboard(mPhoneEdit);
		// Phone-state permission lets detectCountryIso read SIM data; the answer arrives in
		// onRequestPermissionsResult, which may run the loader again.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, permissionRequestCode);
		}
		// Runs on a worker thread; its onPostExecute fills the list and the country views.
		new AsyncPhoneInitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		showPhoneView();

		// Returning false leaves the long click unconsumed.
		toolbar.setOnLongClickListener(view -> {
			showPassCodeDialog();
			return false;
		});

		Intent intent = getIntent();
		if (intent != null) {
			String code = intent.getStringExtra(CODE);
			if (!TextUtils.isEmpty(code)) {
				switch (code) {
					case "changePhoneNumber":
						Messages.showMessage(SignInActivity.this, R.string.change_phone_number);
						break;
					case "inActive":
						Messages.showMessage(SignInActivity.this, R.string.user_inactivated);
						break;
				}
			}
		}
	}

	/**
	 * Installs a single input filter on the phone field: returning "" rejects the edit and
	 * returning null accepts it unchanged. If no country is selected yet, the lookup throws, the
	 * exception is caught and the edit is accepted.
	 */
	private void setPhoneFilter() {
		InputFilter filter = (source, start, end, dest, dstart, dend) -> {
			try {
				Log.e("pmqaz", "source:" + source + "start:" + start + "end:" + end + "dest:" + dest + "dstart:" + dstart + "dstart:" + dend);
				// For US, once the existing text has more than 9 digits after stripping spaces and
				// dashes, a one-character insert is dropped. Example: "555-123-4567" strips to 10
				// digits, so one more typed digit is rejected.
				if (selectedCountry.getCountryISO().equalsIgnoreCase("US") && dest.toString().replace(" ", "").replace("-", "").trim().length() > 9 && end == 1) {
					return "";
				}
				for (int index = start; index < end; index++) {
					char toComp = source.charAt(index);
					// A non-digit is allowed only at position 0, so a leading '+' can be typed; a
					// later non-digit rejects the whole inserted chunk.
					if (dstart > 0 && !Character.isDigit(toComp)) return "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		};
		mPhoneEdit.setFilters(new InputFilter[]{filter});
	}

	/**
	 * Loads countries.dat and chooses the initial country. doInBackground writes the activity's
	 * countries, countriesByCode and selectedCountry fields directly from the worker thread, and
	 * onPostExecute then updates the views on the UI thread.
	 */
	public class AsyncPhoneInitTask extends AsyncTask<Void, Void, ArrayList<Country>> {
		/**
		 * True when a country was already selected before loading, meaning onCreate has already
		 * drawn it.
		 */
		public boolean hasSavedCountry;
		/**
		 * Position to select in the list; it stays -1 when no list entry was chosen.
		 */
		public int initialSelection = -1;
		public Context context;

		public AsyncPhoneInitTask(Context context) {
			this.context = context;
		}

		@Override
		public ArrayList<Country> doInBackground(Void... a) {
			// The capacity is only a sizing hint; the list grows if the file has more lines.
			ArrayList<Country> loaded = new ArrayList<>(233);
			SparseArray<ArrayList<Country>> byCode = new SparseArray<>();
			BufferedReader reader = null;
			// Read errors are swallowed, so any lines read before a failure are still used, and an
			// empty list results if the asset cannot be opened.
			try {
				reader = new BufferedReader(new InputStreamReader(context.getApplicationContext()
						.getAssets().open("countries.dat"), "UTF-8"));

				// id is each line's zero-based position; getNum later returns it as the list
				// selection index.
				int id = 0;
				String line;
				while ((line = reader.readLine()) != null) {
					Country c = new Country(line, id);
					loaded.add(c);

					// Groups by dialing code, creating the bucket the first time a code is seen.
					ArrayList<Country> list = byCode.get(c.getCountryCode());
					if (list == null) {
						list = new ArrayList<>();
						byCode.put(c.getCountryCode(), list);
					}
					list.add(c);

					id++;
				}
			} catch (IOException ignored) {
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ignored) {
					}
				}
			}

			countries = loaded;
			countriesByCode = byCode;
			hasSavedCountry = true;
			// Detection runs only when nothing was restored from the saved phone and country.
			if (selectedCountry == null) {
				hasSavedCountry = false;
				String detectedISO = detectCountryIsoFor(SignInActivity.this, context);
				// The ISO region maps to a dialing code. Example: "DE" gives 49, and the first
				// priority-0 country in the 49 group becomes the default.
				int code = phoneNumberUtil.getCountryCodeForRegion(detectedISO);
				ArrayList<Country> matchingCountries = countriesByCode.get(code);
				if (matchingCountries != null) {
					for (Country c : matchingCountries) {
						// If no country in the group has priority 0, selectedCountry stays null
						// and initialSelection stays -1.
						if (c.getPriority() == 0) {
							selectedCountry = c;
							initialSelection = c.getNum();
							break;
						}
					}
				} else {
					// When no group matches the code, a fallback country built from resources is
					// used and no list position is set.
					selectedCountry = new Country(getString(R.string.country_line), getResources().getInteger(R.integer.country_num));
				}
			} else {
				// A restored country keeps its own index as the list selection.
				initialSelection = selectedCountry.getNum();
			}
			return loaded;
		}

		@Override
		public void onPostExecute(ArrayList<Country> result) {
			try {
				countryAdapter.clear();
				countryAdapter.addAll(result);
				listCountryView.setSelection(initialSelection);
				// For -1 the default flag and the plus_one text are shown instead of drawing the
				// selected country.
				if (initialSelection == -1) {
					tvCountryFlag.setBackgroundResource(R.drawable.flag);
					tvCountryCode.setText(R.string.plus_one);
					phoneTextWatcher.setCountryCode(selectedCountry.getCountryCodeStr());
				} else {
					// A country restored in onCreate was already drawn there, so only a newly
					// detected one is redrawn.
					if (!hasSavedCountry) {
						refreshCountryView(SignInActivity.this);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public int getLayoutResId() {
		return R.layout.signin_activity;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.action_search, menu);

		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(menu.findItem(R.id.actionSearch));

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		searchView.setIconified(false);
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);
		// The menu is kept so the country list and phone panels can later show or hide the search
		// item.
		optionsMenu = menu;
		// The search item is hidden until the country list panel opens.
		optionsMenu.findItem(R.id.actionSearch).setVisible(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onQueryTextSubmit(String newText) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(final String newText) {
		try {

			runOnUiThread(() -> {
				ArrayList<Country> list = new ArrayList<>();
				for (Country country : countries) {

					if (country.getName().toUpperCase().contains(newText.toUpperCase()))
						list.add(country);
				}
				countryAdapter.clear();
				countryAdapter.addAll(list);
			});
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onClose() {
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Cancels a pending up-button task so it cannot touch views after destruction.
		scheduler.shutdownNow();
		super.onDestroy();
	}

	@Override
	public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentView = savedInstanceState.getInt(currentViewKey);
		deviceToken = savedInstanceState.getString(regIdKey);

		Log.d(logTag, "onRestoreInstanceState" + currentView);
		switch (currentView) {
			case ENTERED_PHONE_VIEW:
				Log.d(logTag, "onRestoreInstanceState ENTERED_PHONE_VIEW");
				showPhoneView();
				break;
			case VERIFY_CODE_VIEW:
				Log.d(logTag, "onRestoreInstanceState VERIFY_CODE_VIEW");
				// true enables the up button at once instead of after the 30-second delay.
				showVerifyCodeView(true);

				try {
					JSONObject obj = new JSONObject();
					JSONObject phone = new JSONObject();
					phone.put("country", savedInstanceState.getString(LAST_COUNTRY_KEY));
					phone.put("number", savedInstanceState.getString(LAST_ENTERED_PHONE_KEY));
					obj.put("phone", phone);
					obj.put("fleetId", DeviceDB.getInstance(SignInActivity.this).getFleetId());
					obj.put("deviceToken", deviceToken);
					obj.put("appType", "passenger");
					obj.put("platform", "android");
					obj.put("rv", "4.6.1406");
					obj.put("appName", "taxigroup_p");
					obj.put("ime", DeviceUtils.getDeviceId(this));
					RequestEvent requestEvent = new RequestEvent(obj, "register");
					requestEvent.setMode(3);
					callSocket(requestEvent);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				break;
			case LIST_COUNTRY_VIEW:
				Log.d(logTag, "onRestoreInstanceState LIST_COUNTRY_VIEW");
				showCountryList();
				break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The phone text and country ISO are saved so a recreated code panel can resend its
		// request.
		outState.putInt(currentViewKey, currentView);
		outState.putString(LAST_ENTERED_PHONE_KEY, mPhoneEdit.getText().toString());
		if (selectedCountry != null) {
			outState.putString(LAST_COUNTRY_KEY, selectedCountry.getCountryISO());
		}
		outState.putString(regIdKey, deviceToken);
		Log.d(logTag, "onSaveInstanceState" + currentView);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// On any menu or up item: if the phone panel is hidden, go back to it, first sending a
		// disconnect when a code was pending. On the phone panel, open the passcode dialog
		// instead.
		if (!findById(R.id.l1).isShown()) {
			if (currentView == VERIFY_CODE_VIEW) {
				disconnectSocket();
			}
			showPhoneView();
		} else {
			showPassCodeDialog();
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back finishes the screen from every panel instead of stepping back to the phone panel.
		finish();
	}

	private void disconnectSocket() 
	{
		// Mode 4 request; it is sent when leaving the code panel, after error responses and after
		// server settings change.
		RequestEvent requestEvent = new RequestEvent("disconnect", 4);
		callSocket(requestEvent);
	}

	@Override
	public void onPause() {
		super.onPause();
		hideKeyboard(mPhoneEdit);
	}

	@OnEditorAction(R.id.phone)
	public boolean onEditorActionPhone(int action) {
		if (action == EditorInfo.IME_ACTION_SEND) {
			submitPhoneNumber();
			return true;
		}
		return false;
	}

	@OnClick(R.id.btn_send)
	public void onClickSend() {
		submitPhoneNumber();
	}

	@OnTextChanged(R.id.edtVerifyCode)
	public void onTextChangeVerifyCode(CharSequence s) {
		// Submits automatically once exactly four characters are present. currentView is
		// VERIFY_CODE_VIEW here, so sendRegisterRequest adds the code and uses mode 5.
		if (!TextUtils.isEmpty(s) && s.length() == 4) {
			Messages.showProgress(this);
			hideKeyboard(mCodeVerify);
			sendRegisterRequest();
		}
	}

	@OnClick({R.id.tvCountryFlag, R.id.tvCountryCode})
	public void onClickCountry() {
		showCountryList();
		hideKeyboard(mPhoneEdit);
	}
	@OnClick(R.id.llCheckbox)
	public void onCheckBoxClick(){
		// Clicking anywhere on the row toggles the checkbox.
		cbTerm.setChecked(!cbTerm.isChecked());
	}

	private void showCountryList() {
		if (optionsMenu != null)
			optionsMenu.findItem(R.id.actionSearch).setVisible(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.your_country));

		currentView = LIST_COUNTRY_VIEW;
		// Starts the loader again only when the code index is still empty, for example when the
		// first load has not finished or read nothing.
		if (countriesByCode == null || countriesByCode.size() <= 0) {
			new AsyncPhoneInitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		findById(R.id.l1).setVisibility(View.GONE);
		findById(R.id.l2).setVisibility(View.GONE);
		findById(R.id.l4).setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.tvTermOfUseSignup)
	public void onClickTermOfUse() {
		// Opens the terms page only when the link string is non-empty; fromAction 1 here and 2 for
		// privacy tell the two callers apart.
		if (!TextUtils.isEmpty(getString(R.string.link_term))) {
			Intent intent = new Intent(this, TermOfUseActivity.class);
			intent.putExtra("fromAction", 1);
			startActivity(intent);
		}
	}
	@OnClick(R.id.tvPrivacy)
	public void onClickPrivacy() {
		if (!TextUtils.isEmpty(getString(R.string.link_privacy))) {
			Intent intent = new Intent(this, TermOfUseActivity.class);
			intent.putExtra("fromAction", 2);
			startActivity(intent);
		}
	}
	/**
	 * Posting the keyboard task runs it after the focus request has been handled in the UI queue.
	 */
	public void showKeyboard(final View view) {
		view.requestFocus();
		view.post(showPhoneKeyboardTask);
	}

	public void showCodeKeyboard(final View view) {
		view.requestFocus();
		view.post(showCodeKeyboardTask);
	}

	public static void refreshCountryView(SignInActivity signInActivity) {
		signInActivity.updateCountryView();
	}

	public static String detectCountryIsoFor(SignInActivity signInActivity, Context context) {
		return signInActivity.detectCountryIso(context);
	}

	/**
	 * Parses with no default region, so only numbers written with a leading '+' and country code
	 * resolve. Parse failures and numbers without a region return null.
	 */
	private String parseRegionCode(String str) {
		if (str == null) {
			return null;
		}

		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try {
			PhoneNumber number = phoneUtil.parse(str, null);
			String regionCode = phoneUtil.getRegionCodeForNumber(number);
			if (regionCode == null) {
				return null;
			}
			return regionCode;
		} catch (NumberParseException ex) {
			return null;
		}
	}

	private void showPhoneView() {
		if (optionsMenu != null) {
			SearchView searchView = (SearchView) MenuItemCompat.getActionView(optionsMenu.findItem(R.id.actionSearch));
			// Clearing the query resets the country filter, because an empty string matches every
			// name.
			searchView.setQuery("", false);
			optionsMenu.findItem(R.id.actionSearch).setVisible(false);
		}
		actionBar.setTitle(getString(R.string.app_name));
		actionBar.setDisplayHomeAsUpEnabled(false);
		currentView = ENTERED_PHONE_VIEW;
		findById(R.id.l4).setVisibility(View.GONE);
		findById(R.id.l2).setVisibility(View.GONE);
		findById(R.id.l1).setVisibility(View.VISIBLE);
		showKeyboard(mPhoneEdit);
	}

	/**
	 * Switches to the code panel. isResume is true after recreation and false after a fresh code
	 * request from the server.
	 */
	private void showVerifyCodeView(boolean isResume) {
		Log.d(logTag, "showVerifyCodeView");
		if (isResume) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		} else {
			// On a fresh request the up button is held back for 30 seconds. The task posts to the
			// l2 view to reach the UI thread and does nothing if the user has already left the
			// code panel.
			scheduler.schedule(() -> findById(R.id.l2).post(() -> {
				// We need to check if we still in the confirm steps
				if (currentView == VERIFY_CODE_VIEW) {
					actionBar.setDisplayHomeAsUpEnabled(true);
				}
			}), 30, TimeUnit.SECONDS);
		}
		currentView = VERIFY_CODE_VIEW;
		// The view changes are posted to the UI thread so callers on any thread can use this
		// method.
		runOnUiThread(() -> {
			findById(R.id.l1).setVisibility(View.GONE);
			findById(R.id.l4).setVisibility(View.GONE);
			findById(R.id.l2).setVisibility(View.VISIBLE);
			// Example: code "+84" and number "912345678" give the title "(+84)912345678".
			actionBar.setTitle("(" + tvCountryCode.getText().toString() + ")" + mPhoneEdit.getText().toString());
			mCodeVerify.getText().clear();
			showCodeKeyboard(mCodeVerify);
		});
	}

	public void submitPhoneNumber() {
		try {
			hideKeyboard(mPhoneEdit);
			mPhoneEdit.setError(null);

			String number = mPhoneEdit.getText().toString();
			// A lone "+" counts as an empty number.
			if (TextUtils.isEmpty(number) || number.equals("+")) {
				Messages.showToast(SignInActivity.this,
						R.string.fill_phone,false);
			} else if (!cbTerm.isChecked()) {
				mPhoneEdit.requestFocus();
				Messages.showMessage(this, R.string.check_tou);
			} else {
				String confirm = String.format(getString(R.string.confirm_phone_number), "(" + tvCountryCode.getText().toString()
						+ ")" + mPhoneEdit.getText().toString());
				Messages.showMessageConfirm(this, confirm, R.string.no,
						R.string.yes, () -> {
							// Without a token, the registration path obtains one first; otherwise
							// the stored token is reused and the request goes out directly.
							if (TextUtils.isEmpty(deviceToken)) {
								startRegistration();
							} else {
								Messages.showProgress(this);
								sendRegisterRequest();
							}
						});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void startRegistration() {
		Messages.showProgress(this);
		// use the Firebase token when Google Play services are available
		if (LocationUtils.checkPlayServices(this)) {
			deviceToken = FirebaseInstanceId.getInstance().getToken();
		}
		// otherwise fall back to the device id
		if (TextUtils.isEmpty(deviceToken)) {
			deviceToken = DeviceUtils.getDeviceId(this);
		}
		sendRegisterRequest();
	}

	/**
	 * Builds the register payload from selectedCountry's ISO and the raw phone text, so a country
	 * must be selected before this runs.
	 */
	private void sendRegisterRequest() {
		try {
			JSONObject obj = new JSONObject();
			JSONObject phone = new JSONObject();
			phone.put("country", selectedCountry.getCountryISO());
			phone.put("number", mPhoneEdit.getText().toString());
			obj.put("phone", phone);
			obj.put("fleetId", DeviceDB.getInstance(SignInActivity.this).getFleetId());
			obj.put("deviceToken", deviceToken);
			obj.put("appType", "passenger");
			obj.put("platform", "android");
			obj.put("rv", "4.6.1406");
			obj.put("appName", "taxigroup_p");
			obj.put("ime", DeviceUtils.getDeviceId(this));

			RequestEvent requestEvent;
			// currentView picks the step: on the code panel, mode 5 with verifyCode; otherwise,
			// mode 3.
			if (currentView == VERIFY_CODE_VIEW) {
				obj.put("verifyCode", mCodeVerify.getText().toString());
				requestEvent = new RequestEvent(obj, "register");
				requestEvent.setMode(5);
			} else {
				requestEvent = new RequestEvent(obj, "register");
				requestEvent.setMode(3);
			}
			callSocket(requestEvent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@SuppressWarnings("unused")
	@Subscribe
	public void onSignInResponse(final SignInResponse response) {
		// Closes the progress message shown before the request; return codes not listed here do
		// nothing else.
		Messages.closeMessage();

		switch (response.getReturnCode()) {
			case 1:
				Gson gson = new Gson();
				// Storing the phone and country lets the next onCreate restore both.
				DeviceDB.getInstance(SignInActivity.this).addPhoneNumberAndCountry(mPhoneEdit.getText().toString(), gson.toJson(selectedCountry));
				// When NumberUtils.isOlderVersion holds for the server's current revision against
				// the app's revision string and no update reminder is recorded, the update screen
				// opens first.
				if (NumberUtils.isOlderVersion(response.getCurrentRev(), "4.6.1406") &&
						!DeviceDB.getInstance(this).isUpdateAppReminded()) {
					Intent intent = new Intent(this, UpdateActivity.class);
					intent.putExtra(FROM, 1);//from sign-in
					startActivity(intent);
				} else {
					//kiem tra da hoan tat profile chua
					UserInfo user = SqlPersistentStore.getInstance(this).getUser();
					// A user whose profile is not yet edited goes to profile editing with their
					// details filled in; the tip is passed as a percent string, for example 15
					// becomes "15%".
					if (user != null && !user.isEditedProfile()) {
						String fn = user.getFirstName();
						String ln = user.getLastName();
						String uMail = user.getEmail();
						String avatar = user.getAvatar();
						int tip = user.getTips();
						Intent intent = new Intent(this, ProfileEditActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra(FROM, FROM_SIGNIN);
						intent.putExtra("email", uMail);
						intent.putExtra("ln", ln);
						intent.putExtra("fn", fn);
						intent.putExtra("tip", tip + "%");
						intent.putExtra("fullN", fn + " " + ln);
						intent.putExtra("url", avatar);
						startActivity(intent);
					} else {
						startActivityClearTop(QUpMainActivity.class);
					}
				}
				// Every success branch ends this screen.
				finish();
				break;

			case 2:
				// Code 2 opens the code panel with the up button delayed.
				showVerifyCodeView(false);
				break;

			case 3:
				// After a wrong code, the up button is enabled so the user can return to the phone
				// panel.
				actionBar.setDisplayHomeAsUpEnabled(true);
				Messages.showToast(SignInActivity.this,
						R.string.incorrect_verify_code, false);
				break;
			case 12:
				disconnectSocket();
				Messages.showToast(SignInActivity.this,
						R.string.error_fleet_inactive, false);
				break;
			case 8:
				disconnectSocket();
				Messages.showToast(SignInActivity.this,
						R.string.error_account_inactive, false);
				break;
			case 7:
				disconnectSocket();
				startActivityClearTop(UpdateActivity.class);
				finish();
				break;
			case -1:
				// The retry resends the request for whichever step currentView points to.
				Messages.showMessageConfirm(SignInActivity.this, R.string.error_connection, R.string.cancel,
						R.string.try_again, () -> {
							Messages.showProgress(SignInActivity.this);
							sendRegisterRequest();
						});
				break;
			case 6:
				disconnectSocket();
				Messages.showToast(SignInActivity.this,
						R.string.server_maintenance, false);
				break;
			case 5:
				disconnectSocket();
				Messages.showToast(SignInActivity.this,
						R.string.incorrect_phone_number, true);
				break;
			case 0:
				disconnectSocket();
				Messages.showToast(SignInActivity.this,
						R.string.server_unavailable, false);
				break;
			case 10:
				disconnectSocket();
				Messages.showToast(SignInActivity.this, response.getMsg(),
						false);
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// When phone-state permission is granted and no phone was saved, the country is cleared
		// and detected again, now with access to SIM data.
		if (requestCode == permissionRequestCode) {
			// Only the first result is checked, because a single permission was requested.
			if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				DeviceDB db = DeviceDB.getInstance(this);
				String[] savedPhoneAndCountry = db.getPhoneNumberAndCountry();
				if (savedPhoneAndCountry == null || savedPhoneAndCountry[0] == null) {
					selectedCountry = null;
					new AsyncPhoneInitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        switch (requestCode) {
            case GOOGLE_PLAY_REQUEST:
                // 0 is RESULT_CANCELED, meaning the Google Play prompt was dismissed.
                if (resultCode == 0) {
                    Toast.makeText(SignInActivity.this,
                            R.string.google_play_required, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


	/**
	 * Detection order: the SIM's own number parsed to a region, then the network country, then the
	 * device locale. The result is upper-cased or null.
	 */
	private String detectCountryIso(Context context) {
		// Try to find user's country based on their SIM info.

		String countryIso = null;
		TelephonyManager manager = null;

		// Without phone-state permission the manager stays null, so only the locale is used.
		if ((context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)) == PackageManager.PERMISSION_GRANTED) {
			manager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		}

		if (manager != null) {
			// count on their sim
			String number = manager.getLine1Number();
			// Skips missing numbers and numbers made only of zeros.
			if (!TextUtils.isEmpty(number) && !number.matches("^0*$")) {
				countryIso = parseRegionCode(number);
			}
		}

		// if no sim, check network country, then locale
		if (countryIso == null) {
			if (manager != null) countryIso = manager.getNetworkCountryIso();
			if (TextUtils.isEmpty(countryIso)) {
				countryIso = context.getResources().getConfiguration().locale.getCountry();
			}
		}

		// Upper-cases to match region codes; for example, a network ISO of "vn" becomes "VN".
		return countryIso != null ? countryIso.toUpperCase() : null;
	}

	/**
	 * Draws the selected country's code and flag and passes the code to the formatting watcher; it
	 * does nothing while no country is selected.
	 */
	private void updateCountryView() {
		if (selectedCountry != null) {
			tvCountryCode.setText(selectedCountry.getCountryCodeStr());
			tvCountryFlag.setBackgroundResource(selectedCountry.getResId(getResources()));
			phoneTextWatcher.setCountryCode(selectedCountry.getCountryCodeStr());
		}
	}

	public AdapterView.OnItemClickListener countryClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent,
								View view, int position, long id) {
			// Reads the item from the list's current, possibly filtered, contents, so the position
			// matches what the user tapped.
			selectedCountry = (Country) listCountryView
					.getItemAtPosition(position);
			refreshCountryView(SignInActivity.this);
			showPhoneViewFor(SignInActivity.this);
		}
	};

	public static void showPhoneViewFor(SignInActivity signInActivity) {
		signInActivity.showPhoneView();
	}

	/**
	 * Kept as fields so showKeyboard and showCodeKeyboard can post the same instances.
	 */
	public Runnable showPhoneKeyboardTask = new Runnable() {
		@Override
		public void run() {
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (mgr != null) {
				mgr.showSoftInput(mPhoneEdit, 0);
			}
		}
	};

	public Runnable showCodeKeyboardTask = new Runnable() {
		@Override
		public void run() {
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (mgr != null) {
				mgr.showSoftInput(mCodeVerify, 0);
			}
		}
	};

	/**
	 * Edits the stored testing server, fleet id and location server. getTestingInfo supplies
	 * element 0 as the server, 1 as the fleet id and 2 as the location server, and the radio group
	 * overwrites the fields with preset pairs.
	 */
	private void showServerDialog() {
		final AlertDialog.Builder builder = Messages.getBuilder(this);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_change_server, null, false);
		builder.setView(view);

		EditText serverEdit = (EditText) view.findViewById(R.id.edtServer);
		EditText portEdit = (EditText) view.findViewById(R.id.edtPort);
		EditText fleetEdit = (EditText) view.findViewById(R.id.edtFleetId);
		EditText locationEdit = (EditText) view.findViewById(R.id.edtServerLocation);
		EditText locationPortEdit = (EditText) view.findViewById(R.id.edtPortLocation);
		DeviceDB db = DeviceDB.getInstance(this);
		String[] server = db.getTestingInfo();
		fillServerFields(serverEdit, portEdit, fleetEdit, server[0], server[1]);//server fleetId
		fillHostAndPort(locationEdit, locationPortEdit, server[2]);
		RadioGroup radioGroupServer = (RadioGroup) view.findViewById(R.id.rgServerLocation);
		radioGroupServer.setOnCheckedChangeListener((group, checkedId) -> applyServerSelection(fleetEdit, serverEdit,
				portEdit, locationEdit, locationPortEdit, group, checkedId));

		AlertDialog.Builder dialogBuilder = Messages.getBuilder(SignInActivity.this);
		dialogBuilder.setView(view).setPositiveButton(R.string.yes, null)
				.setNegativeButton(R.string.no, null);
		final AlertDialog dialog = dialogBuilder.create();
		// The positive button gets its listener in onShow, so failed validation keeps the dialog
		// open; it closes only when server, port and fleet id are all filled.
		dialog.setOnShowListener(dialogInterface -> {
			Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			button.setOnClickListener(view1 -> {
				String host = serverEdit.getText().toString();
				String port = portEdit.getText().toString();
				String fleetId = fleetEdit.getText().toString();
				String host2 = locationEdit.getText().toString();
				String port2 = locationPortEdit.getText().toString();
				if (TextUtils.isEmpty(host)) {
					Toast.makeText(SignInActivity.this, "Please input server !!!", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(port)) {
					Toast.makeText(SignInActivity.this, "Please input port !!!", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(fleetId)) {
					Toast.makeText(SignInActivity.this, "Please input fleetId !!!", Toast.LENGTH_SHORT).show();
				} else {
					dialogInterface.cancel();
					// Joined as host:port, for example "srv" and "8080" give "srv:8080"; an empty
					// location port still leaves a trailing colon.
					host = host + ":" + port;
					host2 = host2 + ":" + port2;
					DeviceDB.getInstance(SignInActivity.this).addTestingInfo(host, fleetId, host2);
					// A disconnect request follows the saved change.
					disconnectSocket();
				}
			});
		});
		dialog.show();
	}

	private void showPassCodeDialog() {
		final AlertDialog.Builder builder = Messages.getBuilder(this);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_passcode, null, false);
		builder.setView(view);
		EditText passCodeEdit = (EditText) view.findViewById(R.id.edtPassCode);

		AlertDialog.Builder dialogBuilder = Messages.getBuilder(SignInActivity.this);
		dialogBuilder.setView(view).setPositiveButton(R.string.yes, null)
				.setNegativeButton(R.string.no, null);
		final AlertDialog dialog = dialogBuilder.create();
		// The dialog closes after any press of the positive button, whether the passcode was right
		// or wrong.
		dialog.setOnShowListener(dialogInterface -> {
			Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			button.setOnClickListener(view1 -> {
				String pass = passCodeEdit.getText().toString();
				// The text is parsed as an integer and compared with TESTING_PASSCODE; only a
				// match opens the server dialog.
				if (!TextUtils.isEmpty(pass)
						&& Integer.parseInt(pass) == TESTING_PASSCODE) {
					showServerDialog();
				} else {
					Messages.showToast(SignInActivity.this,
							getString(R.string.wrong_pass), false);
				}
				dialogInterface.cancel();
			});
		});
		dialog.show();
	}

	/**
	 * Each preset radio id supplies a dispatch server and a location server, and any other id
	 * falls back to the values stored in DeviceDB. The fleet id typed so far is kept.
	 */
	public void applyServerSelection(EditText fleetEdit, EditText serverEdit, EditText portEdit, EditText locationServerEdit, EditText locationPortEdit, RadioGroup group, int checkedId) {
		String fleetId = fleetEdit.getText().toString();
		String server, server2;
		switch (checkedId) {
			case R.id.btnServerAsap:
				server = "https://dispatch-vn.operator.example:443";
				server2 = "https://maps-vn.operator.example:443";
				break;
			case R.id.btnServerAvis:
				server = "https://dispatch-rental.operator.example:443";
				server2 = "https://maps-rental.operator.example:443";
				break;
			case R.id.btnServerBetaLocation:
				server = "https://dispatch.beta.operator.example:443";
				server2 = "https://maps.beta.operator.example:443";
				break;
			case R.id.btnServerLabLocation:
				server = "https://dispatcher.lab.operator.example:443";
				server2 = "https://maps.lab.operator.example:443";
				break;
			case R.id.btnServerQUpv2Location:
				server = "https://dispatch.operator.example:443";
				server2 = "https://maps.operator.example:443";
				break;
			case R.id.server214Location:
				server = "http://192.168.2.85:1337";
				server2 = "http://192.168.2.52:1333";
				break;
			default:
				// server location
				server = DeviceDB.getInstance(SignInActivity.this)
						.getServer();
				server2 = DeviceDB.getInstance(SignInActivity.this).getServerLocation();
				break;
		}
		fillServerFields(serverEdit, portEdit, fleetEdit, server, fleetId);
		fillHostAndPort(locationServerEdit, locationPortEdit, server2);
	}

	private void fillServerFields(EditText server, EditText port, EditText fleetId, String serverInfo, String storedFleetId) {
		int index = serverInfo.lastIndexOf(":");
		if (serverInfo.contains("//") && index == 4) {
			server.setText(serverInfo);
		} else if (index > 0) {
			server.setText(serverInfo.substring(0, index));
			port.setText(serverInfo.substring(index + 1, serverInfo.length()));
		} else {
			server.setText(serverInfo);
		}

		fleetId.setText(storedFleetId);
		// Puts the cursor at the end of the host text.
		server.setSelection(server.length());
	}

	/**
	 * Same last-colon split as fillServerFields, for the location server host and port; it leaves
	 * the fleet id alone.
	 */
	private void fillHostAndPort(EditText host, EditText port, String serverInfo) {
		int index = serverInfo.lastIndexOf(":");
		if (serverInfo.contains("//") && index == 4) {
			host.setText(serverInfo);
		} else if (index > 0) {
			host.setText(serverInfo.substring(0, index));
			port.setText(serverInfo.substring(index + 1, serverInfo.length()));
		} else {
			host.setText(serverInfo);
		}
		host.setSelection(host.length());
	}	
}
