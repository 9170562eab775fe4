/*
 * Checks the receipt screens of a connected passenger: the paged receipt list, the detail screen
 * with its fare breakdown and email sending, and the screen shown after a paid trip. Twenty-two
 * trips are completed on the server before the tests, which gives the list more than one page.
 * Receipts for the detail and payment screens are built locally by a helper, then passed in an
 * intent or saved to the store. Tests wait on the list, the toasts or the server's recorded
 * requests.
 */
package com.mivitra.taxi.client.feature.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.feature.AccountTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReceiptsTest extends AccountTest {

    /**
     * Runs once for the class, so completed trips B1 to B22 exist before any test signs in.
     */
    @BeforeClass
    public static void completedTrips() throws Exception {
        for (int i = 1; i <= 22; i++) {
            dispatch.push("complete", "{\"bookId\":\"B" + i + "\"}");
        }
    }

    /**
     * Builds a cash receipt in USD with an active heavy-traffic surcharge, where fare, subtotal,
     * total and charged total all equal the given amount. For example, total 12 is written as 12.0
     * in each of those fields.
     */
    static Receipt receipt(String bookId, double total) {
        return new Gson().fromJson("{bookId:'" + bookId + "', paidBy:'Cash', currencyISO:'USD', currencyISOCharged:'USD',"
                + " pickup:'1 Main St', destination:'Airport', fare:" + total + ", subTotal:" + total + ", total:" + total
                + ", totalCharged:" + total + ", heavyTraffic:2, heavyTrafficActive:true}", Receipt.class);
    }

    @Test
    public void listPagesRefreshesAndOpensTheDetail() throws Exception {
        connected();
        ReceiptFragment list = openMenu(4);
        // Twenty of the 22 receipts make up the first page; selecting row 19, the last of them,
        // loads the remaining two.
        waitFor("first page", () -> list.adapter != null && list.adapter.getCount() == 20);
        list.mListViewReceipt.setSelection(19);
        waitFor("next page", () -> list.adapter.getCount() == 22);

        list.swipe_refresh_list.setRefreshing(true);
        // setRefreshing alone does not notify the listener, so the listener is read from the
        // layout's private field and called as a swipe would call it.
        org.robolectric.util.ReflectionHelpers.<android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener>getField(
                list.swipe_refresh_list, "mListener").onRefresh();
        // The refresh empties the list at once, before the first page comes back.
        assertEquals(0, list.adapter.getCount());
        waitFor("reloaded", () -> list.adapter.getCount() == 20);

        list.mListViewReceipt.performItemClick(null, 0, 0);
        Intent detail = nextActivity();
        assertEquals(ReceiptDetailActivity.class.getName(), component(detail));
        ReceiptDetailActivity screen = (ReceiptDetailActivity) host.launch(detail).get();
        Receipt shown = list.adapter.getItem(0);
        assertEquals(shown.getPickup(), ((TextView) screen.findViewById(R.id.tvAddressFromReceiptDetail)).getText().toString());
        // the arrow slides the driver panel up behind the address header, then back
        View panel = screen.findViewById(R.id.llScrollReceipt);
        View header = screen.findViewById(R.id.llContainScr);
        // The driver panel starts out extending below the header. One tap on the arrow lifts its
        // bottom to the header's bottom, and a second tap returns it to its full measured height.
        assertTrue(panel.getBottom() > header.getBottom());
        click(screen.findViewById(R.id.ivScrollReceipt));
        host.run(500);
        assertEquals(header.getBottom(), panel.getBottom());
        click(screen.findViewById(R.id.ivScrollReceipt));
        host.run(500);
        assertEquals(panel.getMeasuredHeight(), panel.getBottom());

        click(screen.findViewById(R.id.llSubtotal));
        View breakdown = dialog().findViewById(R.id.tvBasicFare);
        assertNotNull(breakdown);
        // A receipt from the list shows no surcharge row, unlike the locally built receipt in the
        // next test, whose active heavy traffic makes that row visible.
        assertEquals(View.GONE, dialog().findViewById(R.id.llSurcharge).getVisibility());
    }

    @Test
    public void detailSendsTheReceiptOnlyToAValidAddress() throws Exception {
        connected();
        ReceiptDetailActivity screen = host.launch(ReceiptDetailActivity.class,
                new Intent(host.app, ReceiptDetailActivity.class).putExtra("receipt", receipt("B3", 12))).get();
        click(screen.findViewById(R.id.llSubtotal));
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.llSurcharge).getVisibility());
        // Closes the breakdown dialog so that the email dialog becomes the latest one.
        press(android.content.DialogInterface.BUTTON_NEGATIVE);

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_email));
        ((EditText) dialog().findViewById(R.id.edtEmailTo)).setText("not an address");
        // An invalid address is refused with a toast, and no sendMailApp request reaches the
        // server.
        positive();
        assertEquals(host.app.getString(R.string.invalidate_email), toast());
        assertNull(dispatch.lastRequest("sendMailApp"));
        // the refusal closes the progress shown on Send
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_email));
        ((EditText) dialog().findViewById(R.id.edtEmailTo)).setText(" ann@example.com ");
        // The address had surrounding spaces, and the success toast names the bare address, so it
        // was trimmed before sending.
        positive();
        waitFor("sent", () -> host.app.getString(R.string.send_receipt_ok, "ann@example.com").equals(toast()));
        assertEquals("B3", dispatch.lastRequest("sendMailApp").path("bookId").asText());
    }

    @Test
    public void completedPaymentNeedsACommentToDislikeThenShowsTheNextReceipt() throws Exception {
        connected();
        SqlPersistentStore store = SqlPersistentStore.getInstance(host.app);
        store.addReceipt(receipt("B1", 10));
        store.addReceipt(receipt("B2", 20));
        PaymentCompletedActivity first = host.launch(PaymentCompletedActivity.class,
                new Intent(host.app, PaymentCompletedActivity.class).putExtra("bookId", "B1")).get();
        // A dislike without a comment is refused, and the receipt stays in the store.
        first.mRadioGroup.check(R.id.rbDislike);
        click(first.findViewById(R.id.btnNoThanksPayment));
        assertEquals(host.app.getString(R.string.error_input_feed_back), toast());
        assertNotNull(store.getReceipt("B1"));

        first.edtComment.setText("Late");
        click(first.findViewById(R.id.btnNoThanksPayment));
        // With a comment, the rating is sent with like set to false and the B1 receipt is removed
        // from the store.
        waitFor("rating sent", () -> dispatch.lastRequest("rating") != null);
        assertEquals(false, dispatch.lastRequest("rating").path("like").asBoolean());
        assertNull(store.getReceipt("B1"));
        // The next stored receipt, B2, opens in a new payment screen.
        Intent next = nextActivity();
        assertEquals(PaymentCompletedActivity.class.getName(), component(next));

        PaymentCompletedActivity second = (PaymentCompletedActivity) host.launch(next).get();
        assertEquals("B2", second.bookId);
        // With no receipts left, the payment screen after this one starts the main activity
        // carrying a FragmentEvent, and then finishes.
        click(second.findViewById(R.id.btnNoThanksPayment));
        PaymentCompletedActivity none = (PaymentCompletedActivity) host.launch(nextActivity()).get();
        Intent main = nextActivity();
        assertEquals(QUpMainActivity.class.getName(), component(main));
        assertEquals(2, ((FragmentEvent) main.getSerializableExtra("event")).getAction());
        assertTrue(none.isFinishing());
    }
}
