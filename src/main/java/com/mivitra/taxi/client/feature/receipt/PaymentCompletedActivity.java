/*
 * Shows the receipt of a finished trip, lets the passenger rate the driver, and returns to the
 * main screen. onCreate picks the receipt: by book id from the intent or saved state, otherwise
 * the top stored one. It then fills the summary and detail views, or leaves at once when no
 * receipt is found. onDoneClick sends the rating when one is still due, deletes the stored receipt
 * and relaunches this screen. The bookId, receipt and selectedLikeId fields are shared between
 * these handlers.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.trip.event.ResetRequestEvent;
import com.mivitra.taxi.library.util.Log;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * The ActionBar comes from injection and the views from the binding class, so both must be set
 * before onCreate's body reads them.
 */
public class PaymentCompletedActivity extends PsgActivity {

    public static final String RECEIPT_BOOK_ID = "bookId";

    @Inject
    public ActionBar actionBar;

    @BindView(R.id.tvPaymentMethod)
    public TextView tvPaymentMethod;

    @BindView(R.id.tvTotalPaid)
    public TextView tvTotal;

    @BindView(R.id.tvFareDetail)
    public TextView tvFareDetail;

    @BindView(R.id.edtComment)
    public EditText edtComment;

    @BindView(R.id.rgLike)
    public RadioGroup mRadioGroup;

    @BindView(R.id.tvPaidDetailCompleted)
    public TextView tvPaidDetailCompleted;

    @BindView(R.id.llRateDriver)
    public LinearLayout llRateDriver;

    @BindView(R.id.llPaidDetail)
    public LinearLayout llPaidDetail;

    @BindView(R.id.tvSubtotalAmount)
    public TextView tvSubtotalAmount;

    @BindView(R.id.tvTechFeeAmount)
    public TextView tvTechFeeAmount;

    @BindView(R.id.tvTaxAmount)
    public TextView tvTaxAmount;

    @BindView(R.id.tvTipAmount)
    public TextView tvTipAmount;

    @BindView(R.id.tvPromoAmount)
    public TextView tvPromoAmount;

    @BindView(R.id.tvTotal)
    public TextView tvTotalAmount;

    @BindView(R.id.tvBookingFee)
    public TextView tvBookingFee;

    /**
     * Loaded in onCreate and never null after it returns normally, because a null receipt makes
     * the screen finish early.
     */
    public Receipt receipt;
    /**
     * After onCreate this always matches receipt's own book id, even when the receipt was chosen
     * as the top stored one.
     */
    public String bookId;


    @Override
    public int getLayoutResId() {
        return R.layout.payment_completed_activity;
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes every activity above an existing QUpMainActivity, so leaving
     * this screen never stacks a second main screen.
     */
    private void goToMainAndFinish() {
        FragmentEvent event = new FragmentEvent(2);
        Intent qupMainActivity = new Intent(PaymentCompletedActivity.this, QUpMainActivity.class);
        qupMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        qupMainActivity.putExtra("event", event);
        startActivity(qupMainActivity);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startServiceIfNeeded();
        // Only a fresh launch reads the intent, so a ResetRequestEvent from a notification is
        // posted once and not again on recreation.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            bookId = intent.getStringExtra(RECEIPT_BOOK_ID);
            if(intent.getBooleanExtra("is_from_notification", false)) {
                bus.post(new ResetRequestEvent(bookId));
            }
        } else {
            // On recreation the id saved by onSaveInstanceState is used, so the same receipt is
            // reloaded rather than whichever one is on top.
            bookId = savedInstanceState.getString(RECEIPT_BOOK_ID);
        }

        if(!TextUtils.isEmpty(bookId)) {
            receipt = SqlPersistentStore.getInstance(this).getReceipt(bookId);
        }
        else {
            receipt = SqlPersistentStore.getInstance(this).getReceiptOnTop();
        }

        // With no stored receipt there is nothing to show, and return skips all the view setup
        // below, which would otherwise dereference null.
        if(receipt==null) {
            goToMainAndFinish();
            return;
        }
        else {
            // Syncs the field when the top receipt was used, so later rating, deletion and
            // notification calls target that receipt.
            bookId = receipt.getBookId();
        }

        actionBar.setTitle(getString(R.string.completed_header));
        actionBar.setDisplayHomeAsUpEnabled(false);

        tvTotal.setText(NumberUtils.roundNumber(receipt.getCurrencyISO(), receipt.getTotal()));

        // The rating section is hidden when the receipt is already rated, which matches
        // onDoneClick skipping the rating request in that case.
        findById(R.id.llRatingDetail).setVisibility(receipt.isRating() ? View.GONE : View.VISIBLE);

        // Matches exact, case-sensitive labels; several labels share one message, and any unlisted
        // value falls to the generic card text.
        switch (receipt.getPaidBy()) {
            case "Cash":
                tvPaymentMethod.setText(R.string.you_get_paid_by_cash);
                break;
            case "Fleet card":
            case "External card":
            case "B2BTerminal":
                tvPaymentMethod.setText(R.string.you_get_paid_by_fleetcard);
                break;
            case "Direct billing":
                tvPaymentMethod.setText(R.string.you_get_paid_by_direct_billing);
                break;
            case "Corporate card":
                tvPaymentMethod.setText(R.string.you_get_paid_by_corporate_card);
                break;
            case "mDispatcher card":
                tvPaymentMethod.setText(R.string.you_get_paid_by_dispatcher_card);
                break;
            case "Personal card":
            case "Credit":
                tvPaymentMethod.setText(R.string.you_get_paid_by_personal_card);
                break;
            case "Prepaid":
            case "Corporate prepaid":
                tvPaymentMethod.setText(R.string.you_get_paid_by_pre_paid);
                break;
            case "QR Code":
                tvPaymentMethod.setText(R.string.you_get_paid_by_qr_code);
                break;
            case "RenreRen":
                tvPaymentMethod.setText(R.string.you_get_paid_by_air_pay);
                break;

            default:
                tvPaymentMethod.setText(String.format(getString(R.string.you_get_paid_by), getString(R.string.text_card)));
                break;

        }


        // The tip setting here comes from the store, while showReceiptDetails uses the receipt's
        // own tip flag, so the two can differ.
        if (SqlPersistentStore.getInstance(this).isTipActive()) {
            tvFareDetail.setText(String.format(getString(R.string.fare_detail),
                    NumberUtils.roundNumber(receipt.getCurrencyISO(), receipt.getSubTotal()),
                    NumberUtils.roundNumber(receipt.getCurrencyISO(), receipt.getTip()),
                    NumberUtils.roundNumber(receipt.getCurrencyISO(), receipt.getPromoAmount())
            ));
        } else {
            tvFareDetail.setText(String.format(getString(R.string.fare_detail_no_tip),
                    NumberUtils.roundNumber(receipt.getCurrencyISO(), receipt.getSubTotal()),
                    NumberUtils.roundNumber(receipt.getCurrencyISO(), receipt.getPromoAmount())
            ));
        }

        // The choice is kept only in selectedLikeId, and onDoneClick reads it from there rather
        // than querying the group.
        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> selectedLikeId = checkedId);

        showReceiptDetails(receipt);
        setupAds();
    }

    @OnClick(R.id.btnNoThanksPayment)
    public void onDoneClick() {
        // Receipts that are already rated skip validation and sending, and go straight to
        // deletion.
        if (!receipt.isRating()) {
            // a dislike must come with a comment
            if (selectedLikeId == R.id.rbDislike && TextUtils.isEmpty(edtComment.getText())) {
                Messages.showToast(PaymentCompletedActivity.this, R.string.error_input_feed_back, true);
                return;
            }

            // Any selection other than rbLike is sent as a dislike.
            JSONObject like = ServiceUtils.getJSONLike(bookId, selectedLikeId == R.id.rbLike, edtComment.getText().toString());
            callSocket(new RequestEvent(like, "rating"));
        }

        // Deletion happens whether or not a rating was sent, so the receipt is not offered again.
        SqlPersistentStore.getInstance(this).deleteReceipt(bookId);
        // Analytics failures are caught and printed, so they cannot stop the navigation that
        // follows.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", "examplecab_p");
            bundle.putString("item_name", "examplecab");
            bundle.putString("group_id", "android");
            bundle.putString("content_type", "Android - Complete ride");
            mFirebaseAnalytics.logEvent("select_content", bundle);
            AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.00", true);
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            logger.logEvent("Android - Complete ride");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the relaunch carries no book id, onCreate falls back to the next top stored receipt,
        // or to the main screen when none remains.
        startActivityClearTop(PaymentCompletedActivity.class);
    }

    @OnClick(R.id.imvShowDetail)
    public void onShowClick() {
        llRateDriver.setVisibility(View.GONE);
        llPaidDetail.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btn_close)
    public void onCloseClick() {
        llRateDriver.setVisibility(View.VISIBLE);
        llPaidDetail.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The notification id is the book id parsed as an int; a non-numeric or null id throws
        // inside the try, and the cancel is just skipped.
        try {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel("direct_tag", Integer.parseInt(bookId));
            Log.d(logTag + " notification cancel", bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goToMainAndFinish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        goToMainAndFinish();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the id that onCreate restores on recreation; selectedLikeId is not saved here.
        savedInstanceState.putString(RECEIPT_BOOK_ID, bookId);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Starts as rbLike, so pressing done without touching the group sends a like.
     */
    public int selectedLikeId = R.id.rbLike;

    /**
     * Fills the detail panel in the receipt's currency and hides the tax, tip and tech-fee rows
     * whose flags are off.
     */
    private void showReceiptDetails(Receipt receipt) {
        String isoCurrency = receipt.getCurrencyISO();

        tvSubtotalAmount.setText(NumberUtils.roundNumber(isoCurrency, receipt.getSubTotal()));
        tvPromoAmount.setText(NumberUtils.roundNumber(isoCurrency, receipt.getPromoAmount()));
        tvTotalAmount.setText(NumberUtils.roundNumber(isoCurrency, receipt.getTotal()));

        if (receipt.isTaxActive()) {
            tvTaxAmount.setText(NumberUtils.roundNumber(isoCurrency, receipt.getTax()));
        } else {
            findById(R.id.rlTax).setVisibility(View.GONE);
        }

        if (receipt.isTipActive()) {
            tvTipAmount.setText(NumberUtils.roundNumber(isoCurrency, receipt.getTip()));
        } else {
            findById(R.id.rlTip).setVisibility(View.GONE);
        }

        if (receipt.isTechFeeActive()) {
            tvTechFeeAmount.setText(NumberUtils.roundNumber(isoCurrency, receipt.getTechFee()));
        } else {
            findById(R.id.rlTechfee).setVisibility(View.GONE);
        }

        // The row is hidden only when the fee is inactive and the booking came from neither
        // Partner nor mDispatcher, ignoring case. For example, an inactive fee with bookFrom
        // "partner" still shows the partner commission.
        if (!receipt.isBookingFeeActive() && !"Partner".equalsIgnoreCase(receipt.getBookFrom()) && !"mDispatcher".equalsIgnoreCase(receipt.getBookFrom())) {
            findById(R.id.rlBookingFee).setVisibility(View.GONE);
        } else {
            tvBookingFee.setText(NumberUtils.roundNumber(isoCurrency, receipt.getPartnerCommission()));
        }

        // show the charged amount when it was paid in another currency
        if (!isoCurrency.equals(receipt.getCurrencyISOCharged())) {
            // Formats the charged total in the charged currency, not the receipt currency used
            // everywhere else on this screen.
            String total = NumberUtils.roundNumber(receipt.getCurrencyISOCharged(), receipt.getTotalCharged());
            tvPaidDetailCompleted.setText(Html.fromHtml(String.format(getString(R.string.paid_cross_zone),
                    "#000000", receipt.getCurrencyISOCharged(), "#000000", total)));
        } else {
            tvPaidDetailCompleted.setVisibility(View.GONE);
        }

    }

}
