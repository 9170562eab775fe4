/*
 * Shows one trip receipt, passed in the intent under "receipt". onCreate reads it, posts bus
 * events for its book id and fills the layout through bindReceipt. Taps either toggle the
 * scrollable section or open a fee breakdown dialog built from the same receipt. The email menu
 * item opens a dialog that sends a "sendMailApp" socket request. The reply comes back through the
 * bus to onSendMailResponse, which reads the address the dialog stored in the email field.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.model.response.SendEmailResponse;
import com.mivitra.taxi.client.core.util.AnimationUtils;
import com.mivitra.taxi.client.core.util.EmailValidator;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.trip.event.FinishEvent;
import com.mivitra.taxi.client.feature.trip.event.ResetRequestEvent;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import org.json.JSONObject;

public class ReceiptDetailActivity extends PsgActivity {

    @Inject
    public ActionBar actionBar;

    @BindView(R.id.ivScrollReceipt)
    public ImageView ivScrollReceipt;
    @BindView(R.id.tvPaidDetail)
    public TextView tvPaidDetail;

    /**
     * Set in onCreate and read without null checks by the click handlers, bindReceipt and
     * onResume.
     */
    public Receipt receipt;
    /**
     * Passed to AnimationUtils.scrollView as the current state and flipped after every tap, so
     * taps alternate starting from false.
     */
    public boolean scrollExpanded = false;

    @Override
    public int getLayoutResId() {
        return R.layout.receipt_detail_activity;
    }

    @Override
    public void onBackPressed() {
        // getCallingActivity is null unless the screen was started for a result, for example from
        // a notification; then QUpMainActivity is started with clear-top so leaving the receipt
        // lands on the main screen.
        if (getCallingActivity() == null )
        {
            startActivityClearTop(QUpMainActivity.class);
        }
        finish();
    }

    /**
     * Expands or collapses the scrollable part of the receipt
     */
    @OnClick({R.id.ivScrollReceipt, R.id.llContainScr})
    public void onScroll()
    {
        AnimationUtils.scrollView(findViewById(R.id.llScrollReceipt),
                findViewById(R.id.llContainScr), ivScrollReceipt, scrollExpanded);
        // The icon is chosen from the value before the flip below: true gives up_scr, false gives
        // down_scr.
        if( scrollExpanded )
            ivScrollReceipt.setBackgroundResource(R.drawable.up_scr);
        else
            ivScrollReceipt.setBackgroundResource(R.drawable.down_scr);

        scrollExpanded  = !scrollExpanded;
    }

    @OnClick(R.id.llStatusRD)
    public void onStatusClick()
    {

    }

    /**
     * Holds the last address typed in the send dialog; onSendMailResponse formats it into the
     * success toast, so it must be set before the request goes out.
     */
    public String email;
    private void showSendReceiptDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View dialog = inflater.inflate(R.layout.dialog_send_email, null, false);
        final EditText edtEmailTo = (EditText) dialog.findViewById(R.id.edtEmailTo);

        // A saved address prefills the field with the cursor at its end; an empty one leaves the
        // field blank.
        final SqlPersistentStore mStore = SqlPersistentStore.getInstance(this);
        String savedEmail = mStore.getEmail();
        if (!TextUtils.isEmpty(savedEmail)) {
            edtEmailTo.setText(savedEmail);
            edtEmailTo.setSelection(savedEmail.length());
        }
        // Runs on Send: the progress shows first. A valid address sends the request and leaves the
        // progress open until onSendMailResponse closes it; an invalid one closes it at once and
        // shows a toast.
        Messages.showMessageConfirm(this, dialog, R.string.cancel, R.string.send,
                () -> {
                    Messages.showProgress(ReceiptDetailActivity.this);
                    email = edtEmailTo.getText().toString().trim();

                    if (EmailValidator.validate(email)) {
                        JSONObject object = ServiceUtils.getJSONSendReceipt(email, receipt.getBookId());
                        callSocket(new RequestEvent(object, "sendMailApp"));
                    } else {
                        Messages.closeMessage();
                        Messages.showToast(ReceiptDetailActivity.this, R.string.invalidate_email, false);
                    }
                });
    }

    /**
     * Otto delivers the send-mail reply here. Return code 200 shows send_receipt_ok with the
     * stored email, and any other code shows the error toast; the progress is closed in both
     * cases.
     */
    @Subscribe
    public void onSendMailResponse(SendEmailResponse response)
    {
        Messages.closeMessage();
        if (response.getReturnCode() == 200)
        {
            Messages.showToast(this, String.format(getString(R.string.send_receipt_ok), email), true);
        } else
        {
            Messages.showToast(this, R.string.send_receipt_error, true);
        }
    }

    /**
     * Builds the fare breakdown. Each optional fee row is filled when its flag is active;
     * otherwise the row and the divider view paired with it are both hidden.
     */
    @OnClick(R.id.llSubtotal)
    public void onSubTotalClick()
    {
        AlertDialog.Builder builder = Messages.getBuilder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.receipt_detail_dialog, null, false);

        builder.setView(view);

        // Despite its name this holds getCurrencyISO, which goes with each amount to
        // NumberUtils.roundNumber.
        String currencySymbol = receipt.getCurrencyISO();

        // Only the value 1 shows the minimum-fare note; any other value hides it.
        if (receipt.getIsMinimum() == 1)
        {
            view.findViewById(R.id.tvMinimumDialog).setVisibility(View.VISIBLE);
        } else
        {
            view.findViewById(R.id.tvMinimumDialog).setVisibility(View.GONE);
        }

        ((TextView)view.findViewById(R.id.tvBasicFare)).setText(NumberUtils.roundNumber(currencySymbol, receipt.getFare()));
        ((TextView)view.findViewById(R.id.tvSubTotal)).setText(NumberUtils.roundNumber(currencySymbol, receipt.getSubTotal()));

        if (receipt.isAirportActive()) {
            ((TextView)view.findViewById(R.id.tvAirportSurchg)).setText(
                    NumberUtils.roundNumber(currencySymbol, receipt.getAirportSurcharge()));
        } else {
            view.findViewById(R.id.llAirportSurcharge).setVisibility(View.GONE);
            view.findViewById(R.id.vv2).setVisibility(View.GONE);
        }

        if (receipt.isHeavyTrafficActive()) {
            ((TextView)view.findViewById(R.id.tvSurchg)).setText(NumberUtils.roundNumber(currencySymbol, receipt.getHeavyTraffic()));
        } else {
            view.findViewById(R.id.llSurcharge).setVisibility(View.GONE);
            view.findViewById(R.id.vv4).setVisibility(View.GONE);
        }

        if (receipt.isOtherFeeActive()) {
            ((TextView)view.findViewById(R.id.tvOtherFee)).setText(NumberUtils.roundNumber(currencySymbol, receipt.getOtherFees()));
        } else {
            view.findViewById(R.id.llOthersFee).setVisibility(View.GONE);
            view.findViewById(R.id.vv5).setVisibility(View.GONE);
        }

        if (receipt.isRushHourActive()) {
            ((TextView)view.findViewById(R.id.tvRushHour)).setText(NumberUtils.roundNumber(currencySymbol, receipt.getRushHour()));
        } else {
            view.findViewById(R.id.llRushHour).setVisibility(View.GONE);
            view.findViewById(R.id.vv3).setVisibility(View.GONE);
        }

        if (receipt.isMeetDriverActive()) {
            ((TextView)view.findViewById(R.id.tvMeetDriverFee)).setText(NumberUtils.roundNumber(currencySymbol, receipt.getMeetDriverFee()));
        } else {
            view.findViewById(R.id.llMeetDriver).setVisibility(View.GONE);
            view.findViewById(R.id.vv7).setVisibility(View.GONE);
        }

        if (receipt.isTollFeeActive()) {
            ((TextView)view.findViewById(R.id.tvTollFEe)).setText(NumberUtils.roundNumber(currencySymbol, receipt.getTollFee()));
        } else {
            view.findViewById(R.id.llTollFee).setVisibility(View.GONE);
            view.findViewById(R.id.vv8).setVisibility(View.GONE);
        }

        builder.setNegativeButton(getString(R.string.close), (di, i) -> di.dismiss());
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the receipt is read, so it happens even when the screen closes at once for
        // lack of a receipt.
        startServiceIfNeeded();

        receipt = (Receipt) getIntent().getSerializableExtra("receipt");

        // Only a notification launch with a receipt posts ResetRequestEvent for that book id.
        if (receipt != null && getIntent().getBooleanExtra("is_from_notification", false)) {
            bus.post(new ResetRequestEvent(receipt.getBookId()));
        }

        // A missing receipt leaves through onBackPressed, which finishes the screen. The return
        // keeps the lines below from dereferencing null.
        if (receipt == null) {
            onBackPressed();
            return;
        }

        // For book id "1234" the title is the bookId string followed by ":1234".
        actionBar.setTitle(getString(R.string.bookId) + ":" + receipt.getBookId());
        bindReceipt(receipt);
        // FinishEvent is posted only after the views are bound, and only for a non-null receipt.
        bus.post(new FinishEvent(receipt.getBookId()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.email_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up behaves like back when nothing started this screen for a result, so it opens the
            // main screen; otherwise it only finishes. The break falls through to return true.
            case android.R.id.home: {
                if (getCallingActivity() == null)
                    onBackPressed();
                else
                    finish();
                break;
            }
            case R.id.action_email:
                // Sending is handled inside the dialog; selecting the item only opens it.
                showSendReceiptDialog();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is cancelled by tag "direct_tag" with the book id parsed as an int,
            // so "1234" cancels id 1234. A non-numeric id throws NumberFormatException, which is
            // caught with any other exception and only printed.
            notificationManager.cancel("direct_tag", Integer.parseInt(receipt.getBookId()));
            Log.d(logTag + " notification cancel", receipt.getBookId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills the main layout from the receipt. Each optional row is set when its flag is active and
     * hidden otherwise; fare, promotion, total and subtotal are always shown.
     */
    private void bindReceipt(Receipt receipt) {

        String currencySymbol = receipt.getCurrencyISO();

        ((TextView)findById(R.id.tvAddressFromReceiptDetail)).setText(receipt.getPickup());
        ((TextView)findById(R.id.tvAddressToReceiptDetail)).setText(receipt.getDestination());
        ((TextView)findById(R.id.tvDriverID)).setText(receipt.getNameAndPlateNumber());

        ((TextView)findById(R.id.tvStatus)).setText(receipt.getPaidByString());
        ((TextView)findById(R.id.tvFareRC)).setText(NumberUtils.roundNumber(currencySymbol, receipt.getFare()));
        ((TextView)findById(R.id.tvPromotion)).setText(NumberUtils.roundNumber(currencySymbol, receipt.getPromoAmount()));
        ((TextView)findById(R.id.tvTotalRC)).setText(NumberUtils.roundNumber(currencySymbol, receipt.getTotal()));
        ((TextView)findById(R.id.tvSubtotal)).setText(NumberUtils.roundNumber(currencySymbol, receipt.getSubTotal()));


        if (receipt.isTechFeeActive()) {
            ((TextView)findById(R.id.tvTechFee)).setText(NumberUtils.roundNumber(currencySymbol, receipt.getTechFee()));
        } else {
            findById(R.id.rlTF).setVisibility(View.GONE);
        }

        if (receipt.getIsMinimum() == 1)
        {
            findById(R.id.tvMinimum).setVisibility(View.VISIBLE);
        } else
        {
            findById(R.id.tvMinimum).setVisibility(View.GONE);
        }

        // The booking fee row also appears for bookings from "Partner" or "mDispatcher", compared
        // case-insensitively, and shows getPartnerCommission rather than a separate booking fee.
        if (receipt.isBookingFeeActive()
                || "Partner".equalsIgnoreCase(receipt.getBookFrom())
                || "mDispatcher".equalsIgnoreCase(receipt.getBookFrom())) {
            ((TextView)findById(R.id.tvBookingFee)).setText(NumberUtils.roundNumber(currencySymbol, receipt.getPartnerCommission()));
        } else {
            findById(R.id.rlBookingFee).setVisibility(View.GONE);
        }

        if (receipt.isTaxActive()) {
            ((TextView)findById(R.id.tvTax)).setText(NumberUtils.roundNumber(currencySymbol, receipt.getTax()));
        } else {
            findById(R.id.rlTax).setVisibility(View.GONE);
        }

        if (receipt.isTipActive()) {
            ((TextView)findById(R.id.tvTip)).setText(NumberUtils.roundNumber(currencySymbol, receipt.getTip()));
        } else {
            findById(R.id.llTip2).setVisibility(View.GONE);
        }

        // A cross-currency note appears only when the receipt currency is non-empty and differs
        // from the charged currency. Receipt "USD" charged in "EUR" shows the charged total in EUR
        // through the HTML paid_cross_zone string, with "#ffffff" filling both colour slots. An
        // empty receipt currency hides it.
        if (!TextUtils.isEmpty(currencySymbol) && !currencySymbol.equals(receipt.getCurrencyISOCharged())) {
            String sum = NumberUtils.roundNumber(receipt.getCurrencyISOCharged(), receipt.getTotalCharged());
            tvPaidDetail.setText(Html.fromHtml(String.format(getString(R.string.paid_cross_zone),
                    "#ffffff", receipt.getCurrencyISOCharged(), "#ffffff", sum)));
        } else {
            tvPaidDetail.setVisibility(View.GONE);
        }
    }
}
