/*
 * Tests the booking screen of the main activity against local dispatch and map servers started
 * once per class. Class setup registers a passenger twice, first to get a code issued and then
 * with that code, and keeps the signed-in reply. Each test writes what that reply implies into the
 * device and user stores and grants every requested permission. It then launches the main activity
 * and waits until the content frame holds the booking fragment. From there, tests settle the
 * pickup pin with pickup() and drive requests, reservations, promos and cards. They check both the
 * screen and the requests the dispatch server recorded.
 */
package com.mivitra.taxi.client.feature.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.mapprovider.model.SearchDetailResponse;
import com.mivitra.taxi.AppHost;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.response.AppResponse;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.maps.MapServer;
import stubs.server.DispatchServer;

/**
 * The main booking screen against the dispatch and map stand-ins, signed in as one passenger.
 */
@RunWith(RobolectricTestRunner.class)
public class NewBookFragmentTest {

    static DispatchServer dispatch;
    static MapServer maps;
    /**
     * The reply to the second registration; its imagesUrl, tokenMapProvider, trackUrl and info
     * fields seed the stores before every test.
     */
    static JSONObject signIn;

    AppHost host;
    QUpMainActivity activity;
    NewBookFragment fragment;

    @BeforeClass
    public static void servers() throws Exception {
        dispatch = DispatchServer.start();
        maps = MapServer.start();
        // Set before any activity is launched, so the map host setting is already in place when
        // map code first runs.
        System.setProperty("mapprovider.googleHost", maps.url());
        // Registers the passenger once, so the app's stored session re-registers with code "1".
        JSONObject register = new JSONObject("{fleetId:'taxigroup', phone:{country:'US', number:'4155550123'}}");
        // The first call only makes the server issue a code, and its reply is discarded.
        register(register);
        // The same payload is sent again with the issued code added, and that reply is kept as the
        // session.
        register.put("verifyCode", dispatch.getLastCode());
        signIn = register(register);
    }

    static JSONObject register(JSONObject payload) throws Exception {
        // Sends one named event to the dispatch server through the app host and returns its JSON
        // reply.
        return AppHost.emit(dispatch, "register", payload);
    }

    @AfterClass
    public static void stop() {
        // Both servers live for the whole class, so they are stopped once after the last test.
        dispatch.stop();
        maps.stop();
    }

    @Before
    public void open() throws Exception {
        // Each test gets its own host, and the stores are filled before launch so the main
        // activity starts as a signed-in session.
        host = new AppHost();
        // What a sign-in leaves stored.
        DeviceDB device = DeviceDB.getInstance(host.app);
        device.addTestingInfo(dispatch.getUrl(), "taxigroup", maps.url());
        device.addImageUrl(signIn.getString("imagesUrl"), signIn.getString("tokenMapProvider"), signIn.getString("trackUrl"));
        SqlPersistentStore.getInstance(host.app).addUser(new Gson().fromJson(signIn.getJSONObject("info").toString(), UserInfo.class));
        // Grants every permission the package's manifest requests, read from its package info, so
        // no permission prompt stands in the way.
        host.shadow.grantPermissions(host.app.getPackageManager()
                .getPackageInfo(host.app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        activity = host.launch(QUpMainActivity.class, new Intent(host.app, QUpMainActivity.class)).get();
        // The booking fragment is not in the frame as soon as launch returns, so the frame is
        // polled before the cast.
        waitFor("main screen", () -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NewBookFragment);
        fragment = (NewBookFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    void waitFor(String what, BooleanSupplier check) throws Exception {
        // Checks up to 150 times with host.run(100) between checks; the final assert reports the
        // named condition if it never became true.
        for (int i = 0; i < 150 && !check.getAsBoolean(); i++) host.run(100);
        assertTrue(what, check.getAsBoolean());
    }

    /** Settles the pin on Times Square, then waits for its address and the vehicle types there. */
    void pickup() throws Exception {
        // The map fragment's inner map must exist before the camera can be moved.
        waitFor("map", () -> fragment.map.mapInterface != null
                && ((com.mivitra.mapprovider.map.QUpSupportMapFragment) fragment.map.mapInterface).map != null);
        fragment.map.newLatLngZoom(new LatLng(40.7580, -73.9855), false);
        fragment.onRequest();
        // The wait ends only once the fragment has a selected vehicle, which the following tests
        // rely on.
        waitFor("vehicles", () -> fragment.selectedVehicle != null);
    }

    /** ButterKnife's click handlers take one click per main-looper turn. */
    static void click(View view) {
        view.performClick();
        // Draining the main looper makes the click's posted work run before the caller's next
        // check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    void positive(Dialog dialog) {
        // Dialogs may be support-library or framework AlertDialogs, two unrelated classes, so each
        // is cast separately; the looper is then drained so the button's effects run.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    String message() {
        // Reads the message text of the most recent dialog.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Searches the view tree depth-first for any TextView whose text equals the given string;
     * contentEquals lets styled CharSequence text match too.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void settledPinFillsPickupListsVehiclesAndTheirEta() throws Exception {
        pickup();
        assertEquals("Manhattan, New York 10036", fragment.mTextViewPickUpLocation.getText().toString());
        assertEquals("Sedan", fragment.mRequestView.vehicleNears.get(0).getDisplayName());
        assertEquals("Van", fragment.mRequestView.vehicleNears.get(1).getDisplayName());
        // The pin must show the ETA as a number followed by "min" or "mins", for example "4 mins".
        waitFor("eta", () -> fragment.mPinView.getText().toString().matches(".*\\d+ mins?"));
    }

    @Test
    public void destinationFromSearchFareAndRequestNowShowInMyBookings() throws Exception {
        pickup();
        click(fragment.mTextViewDestination);
        // Tapping the destination starts the search screen for a result; the test answers with a
        // result intent instead of running that screen.
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SearchLocationActivity.class.getName(), search.getComponent().getClassName());
        BookingLocation jfk = new BookingLocation("JFK Airport, New York 11430");
        // The geo array holds longitude first, then latitude, the reverse of the LatLng used for
        // the pickup.
        jfk.setGeo(new double[]{-73.7781, 40.6413});
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("searchResult", new SearchDetailResponse(jfk)));
        assertEquals("JFK Airport, New York 11430", fragment.mTextViewDestination.getText().toString());

        // The first press only switches to the confirmation view; the fare appears once the server
        // answers, as an amount starting with "$".
        click(fragment.mButtonRequestCab);
        assertTrue(fragment.mRequestView.isConfirmationView());
        waitFor("fare", () -> fragment.mETAView.getText().toString().startsWith("$"));

        // The second press sends the request, after which the app switches to the bookings
        // fragment.
        click(fragment.mButtonRequestCab);
        waitFor("my bookings", () -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyBookActivity);
        // Takes the first booking the server holds; this test makes only one request.
        String bookId = dispatch.getBookings().keySet().iterator().next();
        assertEquals("JFK Airport, New York 11430", dispatch.lastRequest("rq").path("request").path("destination").path("address").asText());
        waitFor("booking listed", () -> shows(activity.getWindow().getDecorView(), bookId));
        // A completed request also saves the pickup address among the recent locations.
        assertTrue(SqlPersistentStore.getInstance(activity).getRecentLocation().stream()
                .anyMatch(location -> "Manhattan, New York 10036".equals(location.getAddress())));
    }

    @Test
    public void requestWithoutPickupOrRefusedShowsWhy() throws Exception {
        click(fragment.mButtonRequestCab);
        // With no pickup set, the request button shows a dialog instead of moving on.
        assertEquals(activity.getString(R.string.pickup_required), message());

        pickup();
        click(fragment.mButtonRequestCab);
        // Feeds a refusal for "rq" straight into the activity's socket listener; code false with
        // sameZone false must show the not-same-zone message and stay on confirmation.
        activity.listener.onSocketResponse("rq", AppResponse.success(new JSONObject("{code:false, info:{sameZone:false}}")));
        assertEquals(activity.getString(R.string.not_same_zone), message());
        assertTrue(fragment.mRequestView.isConfirmationView());
    }

    @Test
    public void reservationTimeIsPickedWithinBookAhead() throws Exception {
        pickup();
        // Pre-booking opens a date picker and then a time picker; tomorrow's date keeps 10:30 in
        // the future whatever the current time.
        click(fragment.btnPreBook);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog date = (DatePickerDialog) dialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        positive(date);
        TimePickerDialog time = (TimePickerDialog) dialog();
        time.updateTime(10, 30);
        positive(time);
        assertTrue(fragment.mRequestView.isConfirmationView());
        assertTrue(fragment.mTextViewTimePickup.getText().toString().contains("10:30"));
        // the toolbar's up arrow goes back to the vehicle picker
        View up = ReflectionHelpers.getField(activity.findViewById(R.id.toolbar), "mNavButtonView");
        assertTrue(up.isShown());
        click(up);
        assertFalse(fragment.mRequestView.isConfirmationView());
        // The fleet books at most 30 days ahead.
        assertFalse(fragment.setPickupTime(new Date(System.currentTimeMillis() + 40 * 86400000L)));
        assertFalse(fragment.setPickupTime(new Date(System.currentTimeMillis() - 60000)));
    }

    @Test
    public void promoAppliedAndCardChosen() throws Exception {
        pickup();
        click(fragment.mButtonRequestCab);
        click(activity.findViewById(R.id.containPromo));
        // The promo dialog is not there right after the click, so the test waits until it exists
        // and is showing before confirming WELCOME10.
        waitFor("promo list", () -> fragment.promoDialog != null && fragment.promoDialog.isShowing());
        positive(fragment.promoDialog.dialog);
        waitFor("promo", () -> "WELCOME10".contentEquals(fragment.mTextViewPromo.getText()));
        // The promo must also reach the fare estimate, so the latest eta request has to carry it.
        waitFor("fare with promo", () -> "WELCOME10".equals(dispatch.lastRequest("eta").path("request").path("promo").asText()));

        // No card stored: the picker opens empty and "yes" keeps cash.
        SqlPersistentStore store = SqlPersistentStore.getInstance(activity);
        // Empties the card table directly through the store's database so the picker has no card
        // to list.
        store.database.getWritableDatabase().delete(UserInfoDB.TABLE_CARD, null, null);
        click(activity.findViewById(R.id.tvCreditCard));
        positive(dialog());
        assertEquals(activity.getString(R.string.cash), fragment.mRequestView.mTextViewCreditCard.getText().toString());

        // A personal card stored locally; the label then shows only its last four digits, as
        // "***1111".
        CreditCard card = new CreditCard("XXXXXXXXXXXX1111", CreditCard.PERSONAL);
        card.setId("card1");
        card.setLocalToken("tok1");
        card.setCardType("Visa");
        store.addCreditCard(card);
        click(activity.findViewById(R.id.tvCreditCard));
        positive(dialog());
        assertEquals("***1111", fragment.mRequestView.mTextViewCreditCard.getText().toString());
        // Choosing the card must also send setCardDefault for its id; null is checked first
        // because no such request may have arrived yet.
        waitFor("default card", () -> dispatch.lastRequest("setCardDefault") != null
                && "card1".equals(dispatch.lastRequest("setCardDefault").path("cardId").asText()));
    }
}
