/*
 * Applies booking events pushed by the server to the locally stored bookings and turns each event
 * into a user notification. Most handlers take the same path: read bookId from the JSON, load the
 * Book from the SqlPersistentStore singleton, then change fields or status and either write the
 * booking back or delete it. They then pass the book or a parsed Receipt to QUpNotificationManager
 * with a localized message. If the booking is not stored, the handler does nothing, and a
 * JSONException is printed and swallowed. The calendar helpers work as a pair:
 * createCalendarReminder stores an event whose title embeds the booking id, and
 * removeCalendarEvent later finds the event by that same title.
 */
package com.mivitra.taxi.client.core.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.Inbox;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.util.DateUtils;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandleServerAction {

    /**
     * Parses the payload's string form as an Inbox, bumps the stored inbox counter and then posts
     * the notification. Unlike the booking handlers it catches nothing, so a failure in parsing or
     * storage propagates to the caller.
     */
    public static void onNewInbox(Object data, Context context, QUpNotificationManager pushNotificationManager) {
        // The new_inbox resource is a format pattern, and the app name is inserted as its
        // argument.
        String message = String.format(context.getString(R.string.new_inbox), context.getString(R.string.app_name));
        Inbox inbox = new Gson().fromJson(data.toString(), Inbox.class);
        SqlPersistentStore.getInstance(context).updateInboxNumber(true);//update inbox number
        pushNotificationManager.pushNotificationNewInbox(inbox, message);
    }

    /**
     * Merges a booking edit into the stored copy field by field. Only keys present under
     * dt.request and dt.time overwrite values, so an edit that carries just a note leaves pickup,
     * destination and vehicle data untouched.
     */
    public static void onEditBookCC(JSONObject jsonData, Context context, QUpNotificationManager pushNotificationManager) {
        try {
            String bookId = jsonData.getString("bookId");
            Book book = SqlPersistentStore.getInstance(context).getBook(bookId);
            if (book != null) {
                JSONObject dt = jsonData.getJSONObject("dt");
                if (dt.has("request")) {
                    JSONObject request = dt.getJSONObject("request");
                    if (request.has("destination")) {
                        JSONObject destination = request.getJSONObject("destination");
                        book.setDestination(new Gson().fromJson(destination.toString(), BookingLocation.class));
                    }
                    if (request.has("pickup")) {
                        JSONObject pickup = request.getJSONObject("pickup");
                        book.setPickup(new Gson().fromJson(pickup.toString(), BookingLocation.class));
                    }
                    if (request.has("vehicleTypeRequest")) {
                        book.setVehicleTypeRequest(request.getString("vehicleTypeRequest"));
                    }
                    // Wrapped in its own try so that a vehicleType value which is not a JSON array
                    // only skips that field. The note and the later sections are still applied and
                    // saved.
                    try {
                        if (request.has("vehicleType") && request.get("vehicleType") != null) {
                            JSONArray vhcTypes = request.getJSONArray("vehicleType");
                            book.setVehicleType(vhcTypes.toString());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (request.has("note")) {
                        book.setNote(request.getString("note"));
                    }
                }
                if (dt.has("stoppedDispatch")) {
                    book.setStoppedDispatch(dt.getBoolean("stoppedDispatch"));
                }
                if (dt.has("time")) {
                    JSONObject time = dt.getJSONObject("time");
                    if (time.has("pickUpTime")) {
                        book.setPickUpTime(time.getString("pickUpTime"));
                    }
                }
                // Persisted before notifying. This handler alone checks the notification manager
                // for null, so it can update storage without posting anything.
                SqlPersistentStore.getInstance(context).updateBook(book);//update book
                if (pushNotificationManager != null) {
                    pushNotificationManager.pushNotificationBook(book, context.getString(R.string.edit_booking_by_cc, bookId));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the driver and vehicle assigned to a booking and moves the booking to the status the
     * server sends. The message depends on the status before the update: a booking that is already
     * CONFIRM, CONFIRM_PRE or ARRIVED gets the re-accepted text, and any other status gets the
     * accepted text.
     */
    public static void onAcceptJob(JSONObject jsonData, int minutesBeforePickUpTime, Context context, QUpNotificationManager pushNotificationManager) {
        boolean wasConfirmed = false;
        try {
            String bookId = jsonData.getString("bookId");
            Book book = SqlPersistentStore.getInstance(context).getBook(bookId);
            if (book != null) {
                String string = context.getString(R.string.booking_accepted);
                if (book.getStatus() == Book.CONFIRM || book.getStatus() == Book.CONFIRM_PRE || book.getStatus() == Book.ARRIVED) {
                    string = context.getString(R.string.booking_re_accepted);
                }
                // Every drvInfo key except fleetId, userId and vhcId is read with getString. A
                // missing key therefore throws JSONException, and the handler stops before saving
                // or notifying.
                if (jsonData.has("drvInfo")) {
                    JSONObject drvInfo = jsonData.getJSONObject("drvInfo");
                    book.setLiked(drvInfo.getString("liked"));
                    book.setPlateNumber(drvInfo.getString("plateNumber"));
                    book.setDriverFirstName(drvInfo.getString("firstName"));
                    book.setDriverLastName(drvInfo.getString("lastName"));
                    String avatar = drvInfo.getString("avatar");
                    // Appending the current time in milliseconds makes the stored avatar URL
                    // differ on every acceptance, even when the server sends the same avatar.
                    book.setDriverAvatar(avatar + "?&amp;" + System.currentTimeMillis());
                    book.setDriverPhone(drvInfo.getString("phone"));
                    book.setVehicleAvatar(drvInfo.getString("vehicleAvatar"));
                    book.setVehicleMakeName(drvInfo.getString("vehicleMakeName"));
                    book.setVehicleModelName(drvInfo.getString("vehicleModelName"));
                    if (drvInfo.has("fleetId")) {
                        book.setFleetId(drvInfo.getString("fleetId"));
                    }
                    if (drvInfo.has("userId")) {
                        book.setDriverUserId(drvInfo.getString("userId"));
                    }
                    if (drvInfo.has("vhcId")) {
                        book.setVhcId(drvInfo.getString("vhcId"));
                    }
                }

                if (jsonData.has("currencySymbol")) {
                    book.setCurrencySymbol(jsonData.getString("currencySymbol"));
                }
                if (jsonData.has("token")) {
                    book.setToken(jsonData.getString("token"));
                }
                if (jsonData.has("currencyISO")) {
                    book.setCurrencyISO(jsonData.getString("currencyISO"));
                }

                // Checked before setStatus overwrites the old value. The calendar reminder is
                // created only while the booking is still PRE, so a booking that was already
                // confirmed does not get another event.
                if (book.getStatus() == Book.PRE) {
                    createCalendarReminder(context, minutesBeforePickUpTime, book);
                }
                // Captured here for the same reason, because the previous status is lost once
                // setStatus runs.
                wasConfirmed = book.getStatus() == Book.CONFIRM || book.getStatus() == Book.ARRIVED;
                book.setStatus(jsonData.getString("status"));
                SqlPersistentStore.getInstance(context).updateBookRequest(book);//update book

                // Set after updateBookRequest, so the -2 update status travels only on the object
                // passed to the notification and is not part of what was just saved. It applies
                // when a booking that was CONFIRM or ARRIVED comes back as CONFIRM_PRE.
                if (wasConfirmed && book.getStatus() == Book.CONFIRM_PRE) {
                    book.setUpdateStatus(-2);
                }
                pushNotificationManager.pushNotificationBook(book, string);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The store and the in-memory Book are updated through separate calls, one with a numeric
     * status and one with a constant. If the status coding changes, both calls must change
     * together.
     */
    public static void onArrived(JSONObject jsonData, Context context, QUpNotificationManager pushNotificationManager) {
        try {
            String bookId = jsonData.getString("bookId");
            Book book = SqlPersistentStore.getInstance(context).getBook(bookId);
            if (book != null) {
                book.setStatus(Book.ARRIVED);
                SqlPersistentStore.getInstance(context).updateStatus(book.getBookId(), 6);//update status
                pushNotificationManager.pushNotificationBook(book, context.getString(R.string.booking_arrived));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same paired store and in-memory status update as onArrived, and also deletes the
     * reminder created at acceptance, matched by its booking-id title. Nothing is written back
     * with updateBook, so the -2 update status exists only on the object that is notified.
     */
    public static void onStartTrips(JSONObject jsonData, Context context, QUpNotificationManager pushNotificationManager) {
        try {
            String bookId = jsonData.getString("bookId");

            Book book = SqlPersistentStore.getInstance(context).getBook(bookId);
            if (book != null) {
                String string = context.getString(R.string.booking_started);

                SqlPersistentStore.getInstance(context).updateStatus(book.getBookId(), 1);
                book.setStatus(Book.CONFIRM);
                removeCalendarEvent(context, book.getBookId());

                book.setUpdateStatus(-2);

                pushNotificationManager.pushNotificationBook(book, string);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a PRE booking is reverted to PENDING and saved. For any other status the stored booking
     * stays as it is, but the retry-dispatch notification is still posted.
     */
    public static void onNoDriver(JSONObject jsonData, Context context, QUpNotificationManager pushNotificationManager) {
        try {
            String bookId = jsonData.getString("bookId");

            Book book = SqlPersistentStore.getInstance(context).getBook(bookId);
            if (book != null) {
                if (book.getStatus() == Book.PRE) {
                    book.setStatus(Book.PENDING);
                    SqlPersistentStore.getInstance(context).updateBook(book);//update book
                    // Set after updateBook, so this value reaches the notification only.
                    book.setUpdateStatus(-2);
                }
                pushNotificationManager.pushNotificationBook(book, context.getString(R.string.try_dispatch));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes the booking locally and notifies through the home-screen path with the
     * complete-without-payment message. The book was loaded before deletion, so the notification
     * still has its data.
     */
    public static void onIncident(JSONObject jsonData, Context context, QUpNotificationManager pushNotificationManager) {
        try {
            String bookId = jsonData.getString("bookId");
            Book book = SqlPersistentStore.getInstance(context).getBook(bookId);
            if (book != null) {
                SqlPersistentStore.getInstance(context).deleteBooking(bookId);//remove booking
                pushNotificationManager.pushNotificationToHome(book, context.getString(R.string.receipt_complete_without_payment));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs no local booking, because the notification is built straight from the ticket object. A
     * paymentBy of 0 selects the alternative success message, and a missing paymentBy keeps the
     * default. A missing ticket throws, and nothing is posted.
     */
    public static void onCompleteJob(JSONObject jsonData, Context context, QUpNotificationManager pushNotificationManager, boolean onBackground) {
        try {
            String string = context.getString(R.string.success_payment);
            if(jsonData.has("paymentBy") && jsonData.getInt("paymentBy") == 0) {
                string = context.getString(R.string.success_payment_cc);
            }
            pushNotificationManager.pushNotificationReceiptComplete(string, onBackground, jsonData.getJSONObject("ticket"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a cancellation into a receipt notification. The receipt is parsed from the
     * ticketDetail JSON string and filled in with addresses and the driver name from the stored
     * book. The booking is deleted from the store first, so the book has to be loaded before that
     * deletion.
     */
    public static void onCancelJob(JSONObject jsonData, Context context, QUpNotificationManager pushNotificationManager) {
        String string;
        try {
            String bookId = jsonData.getString("bookId");
            String canceller = jsonData.getString("canceller");
            Book book = SqlPersistentStore.getInstance(context).getBook(bookId);
            if (book != null) {
                SqlPersistentStore.getInstance(context).deleteBooking(bookId);
                Gson gson = new Gson();
                String receiptData = jsonData.getString("ticketDetail");
                Receipt receipt = gson.fromJson(receiptData, Receipt.class);
                receipt.setPickup(book.getPickup().getAddress());
                String pickup = receipt.getPickup();

                if (book.getDestination() != null) {
                    receipt.setDestination(book.getDestination().getAddress());
                }
                // Joins whichever driver names are present. First name A and last name B give "A
                // B", only B gives "B", and with neither name the receipt's driver name stays
                // null.
                String driverName = null;
                if (!TextUtils.isEmpty(book.getDriverFirstName())) {
                    driverName = book.getDriverFirstName();
                }
                if (!TextUtils.isEmpty(book.getDriverLastName())) {
                    driverName = driverName == null ? book.getDriverLastName() : driverName + " " + book.getDriverLastName();
                }
                receipt.setDriverName(driverName);

                // The canceller value picks the message and the paid-by text. webBooking and CC
                // both use request-cancel messages built from the id and pickup address, and only
                // CC also sets a paid-by label. Any other value is handled as a cancellation by
                // the driver.
                if (canceller != null && canceller.equals("webBooking")) {
                    string = context.getString(R.string.wb_cancel_request, bookId, pickup);
                } else if (canceller != null && canceller.equals("CC")) {
                    string = context.getString(R.string.cc_cancel_request, bookId, pickup);
                    receipt.setPaidBy("Canceled by CC");
                }else{
                    receipt.setPaidBy("Canceled by driver");
                    // charge is read only on this branch, so a missing key throws here and the
                    // receipt is never posted.
                    boolean charge = jsonData.getBoolean("charge");
                    if (charge) {
                        // The tech fee is taken out of the total. For example, a total of 25.0
                        // with techFee 2.5 gives a subTotal and fare of 22.5, while the message
                        // still shows the total of 25.0, formatted by NumberUtils.roundNumber for
                        // the receipt's currency.
                        double techFee = jsonData.getDouble("techFee");
                        receipt.setTechFee(techFee);
                        receipt.setSubTotal(receipt.getTotal() - techFee);
                        receipt.setFare(receipt.getTotal() - techFee);
                        String cost = NumberUtils.roundNumber(receipt.getCurrencyISO(), receipt.getTotal());
                        string =  context.getString(R.string.confirm_cancel_book_charge, cost);
                    }else{
                        string = context.getString(R.string.inform_job_cancel);
                    }
                }
                // The reminder title is matched using the id from the event, which is the id the
                // stored book was loaded with.
                removeCalendarEvent(context, bookId);
                pushNotificationManager.pushNotificationReceipt(receipt, string);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like onCancelJob but puts no addresses or driver name on the receipt. The booking is
     * deleted and the receipt parsed from ticketDetail. When charge is true, the message includes
     * the total rounded for the receipt's currency. No calendar event is removed here.
     */
    public static void onNoShowJob(JSONObject jsonData, Context context, QUpNotificationManager pushNotificationManager) {
        try {
            String bookId = jsonData.getString("bookId");
            Book book = SqlPersistentStore.getInstance(context).getBook(bookId);
            if (book != null) {
                SqlPersistentStore.getInstance(context).deleteBooking(bookId);//remove booking
                Gson gson = new Gson();
                String receiptData = jsonData.getString("ticketDetail");
                Receipt receipt = gson.fromJson(receiptData, Receipt.class);
                String string = context.getString(R.string.inform_no_show);
                boolean charge = jsonData.getBoolean("charge");
                if(charge) {
                    String cost = NumberUtils.roundNumber(receipt.getCurrencyISO(), receipt.getTotal());
                    string = context.getString(R.string.inform_no_show_charged, cost);
                }
                receipt.setPaidBy("No show");
                pushNotificationManager.pushNotificationReceipt(receipt, string);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds calendar events whose title equals the reminder title for this booking id, the same
     * string createCalendarReminder writes, and deletes only the first match. Without
     * READ_CALENDAR it does nothing. A null cursor is skipped, and a cursor that was opened is
     * always closed.
     */
    public static void removeCalendarEvent(Context context, String bookId) {
        String[] projection = new String[]{CalendarContract.Events._ID};
        ContentResolver contentResolver = context.getContentResolver();
        Uri calendars = CalendarContract.Events.CONTENT_URI;
        String selection = CalendarContract.Events.TITLE + " = ?";
        String[] selectionArgs = new String[]{
                context.getString(R.string.title_reminder, bookId)};

        // Submit the query and get a Cursor object back.
        // for >=6.0 check permissions
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            // The title is passed as a bound selection argument, so the booking id is never
            // spliced into the SQL text.
            Cursor cursor = contentResolver.query(calendars, projection, "((" + selection + "))", selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID));
                    Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
                    context.getContentResolver().delete(deleteUri, null, null);
                }
                cursor.close();
            }
        }
    }

    /**
     * Inserts an event at the pickup time, titled with the booking id, and then a reminder row
     * that fires minutesBeforePickUpTime earlier; for example, 15 gives an alert a quarter hour
     * before pickup. DateUtils.parseDateGTM parses the pickup time into epoch milliseconds for
     * DTSTART. Without WRITE_CALENDAR, neither row is inserted.
     */
    public static void createCalendarReminder(Context context, int minutesBeforePickUpTime, Book book) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        long startMillis = DateUtils.parseDateGTM(book.getPickUpTime()).getTime();
        values.put(CalendarContract.Events.DTSTART, startMillis);//dtstart
        values.put(CalendarContract.Events.TITLE, context.getString(R.string.title_reminder, book.getBookId()));//title
        values.put(CalendarContract.Events.DESCRIPTION, book.getNote());//description
        values.put(CalendarContract.Events.EVENT_LOCATION, book.getPickup().getAddress());//location
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());//timezone
        // Every event uses the fixed calendar id 1, and the same value is reused below as the
        // reminder method.
        Integer calendar_id = 1;
        values.put(CalendarContract.Events.CALENDAR_ID, calendar_id);
        values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        // Zero-length duration, so the event marks a single instant.
        values.put(CalendarContract.Events.DURATION, "+P0H");//0 minutes
        values.put(CalendarContract.Events.HAS_ALARM, true);
        // for >=6.0 check permissions
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Uri uri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, values);
            try {
                long eventID = 0;
                if (uri != null) {
                    // The provider returns the new event's URI, and its last segment is the
                    // event's row id. The reminder has to reference that id, so it can only be
                    // inserted after the event. Any failure while parsing or inserting is
                    // swallowed, which leaves the event without a reminder.
                    eventID = Long.parseLong(uri.getLastPathSegment());
                    values = new ContentValues();
                    values.put(CalendarContract.Reminders.EVENT_ID, eventID);
                    values.put(CalendarContract.Reminders.METHOD, calendar_id);
                    values.put(CalendarContract.Reminders.MINUTES, minutesBeforePickUpTime);
                    contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, values);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Marks the booking as stopped from dispatch both on the object and in the store, through the
     * boolean updateStatus overload, and then posts the dispatch time-out message.
     */
    public static void stopDispatch(JSONObject jsonData, Context context, QUpNotificationManager pushNotificationManager) {
        try {
            String bookId = jsonData.getString("bookId");
            Book book = SqlPersistentStore.getInstance(context).getBook(bookId);
            if (book != null) {
                String string = context.getString(R.string.dispatch_time_out);
                book.setStoppedDispatch(true);
                SqlPersistentStore.getInstance(context).updateStatus(bookId, true);//update status
                pushNotificationManager.pushNotificationBook(book, string);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
