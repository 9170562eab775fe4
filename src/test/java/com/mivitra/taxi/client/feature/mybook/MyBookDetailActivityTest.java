/*
 * Makes bookings on the server, opens the booking detail activity for one of them and drives it
 * through pushes and clicks. It covers map markers and route, the moving driver marker, the track
 * share link, cancelling with a charge, note and destination edits, the wrong-passenger action,
 * and the status pushes from accept to completion, cancel and no-show. The helpers wait for the
 * booking to be stored before opening the screen, and wait for the map before any check. Dialogs
 * are read as ShadowDialog's latest dialog and closed with confirm(), so each check must run while
 * its dialog is still the latest one.
 */
package com.mivitra.taxi.client.feature.mybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.mapprovider.model.SearchDetailResponse;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxi.library.ui.PulsatorLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * One booking's detail screen against the dispatch stand-in: map, driver, the passenger's actions
 * and the trip pushes that update it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyBookDetailActivityTest extends SignedInRun {

    /**
     * Reassigned by each open() and by the direct launches in the push test, so text() and the
     * other helpers act on the latest screen.
     */
    MyBookDetailActivity activity;

    /** A booking made on the server, optionally taken by its driver, then seen by the app. */
    String booking(boolean accepted) throws Exception {
        String bookId = book("Now");
        // Accept is pushed before connect(), so the first sync already sees the driver.
        if (accepted) dispatch.push("accept", "{\"bookId\":\"" + bookId + "\"}");
        connect();
        waitFor("stored", () -> store.getBook(bookId) != null);
        return bookId;
    }

    void open(String bookId) throws Exception {
        activity = host.launch(MyBookDetailActivity.class,
                new Intent(host.app, MyBookDetailActivity.class).putExtra("book", bookId)).get();
        // Every check waits for mapLoaded first, because markers and routes are drawn on the map.
        waitFor("map", () -> activity.mapLoaded);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Safe to poll before a dialog appears: no dialog, a hidden one or one without a message
        // view all give false.
        return dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null && dialogText().equals(text);
    }

    @Test
    public void acceptedBookingShowsMarkersRouteDriverAndFollowsTheDriver() throws Exception {
        String bookId = booking(true);
        open(bookId);
        assertTrue(activity.getString(R.string.status_confirm).equalsIgnoreCase(activity.getTitle().toString()));
        // Both the driver marker and at least one route polyline must exist before any positions
        // are read.
        waitFor("driver and route", () -> activity.driverMarker != null && activity.polylines != null && !activity.polylines.isEmpty());
        assertEquals(37.788, activity.locationMarker.getLat(), 1e-6);
        assertEquals(-122.4075, activity.locationMarker.getLon(), 1e-6);
        // The driver marker's title carries the ETA as a number followed by min or mins, for
        // example "1 min" or "12 mins".
        waitFor("eta", () -> ((Marker) activity.driverMarker.getObject()).getTitle() != null && ((Marker) activity.driverMarker.getObject()).getTitle().matches("\\d+ mins?"));
        assertEquals("Alex", text(R.id.tvDriverNameCA));
        assertEquals("TG-101", text(R.id.vehicleType));

        // geo is [longitude, latitude], so the marker's latitude must become 37.7870.
        dispatch.push("f3", "{\"geo\":[-122.4080, 37.7870]}");
        Marker driver = (Marker) activity.driverMarker.getObject();
        waitFor("driver moved", () -> Math.abs(driver.getPosition().latitude - 37.7870) < 1e-6);
        // opened again, the screen asks where the driver is now
        open(bookId);
        waitFor("driver again", () -> activity.driverMarker != null);
        assertEquals(37.7870, ((Marker) activity.driverMarker.getObject()).getPosition().latitude, 1e-6);

        click(activity.btnLinkTrack);
        waitFor("share", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the server URL, then /track/, then the booking's token.
        assertEquals(dispatch.getUrl() + "/track/" + store.getBook(bookId).getToken(), share.getStringExtra(Intent.EXTRA_TEXT));

        // on board, a new destination's route starts where the driver is now
        dispatch.push("pickup", "{\"bookId\":\"" + bookId + "\"}");
        // Status 2 means on board. The driver is then moved again so that the new route has a
        // fresh start point.
        waitFor("on board", () -> activity.book.getStatus() == 2);
        dispatch.push("f3", "{\"geo\":[-122.4010, 37.7905]}");
        waitFor("driver moved on", () -> Math.abs(((Marker) activity.driverMarker.getObject()).getPosition().latitude - 37.7905) < 1e-6);
        chooseAirport();
        // The route is complete when its last point reaches the airport latitude 37.6213. Its
        // first point must be the driver's latest position, 37.7905 and -122.4010.
        waitFor("route to the airport", () -> Math.abs(routePoints().get(routePoints().size() - 1).latitude - 37.6213) < 1e-4);
        assertEquals(37.7905, routePoints().get(0).latitude, 1e-4);
        assertEquals(-122.4010, routePoints().get(0).longitude, 1e-4);
    }

    List<LatLng> routePoints() {
        // Reads the private points list of the newest polyline, which is the last one in
        // polylines.
        return ReflectionHelpers.getField(activity.polylines.get(activity.polylines.size() - 1), "points");
    }

    @Test
    public void cancelWithTheChargeConfirmedReturnsToMain() throws Exception {
        String bookId = booking(true);
        open(bookId);
        click(activity.mBtnCancel);
        // The expected dialog formats confirm_cancel_book_charge with $5.00, the amount the server
        // must report for cancelling this accepted booking.
        String charge = activity.getString(R.string.confirm_cancel_book_charge, "$5.00");
        waitFor("charge", () -> dialogShows(charge));
        confirm();
        waitFor("cancelled", () -> dialogShows(activity.getString(R.string.inform_cancel_charged, "$5.00")));
        // After confirming, the booking is gone from the server. Confirming the second dialog
        // returns to the main activity and finishes this one.
        assertFalse(dispatch.getBookings().containsKey(bookId));
        confirm();
        assertEquals(QUpMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noteAndDestinationEditsAndAProgressClosedByANetworkError() throws Exception {
        String bookId = booking(false);
        open(bookId);
        click(activity.findViewById(R.id.tvEditNote));
        // The note dialog's field is found by walking the dialog's view tree for its first
        // EditText.
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("blue door");
        confirm();
        waitFor("note", () -> "blue door".equals(text(R.id.tvNote)));
        assertEquals("blue door", store.getBook(bookId).getNote());

        chooseAirport();
        // The wait inside chooseAirport ends when the screen shows the airport, and by then the
        // store must already hold it as the destination.
        assertEquals("San Francisco International Airport", store.getBook(bookId).getDestination().getAddress());

        // While dispatching, cancel stays at hand. With the socket down the cancel amount never
        // comes: the progress closes when the request times out.
        assertTrue(activity.mBtnCancel.isShown());
        // With the socket disconnected no cancel amount arrives. The progress dialog shows at once
        // and must close by itself when the request times out.
        host.socketService().socket.disconnect();
        click(activity.mBtnCancel);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor("progress closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    void chooseAirport() throws Exception {
        waitFor("destination editable", () -> activity.tvEditToBook.isShown());
        click(activity.tvEditToBook);
        // The search activity itself is not run. Its result is delivered with receiveResult as a
        // "to" search that holds the airport.
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchLocationActivity.class.getName(), search.intent.getComponent().getClassName());
        BookingLocation airport = new BookingLocation("San Francisco International Airport");
        airport.setGeo(new double[]{-122.379, 37.6213});
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, new Intent()
                .putExtra("searchType", SearchLocationActivity.SearchType.to).putExtra("searchResult", new SearchDetailResponse(airport)));
        waitFor("destination", () -> "San Francisco International Airport".equals(text(R.id.tvDestination)));
    }

    /**
     * Depth-first search of the view tree that returns the first EditText found. A view that is
     * neither an EditText nor a ViewGroup with such a child gives null.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void wrongPassengerGivesANewBooking() throws Exception {
        String bookId = booking(true);
        open(bookId);
        dispatch.push("pickup", "{\"bookId\":\"" + bookId + "\"}");
        // The wrong-passenger button shows only after the pickup push has put the passenger in the
        // car.
        waitFor("in car", () -> activity.findViewById(R.id.btnWrongPsg).isShown());
        click(activity.findViewById(R.id.btnWrongPsg));
        assertEquals(activity.getString(R.string.confirm_wrong_psg), dialogText());
        confirm();
        waitFor("sent", () -> dialogShows(activity.getString(R.string.request_success)));
        confirm();
        // The booking goes back to dispatch without this driver.
        assertEquals("", store.getBook(bookId).getDriverUserId() == null ? "" : store.getBook(bookId).getDriverUserId());
        assertTrue(activity.book.getDriverUserId() == null || activity.book.getDriverUserId().isEmpty());
        assertFalse(activity.findViewById(R.id.btnWrongPsg).isShown());
    }

    Notification notification(String bookId) {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are looked up under the tag direct_tag with the booking id parsed as the
        // int id, so booking ids must be numeric.
        return shadowOf(manager).getNotification("direct_tag", Integer.parseInt(bookId));
    }

    @Test
    public void tripPushesUpdateStoreNotifyAndRefreshTheScreen() throws Exception {
        // Two more bookings are made and accepted before the main one; the cancel and no-show
        // pushes at the end use them.
        String[] later = {book("Now"), book("Now")};
        for (String id : later) dispatch.push("accept", "{\"bookId\":\"" + id + "\"}");
        String bookId = booking(false);
        open(bookId);
        // The dispatching pulse goes on once the banner has moved the screen under it: it runs to
        // its end (Robolectric caps its repeats) instead of stopping at the move.
        assertTrue(activity.adsView.isAttachedToWindow());
        // progress 1 means the pulse animation has reached its end.
        assertEquals(1f, ((PulsatorLayout) activity.findViewById(R.id.imvDispatching)).progress, 0f);
        // Each step lists the push, the title string resource it must set and the stored status it
        // must give: accept 1, arrive 6, pickup 2, drop 3.
        String[][] steps = {{"accept", "status_confirm", "1"}, {"arrive", "arrived_waiting", "6"},
                {"pickup", "status_pickup", "2"}, {"drop", "status_drop_off", "3"}};
        for (String[] step : steps) {
            dispatch.push(step[0], "{\"bookId\":\"" + bookId + "\"}");
            // The title is looked up by resource name, so the names in steps must match string
            // resources.
            int title = activity.getResources().getIdentifier(step[1], "string", activity.getPackageName());
            waitFor(step[0], () -> activity.getString(title).equalsIgnoreCase(activity.getTitle().toString()));
            assertEquals(Integer.parseInt(step[2]), store.getBook(bookId).getStatus());
            assertTrue(step[0], notification(bookId) != null);
        }
        dispatch.push("complete", "{\"bookId\":\"" + bookId + "\"}");
        // The payment screen is read from host.shadow rather than from the detail activity's
        // shadow. The completed booking is also removed from the store.
        waitFor("payment", () -> host.shadow.peekNextStartedActivity() != null);
        Intent completed = host.shadow.getNextStartedActivity();
        assertEquals(PaymentCompletedActivity.class.getName(), completed.getComponent().getClassName());
        assertEquals(null, store.getBook(bookId));
        PaymentCompletedActivity payment = (PaymentCompletedActivity) host.launch(completed).get();
        // A cash payment shows the paid-by-cash label and hides the paid detail.
        assertEquals(payment.getString(R.string.you_get_paid_by_cash), payment.tvPaymentMethod.getText().toString());
        assertEquals(View.GONE, payment.tvPaidDetailCompleted.getVisibility());

        String[] pushes = {"cancel", "noShow"};
        for (int i = 0; i < 2; i++) {
            String push = pushes[i];
            String next = later[i];
            // Each later booking gets its own screen: cancel goes with the first and noShow with
            // the second. The push must raise both a notification and a dialog, and confirming the
            // dialog opens the receipt and finishes the screen.
            activity = host.launch(MyBookDetailActivity.class, new Intent(host.app, MyBookDetailActivity.class).putExtra("book", next)).get();
            dispatch.push(push, "{\"bookId\":\"" + next + "\"}");
            waitFor(push, () -> notification(next) != null && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(null, store.getBook(next));
            confirm();
            assertEquals(ReceiptDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }
}
