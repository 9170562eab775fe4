/*
 * Lets the user add or edit a payment card, check it on the device, send it over the socket as a
 * create or update request, and react to the reply. onCreate picks the flow from the stored credit
 * payment method's gateway: one gateway skips the form and submits at once, while the others show
 * the form, prefill it from a passed card and ask the server whether address fields are needed.
 * onSubmitClick validates the fields, builds JSON, gets a Stripe token first where needed, and
 * calls sendCardToken. onAddCardResponse, an Otto subscriber, maps return codes to messages, opens
 * SMS or 3-D Secure dialogs that feed back into onSubmitClick, or stores the card, posts it on the
 * bus and finishes.
 */
package com.mivitra.taxi.client.feature.payment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.constant.Constants;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;
import com.mivitra.taxi.client.core.model.response.AddCardResponse;
import com.mivitra.taxi.client.core.model.response.ZipCodeResponse;
import com.mivitra.taxi.client.core.payment.CardEditText;
import com.mivitra.taxi.client.core.payment.CardHolderEditText;
import com.mivitra.taxi.client.core.payment.CardListener;
import com.mivitra.taxi.client.core.payment.CardType;
import com.mivitra.taxi.client.core.payment.CvvEditText;
import com.mivitra.taxi.client.core.payment.ErrorCode;
import com.mivitra.taxi.client.core.payment.MonthYearEditText;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.squareup.otto.Subscribe;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener types so the card, expiry and CVV fields can report back through
 * onFullTextChange, and the card field can pass its detected type on to the CVV field.
 */
public class CardEditActivity extends PsgActivity implements CardListener, CardEditText.OnCardTypeChangedListener {
    /**
     * Request code for the card.io scanner; onActivityResult ignores results that come back under
     * any other code.
     */
    public static final int SCAN_CARD = 100;

    @BindView(R.id.edtCardNumber)
    public CardEditText mCardEt;
    @BindView(R.id.edtExpDate)
    public MonthYearEditText mMonthYearEt;
    @BindView(R.id.edtCVV)
    public CvvEditText mCvvEt;
    @BindView(R.id.edtAddress)
    public EditText mAddressEt;
    @BindView(R.id.edtPostalCode)
    public EditText mZipEt;
    @BindView(R.id.editCity)
    public EditText mCityEt;
    @BindView(R.id.editState)
    public EditText mStateEt;
    @BindView(R.id.spnCountry)
    public AutoCompleteTextView mCountrySpin;
    @BindView(R.id.edtCardHolder)
    public CardHolderEditText mHolderEt;
    @BindView(R.id.containZipCode)
    public View mContainZipCode;
    @BindView(R.id.edtCreditCode)
    public EditText edtCreditCode;
    @BindView(R.id.spnCreditType)
    public Spinner spnCreditType;
    @BindView(R.id.llForUnion)
    public LinearLayout llForUnion;
    @BindView(R.id.llCardInfo)
    public LinearLayout llCardInfo;

    @Inject
    public ActionBar actionBar;

    public ArrayAdapter<String> creditTypeAdapter;
    /**
     * Labels for the credit-type spinner. onSubmitClick sends the entry at the spinner's selected
     * position, so this array and the adapter must keep the same order.
     */
    public String[] creditTypes;

    /**
     * Set only when editing a passed card. When it is non-empty, sendCardToken sends an update
     * request carrying it instead of a create request, and a successful reply edits the stored
     * card instead of adding one.
     */
    public String localToken;
    /**
     * When true, the address and zip block is hidden and never validated. The flag is also sent
     * with the card and stored on a newly added card.
     */
    public boolean crossZone;
    /**
     * Starts true, so address fields are required until the server's zip-code reply or a
     * cross-zone launch turns them off.
     */
    public boolean showZipCode = true;
    /**
     * Kept so that later failure or success replies can cancel the dialog, and so
     * reenableSubmitRunnable can reach its positive button.
     */
    public AlertDialog smsDialog;
    /**
     * The 3-D Secure dialog, cancelled after a successful save.
     */
    public CardDialog cardDialog;
    /**
     * Key handed to the Stripe client; with an empty key a Stripe submit stops at an error toast
     * and sends nothing.
     */
    public String publicKey;

    public Handler handler3 = new Handler();
    /**
     * Posted 20000 ms (20 seconds) after each SMS-code submit. It makes the Done button clickable
     * again so the user can retry, for example after a wrong-code reply.
     */
    public Runnable reenableSubmitRunnable = new Runnable() {

        @Override
        public void run() {
            smsDialog.getButton(Dialog.BUTTON_POSITIVE).setClickable(true);
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.card_edit_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentMethod pay = SqlPersistentStore.getInstance(this).getPaymentMethods("credit");
        // With no stored credit method this falls back to a default gateway name, so gateway is
        // never null in the comparison below.
        String gateway = pay != null ? pay.getGateway() : "Braintree";
        if (gateway.equalsIgnoreCase("Expresspay")) {
            // For this gateway llCardInfo is never made visible, and the submit happens at once.
            // localToken is still null here, so it becomes a create request whose JSON holds only
            // an empty data3ds value.
            onSubmitClick("");
            actionBar.setTitle(getString(R.string.add_credit));
        } else {
            llCardInfo.setVisibility(View.VISIBLE);
            setupCardFieldListeners();

            // Restored values are read first, but whenever an intent exists its extras overwrite
            // them. For example, a restored crossZone of true becomes false if the intent lacks
            // the extra.
            if (savedInstanceState != null) {
                crossZone = savedInstanceState.getBoolean("crossZone", false);
                publicKey = savedInstanceState.getString("publicKey");
            }

            Intent intent = getIntent();
            if (intent != null) {
                com.mivitra.taxi.client.core.model.user.CreditCard card = (com.mivitra.taxi.client.core.model.user.CreditCard) intent.getSerializableExtra("card");
                crossZone = intent.getBooleanExtra("crossZone", false);
                publicKey = intent.getStringExtra("publicKey");

                // A passed card switches the screen to edit mode: the fields are prefilled from
                // it, and its localToken turns later submits into updates.
                if (card != null) {
                    mHolderEt.setText(card.getCardHolder());
                    mCardEt.setText(card.getCardMask());
                    mMonthYearEt.setText(card.getExpiredDate());
                    mCvvEt.setText(card.getCvv());
                    mZipEt.setText(card.getPostalCode());
                    localToken = card.getLocalToken();
                    mHolderEt.requestFocus();

                    actionBar.setTitle(getString(R.string.edit_credit));
                } else {
                    actionBar.setTitle(getString(R.string.add_credit));
                }
            }
            // Outside cross-zone, the server decides whether address fields show, and the answer
            // arrives in onZipCodeResponse. Until then showZipCode stays true and the fields stay
            // required.
            if (!crossZone) {
                callSocket(new RequestEvent("isShowZipCode"));
            } else {
                showZipCode = false;
                mContainZipCode.setVisibility(View.GONE);
            }
            ArrayAdapter spinnerArrayAdapter = new CountryCardAdapter(this);
            spinnerArrayAdapter.addAll(Constants.getCountries());
            mCountrySpin.setAdapter(spinnerArrayAdapter);
            // An AutoCompleteTextView normally suggests only after typing, so focusing the field
            // opens the full country list right away.
            mCountrySpin.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus) {
                    mCountrySpin.showDropDown();
                }
            });
            //setup adds!
            setupAds();
            creditTypes = new String[]{getResources().getString(R.string.id_card), getResources().getString(R.string.passport), getResources().getString(R.string.officer_pass),
                    getResources().getString(R.string.hm_visiter_pass), getResources().getString(R.string.t_visiter_pass), getResources().getString(R.string.other)};
            creditTypeAdapter = new CustomCreditTypeAdapter(this, R.layout.item_adapter_custom, creditTypes);
            creditTypeAdapter.setDropDownViewResource(R.layout.item_spinner_cab);
            spnCreditType.getLayoutParams();
            spnCreditType.setAdapter(creditTypeAdapter);
            creditTypeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a launch intent with no card extra, so onCreate takes the add path. crossZone and
     * publicKey set the zip handling and the key used for a Stripe submit.
     */
    public static Intent getIntent(Context context,boolean crossZone,String publicKey) {
        Intent intent = new Intent(context, CardEditActivity.class);
        intent.putExtra("crossZone", crossZone);
        intent.putExtra("publicKey",publicKey);
        return intent;
    }

    /**
     * Finishes without posting anything on the bus, unlike the Up button, which posts a card with
     * action -1 first.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @OnClick(R.id.btnScanCard)
    public void onScanCardClick() {
        // Asks card.io for the number only: expiry, CVV and postal code are not required, and
        // manual entry stays allowed.
        Intent scanIntent = new Intent(this, CardIOActivity.class);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, false);
        startActivityForResult(scanIntent, SCAN_CARD);
    }

    @Subscribe
    public void onZipCodeResponse(final ZipCodeResponse response) {
        // Updates both the container's visibility and the flag that onSubmitClick checks before
        // requiring address, city, postal code and country.
        showZipCode = response.isShowZip();
        mContainZipCode.setVisibility(showZipCode ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionDone:
                // A null data3ds reaches JSONObject.put, which drops a key whose value is null. A
                // plain Done submit therefore sends no data3ds field at all.
                onSubmitClick(null);
                return true;
            case android.R.id.home:
                // A placeholder card with action -1 is posted on the bus before finishing; no card
                // data is set on it.
                com.mivitra.taxi.client.core.model.user.CreditCard cardEvent = new com.mivitra.taxi.client.core.model.user.CreditCard();
                cardEvent.setAction(-1);
                bus.post(cardEvent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scanned number is copied; results without a scan extra are ignored.
        if (requestCode == SCAN_CARD && data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
            mCardEt.setText(scanResult.cardNumber);
        }
    }

    private void setupCardFieldListeners() {
        String gateway = "Braintree";
        PaymentMethod pay = SqlPersistentStore.getInstance(this).getPaymentMethods("credit");
        if (pay != null) {
            gateway = pay.getGateway();
        }
        // This activity is passed as both the full-text listener and the card-type listener, along
        // with the gateway name, which falls back to the same default as onCreate.
        mCardEt.setFullTextListener(this, this, gateway);
        mMonthYearEt.setFullTextListener(this);
        mCvvEt.setFullTextListener(this); }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("crossZone", crossZone);
        outState.putString("publicKey", publicKey);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCardTypeChanged(CardType cardType) {
        // Keeps the CVV field in step with each new card type the card field detects.
        mCvvEt.setCardType(cardType); }

    @Override
    public void onFullTextChange(int index) {
        // Moves focus forward as each field reports. Index 0 also shows llForUnion only for the
        // UNION_PAY type and hides it otherwise. Index 1 moves to CVV. Any other index moves to
        // the address field only while address fields are shown.
        if (index == 0) {
            if (mCardEt.getCardType() == CardType.UNION_PAY) {
                llForUnion.setVisibility(View.VISIBLE);
            } else {
                llForUnion.setVisibility(View.GONE);
            }
            mMonthYearEt.requestFocus();

        } else if (index == 1) {
            mCvvEt.requestFocus();

        } else {
            if(showZipCode) {
                mAddressEt.requestFocus(); } }
    }

    private void showSmsVerifyDialog() {
        AlertDialog.Builder builder = Messages.getBuilder(this);
        final View otpDialog = getLayoutInflater().inflate(R.layout.sms_verify_dialog, null, false);
        final EditText edtSMSCode = otpDialog.findViewById(R.id.edtSMSCode);
        // Both buttons get null listeners here, and the positive one is rewired in onShow. A
        // builder listener would close the dialog on every tap, whereas this one keeps it open
        // while the code is checked.
        builder.setView(otpDialog)
                .setPositiveButton(getString(R.string.action_done), null)
                .setNegativeButton(getString(R.string.cancel), null);
        smsDialog = builder.create();
        smsDialog.setOnShowListener(dialog -> {
            Button button = smsDialog.getButton(Dialog.BUTTON_POSITIVE);
            button.setOnClickListener(view -> {
                // Each tap resubmits with the trimmed code as data3ds, clears the field, and
                // blocks the button until reenableSubmitRunnable runs 20 seconds later.
                CardEditActivity.this.onSubmitClick(edtSMSCode.getText().toString().trim());

                edtSMSCode.setText("");
                button.setClickable(false);
                handler3.postDelayed(reenableSubmitRunnable, 20000);
            });
        });
        smsDialog.show();
    }

    /**
     * Shared submit path. The Done action passes null, the SMS dialog passes the typed code, the
     * 3-D Secure dialog passes its result, and onCreate passes an empty string. Every field is
     * read before the gateway check, even on the early-return path.
     */
    public void onSubmitClick(String data3ds) {
        String holderName = mHolderEt.getText().toString();
        String expDate = mMonthYearEt.getExpDateYear();
        String cvv = mCvvEt.getText().toString();
        String address = mAddressEt.getText().toString();
        String city = mCityEt.getText().toString();
        String state = mStateEt.getText().toString();
        String postal = mZipEt.getText().toString();
        String cardNumber = mCardEt.getCardNumber();
        String country = mCountrySpin.getText().toString();
        String creditCode = edtCreditCode.getText().toString().trim();
        PaymentMethod pay = SqlPersistentStore.getInstance(this).getPaymentMethods("credit");
        String gateway = pay != null ? pay.getGateway() : "Braintree";
        // For this gateway the card-number and CVV isValid checks are skipped, but empty values
        // are still rejected.
        boolean isPayfort = gateway.equalsIgnoreCase("Payfort");
        // This gateway skips all field validation and sends only data3ds through sendCardToken. A
        // null data3ds leaves the JSON object empty.
        if ("Expresspay".equalsIgnoreCase(gateway)) {
            Messages.showProgress(this);
            try {
                JSONObject data = new JSONObject();
                data.put("data3ds", data3ds);

                sendCardToken(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        // Validate all fields of card info
        if (TextUtils.isEmpty(holderName)) {
            Messages.showToast(this, R.string.error_input_cardholder, false);
            mHolderEt.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(cardNumber)) {
            Messages.showToast(this, R.string.error_input_card_number, false);
            mCardEt.requestFocus();
            return;
        } else if (!(isPayfort) && !mCardEt.isValid()) {
            Messages.showToast(this, R.string.error_card_number_invalid, false);
            mCardEt.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(mMonthYearEt.getText())) {
            Messages.showToast(this, R.string.error_input_exp_date, false);
            mMonthYearEt.requestFocus();
            return;
        } else if (!mMonthYearEt.isValid()) {
            Messages.showToast(this, R.string.error_exp_date_invalid_format, true);
            mMonthYearEt.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(cvv)) {
            Messages.showToast(this, R.string.error_input_security_code, false);
            mCvvEt.requestFocus();
            return;
        } else if (!(isPayfort) && !mCvvEt.isValid()) {
            Messages.showToast(this, R.string.cvv_invalid, false);
            mCvvEt.requestFocus();
            return;
        }
        // Address, city, postal code and country are required only while showZipCode is true;
        // state is never required.
        if (showZipCode) {
            if (TextUtils.isEmpty(address)) {
                Messages.showToast(this, R.string.error_input_address, false);
                mAddressEt.requestFocus();
                return;
            } else if (TextUtils.isEmpty(city)) {
                Messages.showToast(this, R.string.error_input_city, false);
                mCityEt.requestFocus();
                return;
            } else if (TextUtils.isEmpty(postal)) {
                Messages.showToast(this, R.string.postal_code_input_error, false);
                mZipEt.requestFocus();
                return;
            } else if (TextUtils.isEmpty(country)) {
                Messages.showToast(this, R.string.error_input_country, false);
                mCountrySpin.requestFocus();
                return;
            }
        }

        // The credit code is required only for the UNION_PAY type; for other types an entered code
        // is read but never sent.
        if (TextUtils.isEmpty(creditCode)) {
            if (mCardEt.getCardType() == CardType.UNION_PAY) {
                Messages.showToast(this, R.string.null_credit_code, false);
                edtCreditCode.requestFocus();
                return;
            }
        }
        // Final because the Stripe callback adds the token to this same object later, after
        // onSubmitClick has returned.
        final JSONObject cardInfo = ServiceUtils.getJSONEdtCard(cardNumber, expDate, holderName,
                postal, cvv, gateway, address, city, state, country);
        try {
            cardInfo.put("isCrossZone", crossZone);
            cardInfo.put("data3ds", data3ds);
            if (mCardEt.getCardType() == CardType.UNION_PAY) {
                // The spinner position indexes creditTypes, so a changed spinner list must change
                // this array too.
                cardInfo.put("creditType", creditTypes[spnCreditType.getSelectedItemPosition()]);
                cardInfo.put("creditCode", creditCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With Stripe the card is tokenized on the device using publicKey. cardInfo goes to the
        // server only from onSuccess, with the serialized token added.
        if (gateway.equalsIgnoreCase("Stripe")) {
            try {
                if (TextUtils.isEmpty(publicKey)) {
                    Messages.showToast(this, R.string.error_415, false);
                    return;
                }
                Messages.showProgress(this);
                // getExpDate's first two entries go to the Card builder's month and year
                // parameters in that order.
                int[] str = mMonthYearEt.getExpDate();
                Card.Builder builder = new Card.Builder(cardNumber, str[0], str[1], cvv).name(holderName);
                // Billing address details go to Stripe only while address fields are shown,
                // matching the validation above.
                if (showZipCode) {
                    builder.addressZip(postal)
                            .addressLine1(address)
                            .addressCity(city)
                            .addressState(state)
                            .addressCountry(country);
                }
                Card card = builder.build();

                Stripe stripe = new Stripe(this, publicKey);
                stripe.createToken(card, new TokenCallback() {
                    @Override
                    public void onError(Exception error) {
                        Messages.showMessage(CardEditActivity.this, error.getLocalizedMessage());
                    }

                    @Override
                    public void onSuccess(Token token) {
                        try {
                            String tokenJson = new Gson().toJson(token);
                            cardInfo.put("token", tokenJson);
                            sendCardToken(cardInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                // Any exception while building the card or starting the token request closes the
                // progress indicator, and nothing is sent.
                Messages.closeMessage();
            }
        } else {
            Messages.showProgress(this);
            sendCardToken(cardInfo);
        }
    }

    /**
     * An empty or null localToken creates a card. Otherwise the token is added to the JSON and an
     * update request goes out instead.
     */
    private void sendCardToken(JSONObject cardInfo) {
        try {
            if (TextUtils.isEmpty(localToken)) {
                callSocket(new RequestEvent(cardInfo, "createCreditToken"));
            } else {
                cardInfo.put("localToken", localToken);
                callSocket(new RequestEvent(cardInfo, "updateCreditToken"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setDefaultCard(com.mivitra.taxi.client.core.model.user.CreditCard cardEvent) {
        // Cards without an id are skipped. Otherwise a setCardDefault request with mode 2 is sent
        // carrying only the card id.
        if (!TextUtils.isEmpty(cardEvent.getId())) {
            JSONObject cardId = new JSONObject();
            try {
                cardId.put("cardId", cardEvent.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestEvent request = new RequestEvent(cardId, "setCardDefault");
            request.setMode(2);
            callSocket(request);
        }
    }

    private void show3dsDialog(final String url) {
        // The dialog is built on the UI thread. Its callback casts its data to String and feeds it
        // back into onSubmitClick as data3ds.
        runOnUiThread(() -> {
            cardDialog = new CardDialog(CardEditActivity.this, url, data -> onSubmitClick((String) data));
            cardDialog.show();
        });
    }

    private void dismissSmsDialog() {
        // Does nothing when no SMS dialog exists or it is not showing, so the failure codes below
        // can call it either way.
        if (smsDialog != null && smsDialog.isShowing()) {
            smsDialog.cancel();
        }
    }

    @Subscribe
    public void onAddCardResponse(AddCardResponse event) {
        // Closes the progress indicator for every return code, including the ones that open the
        // SMS or 3-D Secure step.
        Messages.closeMessage();
        int returnCode = event.getReturnCode();
        switch (returnCode) {
            case 421:
                //card invalid
                Messages.showToast(this, R.string.error_card_number_invalid, false);
                break;
            case 422:
                //exp date invalid
                Messages.showToast(this, R.string.error_exp_date_invalid_format, true);
                break;
            case 429:
                //postal code invalid
                Messages.showToast(this, R.string.error_postal_code_invalid, false);
                break;
            case 430:
                //AVS not match
                Messages.showToast(this, R.string.AVS_not_match, false);
                break;
            case 431:
                //AVS not verified
                Messages.showToast(this, R.string.AVS_not_verified, false);
                break;
            case 432:
                //cvv invalid
                Messages.showToast(this, R.string.cvv_invalid, false);
                break;
            case 433:
                //cvv not match
                Messages.showToast(this, R.string.cvv_not_match, false);
                break;
            case 434:
                //cvv not verified
                Messages.showToast(this, R.string.cvv_not_veri, false);
                break;
            case 435:
                //cvv not participate
                Messages.showToast(this, R.string.cvv_not_participate, false);
                break;
            case 436:
                Messages.showMessage(this, R.string.card_error_436);
                break;
            case 437:
                //error in processing
                Messages.showToast(this, R.string.error_process, false);
                break;
            case 448:
                Messages.showMessage(this, R.string.card_error_448);
                break;
            case 452:
                Messages.showMessage(this, R.string.card_error_452);
                break;
            case 555:
                Messages.showToast(this, R.string.card_error_555, false);
                break;
            case 457:
                // Opens a new SMS dialog each time this code arrives and replaces the stored
                // reference, so later dismissals act on the newest dialog.
                showSmsVerifyDialog();
                break;
            case 458:
                Messages.showToast(this, R.string.author_failed, true);
                dismissSmsDialog();
                break;
            case 459:
                Messages.showToast(this, R.string.bank_unsupport, true);
                dismissSmsDialog();
                break;
            case 464:
                Messages.showToast(this, R.string.bank_unsupport_code, true);
                dismissSmsDialog();
                break;
            case 461:
                Messages.showToast(this, R.string.card_unsupport, true);
                dismissSmsDialog();
                break;
            case 462:
                Messages.showToast(this, R.string.card_name_invalid, true);
                dismissSmsDialog();
                break;
            case 463:
                // The dialog is left open here, so the user can enter another code once the button
                // is re-enabled.
                Messages.showToast(this, R.string.sms_code_wrong, true);
                break;
            case 466:
                Messages.showToast(this, R.string.cancel_pay_express, false);
                // The screen finishes without posting a card on the bus.
                finish();
                break;
            case 200:
                JsonObject response = event.getResponse();
                // A 3-D Secure URL means nothing is saved yet. The dialog's result comes back
                // through onSubmitClick, and a later reply carries the final outcome.
                if (response.has("3ds_url")) {
                    String threeDsUrl = response.get("3ds_url").getAsString();
                    show3dsDialog(threeDsUrl);
                } else {
                    Gson gson = new Gson();
                    com.mivitra.taxi.client.core.model.user.CreditCard partnerCard = gson.fromJson(response.toString(), com.mivitra.taxi.client.core.model.user.CreditCard.class);
                    // Edit path: the stored card is updated and marked action 1. Add path:
                    // crossZone is set and the card is stored, and addCreditCard's result becomes
                    // its default flag. A default card gets action 3 and a setCardDefault request;
                    // otherwise it keeps action 0.
                    if (localToken != null) {
                        SqlPersistentStore.getInstance(this).editCreditCard(partnerCard);
                        partnerCard.setAction(1);
                    } else {
                        partnerCard.setCrossZone(crossZone);
                        boolean defaultCard = SqlPersistentStore.getInstance(this).addCreditCard(partnerCard);
                        partnerCard.setDefault(defaultCard);
                        partnerCard.setAction(0);
                        if (defaultCard) {
                            partnerCard.setAction(3);
                            setDefaultCard(partnerCard);
                        }
                    }

                    // Posted only after the local store is updated. Any open SMS or 3-D Secure
                    // dialog is then closed before the screen finishes.
                    bus.post(partnerCard);

                    dismissSmsDialog();
                    if (cardDialog != null) {
                        cardDialog.cancel();
                    }
                    finish();
                }
                break;
            default:
                // Any code not listed above gets its message from ErrorCode's lookup.
                Messages.showToast(this, ErrorCode.getErrorAddCard(returnCode), true);
                break;
        }
    }
}
