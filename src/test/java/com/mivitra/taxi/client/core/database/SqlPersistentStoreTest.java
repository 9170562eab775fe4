/*
 * Robolectric tests of SqlPersistentStore, run under a plain Application. setUp clears the static
 * singleton, so each test's getInstance builds a store for its own context. The helper methods
 * build users from Gson JSON, cards with a local token, places, and bookings with a status and
 * pickup time. The tests cover the user and its cards, the default card, bookings, chat messages,
 * receipts, saved places, and reset.
 */
package com.mivitra.taxi.client.core.database;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.Message;
import com.mivitra.taxi.client.core.model.fleet.FleetInfo;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.core.model.user.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqlPersistentStoreTest {

    /**
     * Gson's fromJson reads leniently, so the helpers' single-quoted strings and unquoted keys
     * parse.
     */
    private final Gson gson = new Gson();
    private Context context;
    private SqlPersistentStore store;

    @Before
    public void setUp() {
        // Without this, getInstance would return the store built in the previous test.
        SqlPersistentStore.instance = null;
        context = RuntimeEnvironment.getApplication();
        store = SqlPersistentStore.getInstance(context);
    }

    /**
     * credits is spliced in as raw JSON. "[]" gives a user with no cards, and
     * "[{localToken:'tok1', ...}]" gives one card.
     */
    private UserInfo user(String credits) {
        return gson.fromJson("{userId:'u1', fleetId:'f1', firstName:'Ann', lastName:'Lee', tips:15,"
                + " phone:{country:'1', number:'5550100', full:'+15550100'}, credits:" + credits + "}", UserInfo.class);
    }

    private CreditCard card(String localToken) {
        CreditCard card = new CreditCard();
        card.setLocalToken(localToken);
        // The mask is derived from the token, e.g. "tok1" gives "XXXXtok1", so each card is
        // unique.
        card.setCardMask("XXXX" + localToken);
        return card;
    }

    private BookingLocation place(String address) {
        BookingLocation location = new BookingLocation(address);
        location.setGeo(new double[]{106.7, 10.8});
        return location;
    }

    private Book book(String bookId, int status, String pickUpTime) {
        Book book = new Book(bookId);
        book.setStatus(status);
        book.setPickup(place("Pickup " + bookId));
        book.pickUpTime = pickUpTime;
        return book;
    }

    @Test
    public void addUserKeepsTheUserAndMakesCardsOfItsCreditsAndTheFleetsPaymentMethods() {
        // The fleet is stored first because addUser turns the fleet's active payment methods into
        // cards; here there is one cash method.
        store.addFleetInfo(gson.fromJson("{name:'Fleet', currency:{symbol:'$', iso:'USD'},"
                + " paymentClearanceHouses:[{type:'cash', isActive:true}]}", FleetInfo.class));
        store.addUser(user("[{localToken:'tok1', cardMask:'XXXX1111'}]"));

        assertTrue(store.isHaveUserData());
        assertEquals("u1", store.getUserId());
        assertEquals("+15550100", store.getFullPhone());
        assertEquals("f1", store.getUserIdAndFleetId().get("fleetId"));
        assertEquals(15, store.getUser().getTips());
        // Two cards: tok1 from the user's credits plus the one made from the fleet's active cash
        // method.
        assertEquals(2, store.getCreditCards(false).size());
        // no default was saved before: the first local card becomes it
        assertEquals("tok1", store.getCreditCardDefault(false).getLocalToken());
    }

    @Test
    public void addCreditCardBecomesTheDefaultOnlyWhenThereIsNoneAndTheDefaultCanMove() {
        store.addUser(user("[]"));

        // addCreditCard returns true only when the card became the default. tok1 does, because
        // there is none yet; tok2 does not.
        assertTrue(store.addCreditCard(card("tok1")));
        assertFalse(store.addCreditCard(card("tok2")));
        assertEquals("tok1", store.getCreditCardDefault(false).getLocalToken());

        // Moving the default to tok2 keeps both cards stored.
        store.updateCreditCardDefault("tok2");
        assertEquals("tok2", store.getCreditCardDefault(false).getLocalToken());
        assertEquals(2, store.getCreditCards(false).size());
    }

    @Test
    public void bookingsAreListedByKindUpdatedAndDeleted() {
        store.addBook(book("b1", Book.CONFIRM, "2026-01-01T10:00:00.000Z"));
        store.addBook(book("b2", Book.PRE, "2026-01-02T10:00:00.000Z"));

        // With true, only b2, the PRE booking, comes back; with false, only b1, the confirmed one,
        // comes back.
        List<Book> reservations = store.getListBooking(0, 10, true);
        assertEquals(1, reservations.size());
        assertEquals("b2", reservations.get(0).getBookId());
        assertEquals("b1", store.getListBooking(0, 10, false).get(0).getBookId());

        store.updateStatus("b1", Book.ARRIVED);
        assertEquals(Book.ARRIVED, store.getBook("b1").getStatus());
        // fetched again, a booking replaces its stored copy
        store.addListBooking(Collections.singletonList(book("b1", Book.IN_CAR, "2026-01-01T10:00:00.000Z")));
        assertEquals(Book.IN_CAR, store.getBook("b1").getStatus());
        // Still one booking: adding b1 again replaced the stored copy, and its pickup address came
        // through.
        assertEquals(1, store.getListBooking(0, 10, false).size());
        assertEquals("Pickup b1", store.getBook("b1").getPickup().getAddress());

        // Only b1 is removed; b2 stays readable.
        store.deleteBooking("b1");
        assertNull(store.getBook("b1"));
        assertEquals("b2", store.getBook("b2").getBookId());
    }

    @Test
    public void chatMessagesAreKeptPerBookingWithTheirStatus() {
        // m1 and m3 are sent messages and m2 is received. m3 belongs to b2, so b1's list holds two
        // messages.
        store.addMessageSend(new Message("m1", true, "Where are you?", "10:00", 2), "b1");
        store.addMessageReceiver(new Message("m2", false, "Two minutes", "10:01", 1), "b1");
        store.addMessageSend(new Message("m3", true, "Other booking", "10:02", 2), "b2");
        store.updateMessageStatus("m1", 1);

        ArrayList<Message> messages = store.getMessages("b1");
        assertEquals(2, messages.size());
        // The probe carries only the id and sender flag, so this lookup relies on Message equality
        // ignoring text, time and status. The list order is not asserted.
        Message sent = messages.get(messages.indexOf(new Message("m1", true, null, null, 0)));
        assertTrue(sent.isSender());
        assertEquals(1, sent.getStatus());
        assertEquals("Two minutes", messages.get(messages.indexOf(new Message("m2", false, null, null, 0))).getMessage());
    }

    @Test
    public void receiptsAreKeptFlaggedAndDeleted() {
        store.addReceipt(gson.fromJson("{bookId:'b1', total:12.5, paidBy:'Cash', currencyISO:'USD',"
                + " bookingFeeActive:true, rating:true}", Receipt.class));
        Receipt receipt = store.getReceipt("b1");
        assertEquals(12.5, receipt.getTotal(), 0);
        assertEquals("Cash", receipt.getPaidBy());
        assertTrue(receipt.isBookingFeeActive());
        assertTrue(receipt.isRating());
        // A receipt stored without a tip flag reads back as not tip-active.
        assertFalse(receipt.isTipActive());

        // After this call, b1, which is not in the list, reads as tip-active, and b2 is now stored
        // with its tech fee active. So the flags reach stored receipts as well as the listed ones.
        store.updateTipAndTax(Collections.singletonList(gson.fromJson("{bookId:'b2'}", Receipt.class)), true, false, true);
        assertTrue(store.getReceipt("b1").isTipActive());
        assertTrue(store.getReceipt("b2").isTechFeeActive());

        store.deleteReceipt("b1");
        assertNull(store.getReceipt("b1"));
        // With b1 deleted, b2 is the receipt on top.
        assertEquals("b2", store.getReceiptOnTop().getBookId());
    }

    @Test
    public void placesKeepHomeFrequentAndTheLastFiveRecentOnes() {
        store.addHomeAndFreQuentLocation(place("Home St"), place("Work Ave"));
        // Seven bookings go in as recent places, but only the last five are kept.
        for (int i = 0; i < 7; i++) {
            store.addRecentLocation(book("b" + i, Book.CONFIRM, "2026-01-01T10:00:00.000Z"));
        }

        assertEquals(5, store.getRecentLocation().size());
        assertEquals("Home St", store.getHome().getAddress());
        assertEquals("Work Ave", store.getFrequent().getAddress());

        // deleteHome reports true and clears home while frequent stays.
        assertTrue(store.deleteHome());
        assertNull(store.getHome());
        assertEquals("Work Ave", store.getFrequent().getAddress());
    }

    @Test
    public void resetWipesTheStore() {
        store.addUser(user("[]"));
        store.addBook(book("b1", Book.CONFIRM, "2026-01-01T10:00:00.000Z"));

        // After reset, getInstance is called again for the checks, and that store has no user and
        // no booking.
        store.reset(context);

        assertFalse(SqlPersistentStore.getInstance(context).isHaveUserData());
        assertNull(SqlPersistentStore.getInstance(context).getBook("b1"));
    }
}
