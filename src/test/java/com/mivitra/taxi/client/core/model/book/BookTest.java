/*
 * Robolectric tests of Book's Gson BookingTypeAdapter in both directions. They read a server
 * booking, covering the status mapping, the nested request, the driver and the confirming driver.
 * They also write a Book into the nested request body that the adapter produces.
 */
package com.mivitra.taxi.client.core.model.book;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mivitra.mapprovider.model.BookingLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookTest {

    /**
     * Registering the adapter sends both fromJson and toJsonTree through it instead of Gson's
     * field-by-field mapping.
     */
    private final Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookingTypeAdapter()).create();

    @Test
    public void aServerBookingIsReadWithItsRequestDriverAndStatus() {
        Book book = gson.fromJson("{bookId:'1001', status:'booked', fleetId:'f1', currencyISO:'USD',"
                + " time:{pickUpTime:'2026-01-01T10:00:00.000Z'},"
                + " request:{pickup:{address:'A St', geo:[106.7, 10.8]}, destination:{address:'B St', coordinates:[106.6, 10.7]},"
                + "  note:'gate 2', vehicleType:['Sedan'], moreInfo:{flightInfo:{airline:'XA', flightNumber:'12'}}},"
                + " drvInfo:{firstName:'Bo', phone:'+1555', plateNumber:'51A', userId:'d1'},"
                + " drvConfirm:{phone:'+1666', userId:'d2'}}", Book.class);

        assertEquals("1001", book.getBookId());
        // The server status "booked" is read as CONFIRM.
        assertEquals(Book.CONFIRM, book.getStatus());
        assertEquals("A St", book.getPickup().getAddress());
        // The destination gives its point under coordinates, not geo, and it still reaches
        // getGeo(): index 1 of [106.6, 10.7] is 10.7.
        assertEquals(10.7, book.getDestination().getGeo()[1], 0);
        assertEquals("gate 2", book.getNote());
        // The vehicle type array is kept as its JSON text.
        assertEquals("[\"Sedan\"]", book.getVehicleType());
        assertEquals("XA", book.getAirline());
        assertEquals("2026-01-01T10:00:00.000Z", book.getPickUpTime());
        assertEquals("Bo", book.getDriverFirstName());
        // a new phone from the driver's confirmation drops the plate of the previous one
        assertEquals("+1666", book.getDriverPhone());
        assertNull(book.getPlateNumber());
        assertEquals("d2", book.getDriverUserId());
        // When the server sends no minimum book-ahead value, the field reads as "-1".
        assertEquals("-1", book.minimumBookAhead);
    }

    @Test
    public void aPendingReservationIsReadAsPre() {
        // A pending status together with reservation:true is read as PRE. A null psgInfo and
        // drvConfirm's own status do not change that.
        Book book = gson.fromJson("{bookId:'1002', status:'pending', reservation:true, psgInfo:null,"
                + " drvConfirm:{status:'booked'}}", Book.class);

        assertEquals(Book.PRE, book.getStatus());
        assertFalse(book.isActive);
    }

    @Test
    public void aBookingIsWrittenAsTheRequestBody() {
        Book book = new Book();
        book.setBookFrom("Android");
        book.setPickup(new BookingLocation("A St"));
        book.paymentType = Book.PERSONAL;
        book.setLocalToken("tok1");
        book.setPromo("SAVE");
        book.setPromoValue("10%");
        book.setVehicleType("[\"Sedan\"]");
        book.mode = Book.Mode.TO_AIRPORT;
        book.setAirline("XA");

        JsonObject json = gson.toJsonTree(book).getAsJsonObject();

        // The local card token is written under psgInfo.creditInfo, not inside request.
        assertEquals("tok1", json.getAsJsonObject("psgInfo").getAsJsonObject("creditInfo").get("localToken").getAsString());
        JsonObject request = json.getAsJsonObject("request");
        assertEquals("A St", request.getAsJsonObject("pickup").get("address").getAsString());
        // No destination was set, so the key is left out rather than written as null.
        assertFalse(request.has("destination"));
        assertEquals("10%", request.get("promoValue").getAsString());
        assertEquals(Book.PERSONAL, request.get("paymentType").getAsInt());
        // Mode TO_AIRPORT is written as request type 2.
        assertEquals(2, request.get("type").getAsInt());
        // The vehicle type text "[\"Sedan\"]" is parsed back into a JSON array.
        assertEquals("Sedan", request.getAsJsonArray("vehicleType").get(0).getAsString());
        assertEquals("XA", request.getAsJsonObject("moreInfo").getAsJsonObject("flightInfo").get("airline").getAsString());
    }
}
