/*
 * Persists bookings and their chat messages in two SQLite tables, Book and Message, linked by a
 * text bookId column. toContentValues flattens a Book into columns and cursorToBook rebuilds it,
 * so the two must agree on column names, on "true"/"false" text for flags and on geo arrays
 * ordered longitude then latitude. Status values 4 and 5 mark past bookings, and every other
 * status counts as active or scheduled. Neither table declares a key, so whether a bookId can
 * appear twice depends on which write method is used, and the list query collapses duplicates.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.Message;

import java.util.ArrayList;
import java.util.List;

public class BookDB {
    public static final String TABLE_BOOK = "Book";
    public static final String PICKUP_ADDRESS = "p_address";
    public static final String PICKUP_LAT = "p_lat";
    public static final String PICKUP_LNG = "p_lng";
    public static final String PICKUP_TIMEZONE = "p_timezone";
    public static final String PICKUP_ZIP_CODE = "p_zip_code";
    public static final String DEST_ADDRESS = "d_address";
    public static final String DEST_LAT = "d_lat";
    public static final String DEST_LNG = "d_lng";
    public static final String DEST_ZIP_CODE = "d_zip_code";
    public static final String PICK_UP_TIME = "pickUpTime";
    public static final String BOOK_ID = "bookId";
    public static final String FLEET_ID = "fleetId";
    public static final String LOCAL_TOKEN = "localToken";
    public static final String CROSS_TOKEN = "crossToken";
    public static final String GATEWAY = "gateWay";
    public static final String CARD_MASK = "cardMask";
    public static final String NOTE = "note";
    public static final String PROMO_VALUE = "promoValue";
    public static final String VEHICLE_TYPE_REQUEST = "vehicleTypeRequest";
    public static final String DRIVER_AVATAR = "driverAvatar";
    public static final String DRIVER_FIRST_NAME = "driverFirstName";
    public static final String DRIVER_LAST_NAME = "driverLastName";
    public static final String DRIVER_PHONE = "driverPhone";
    public static final String DRIVER_USER_ID = "driverUserId";
    public static final String DRIVER_LAT = "driverLat";
    public static final String DRIVER_LON = "driverLon";
    public static final String VHC_ID = "vhcId";
    public static final String VEHICLE_AVATAR = "vehicleAvatar";
    public static final String VEHICLE_MAKE = "vehicleMake";
    public static final String VEHICLE_MODEL = "vehicleModel";
    public static final String PLATE_NUMBER = "plateNumber";
    public static final String LIKED = "liked";
    public static final String STATUS = "status";
    public static final String PRICING_TYPE = "pricingType";
    public static final String VEHICLE_TYPE = "vehicleType";
    public static final String POLICIES = "policies";
    public static final String CROSS_ZONE = "crossZone";
    public static final String SAME_ZONE = "sameZone";
    public static final String TIME_PICK_UP = "timePickUp";
    public static final String CURRENCY_SYMBOL = "currencySymbol";
    public static final String CURRENCY_ISO = "currencyISO";
    public static final String BOOK_FROM = "bookFrom";
    public static final String TOKEN = "token";
    public static final String AIRLINE = "airline";
    public static final String FLIGHT_NUMBER = "flightNumber";
    public static final String STOPPED_DISPATCH = "stoppedDispatch";
    /**
     * Flags are TEXT holding "true" or "false", coordinates are DOUBLE, and status and pricing
     * type are INTEGER; bookId has no primary key or unique constraint.
     */
    public static final String CREATE_BOOK_TABLE = "CREATE TABLE "
            + TABLE_BOOK + "(" + BOOK_ID
            + " TEXT," + FLEET_ID + " TEXT," + VHC_ID + " TEXT," + VEHICLE_TYPE + " TEXT,"+ STOPPED_DISPATCH + " TEXT,"
            + LOCAL_TOKEN + " TEXT," + CROSS_TOKEN
            + " TEXT," + GATEWAY + " TEXT," + CARD_MASK + " TEXT,"
            + PICK_UP_TIME + " TEXT," + VEHICLE_AVATAR + " TEXT," + VEHICLE_MODEL + " TEXT,"
            + VEHICLE_MAKE + " TEXT," + VEHICLE_TYPE_REQUEST + " TEXT,"
            + NOTE + " TEXT," + CROSS_ZONE + " TEXT," + SAME_ZONE + " TEXT," + TIME_PICK_UP + " TEXT,"
            + BOOK_FROM + " TEXT," + TOKEN + " TEXT,"
            + PICKUP_ADDRESS + " TEXT," + PICKUP_LAT + " DOUBLE,"
            + PICKUP_LNG + " DOUBLE,"+ LIKED + " TEXT,"
            + POLICIES + " TEXT," + CURRENCY_SYMBOL + " TEXT," + STATUS + " INTEGER,"
            + PRICING_TYPE + " INTEGER," + PICKUP_ZIP_CODE + " TEXT,"  +  PICKUP_TIMEZONE + " TEXT,"
            + DRIVER_AVATAR + " TEXT," + DRIVER_FIRST_NAME + " TEXT," + DRIVER_LAST_NAME + " TEXT,"
            + DRIVER_PHONE + " TEXT," + DRIVER_USER_ID + " TEXT,"
            + DRIVER_LAT + " DOUBLE," + DRIVER_LON + " DOUBLE,"
            + PLATE_NUMBER + " TEXT," + CURRENCY_ISO + " TEXT," + DEST_ADDRESS + " TEXT,"
            + DEST_LAT + " DOUBLE," + DEST_LNG + " DOUBLE,"
            + DEST_ZIP_CODE + " TEXT," + AIRLINE + " TEXT," + FLIGHT_NUMBER + " TEXT," + PROMO_VALUE + " TEXT)";

    /**
     * One row per chat message; messages are not kept in the Book table.
     */
    public static final String TABLE_MESSAGE = "Message";
    /**
     * Same column name as the Book table's bookId; it ties each message to its booking.
     */
    public static final String MESSAGE_BOOK_ID = "bookId";
    public static final String MESSAGE_ID = "messageID";
    public static final String MESSAGE = "message";
    public static final String IS_SENDER = "isSender";
    public static final String MESSAGE_STATUS = "m_status";
    public static final String TIME = "time";

    /**
     * isSender holds 1 for messages sent from this device and 0 for received ones; m_status is an
     * integer that updateMessageStatus changes.
     */
    public static final String CREATE_MESSAGE_TABLE = " CREATE TABLE " + TABLE_MESSAGE +"("
            + MESSAGE_BOOK_ID + " TEXT," + MESSAGE_ID+" TEXT,"  + MESSAGE+" TEXT,"
            + IS_SENDER+" INTEGER," + MESSAGE_STATUS+" INTEGER," + TIME + " TEXT)";

    /**
     * True when the Book table holds at least one row, whatever its status.
     */
    public static boolean hasBooks (SQLiteDatabase db){
        String query = "SELECT * FROM " + TABLE_BOOK;
        Cursor cursor =  db.rawQuery(query, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    public static boolean hasActiveBooks (SQLiteDatabase db){
        // Rows whose status is NULL are left out as well, because NULL compared with != yields
        // NULL in SQLite rather than true.
        String query = "SELECT * FROM " + TABLE_BOOK + " where " + BookDB.STATUS + "!=4 and " + BookDB.STATUS + "!=5";
        Cursor cursor =  db.rawQuery(query, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Updates the stored booking, or inserts it when it is not stored yet, so a booking fetched
     * again replaces its older copy instead of hiding behind it.
     */
    public static void saveBook (SQLiteDatabase db, Book book){
        // Values come from toContentValues, so the same column rules apply whether the row is
        // updated or inserted.
        ContentValues values = toContentValues(book);
        // update returns how many rows changed, so zero means no row has this id and the booking
        // is inserted; if several rows share the id, all of them are overwritten. A null id
        // becomes the text "null" through String.valueOf.
        if (db.update(TABLE_BOOK, values, BOOK_ID + "=?", new String[]{String.valueOf(book.getBookId())}) == 0) {
            db.insert(TABLE_BOOK, null, values);
        }
    }

    /**
     * Inserts without checking, so calling it for a stored booking adds a second row with the same
     * bookId; queryBooks collapses such rows with GROUP BY and getBookById returns the first one
     * found.
     */
    public static void insertBook (SQLiteDatabase db, Book book){
        //Insert data to table
        db.insert(TABLE_BOOK, null, toContentValues(book));
    }

    public static void insertSentMessage (SQLiteDatabase db, Message message, String bookId){
        ContentValues values = new ContentValues();
        values.put(MESSAGE_ID, message.getId());
        values.put(TIME, message.getTime());
        values.put(MESSAGE, message.getMessage());
        values.put(IS_SENDER, 1);
        // A sent message starts with status 0 until updateMessageStatus changes it.
        values.put(MESSAGE_STATUS, 0);
        values.put(MESSAGE_BOOK_ID, bookId);
        //Insert data to table
        db.insert(TABLE_MESSAGE, null, values);
    }

    public static void insertReceivedMessage (SQLiteDatabase db, Message message, String bookId){
        ContentValues values = new ContentValues();
        values.put(MESSAGE_ID, message.getId());
        values.put(TIME, message.getTime());
        values.put(MESSAGE, message.getMessage());
        // No m_status is put, so the column stays NULL; getMessages reads it with getInt, which
        // gives 0 for NULL on Android's SQLite cursor.
        values.put(IS_SENDER, 0);
        values.put(MESSAGE_BOOK_ID, bookId);
        //Insert data to table
        db.insert(TABLE_MESSAGE, null, values);
    }

    /**
     * Matches on the message id alone, across all bookings.
     */
    public static void updateMessageStatus(SQLiteDatabase db, String messageId, int status){
        ContentValues values = new ContentValues();
        values.put(MESSAGE_STATUS, status);
        db.update(BookDB.TABLE_MESSAGE, values, MESSAGE_ID +"=?", new String[]{messageId});
    }

    /**
     * Saves one by one, so a list fetched again updates the bookings already stored.
     */
    public static void insertBooks (SQLiteDatabase db,  List<Book> books){
        // An empty list writes nothing; each booking goes through saveBook's update-then-insert
        // step.
        for (Book book : books){
            saveBook(db, book);
        }
    }

    /**
     * Builds the full column set for one booking, used by saveBook, insertBook, updateBook and
     * updateDriverLocation. Flags become the text "true" or "false", and each geo array is read as
     * index 0 longitude and index 1 latitude.
     */
    public static ContentValues toContentValues(Book book) {
        ContentValues values = new ContentValues();
        values.put(PICK_UP_TIME, book.getPickUpTime());
        values.put(BOOK_ID, book.getBookId());
        values.put(FLEET_ID, book.getFleetId());
        values.put(LOCAL_TOKEN, book.getLocalToken());
        values.put(CROSS_TOKEN, book.getCrossToken());
        values.put(GATEWAY, book.getGateway());
        values.put(CARD_MASK, book.getCardMask());
        values.put(NOTE, book.getNote());
        values.put(PROMO_VALUE, book.getPromoValue());
        values.put(VEHICLE_TYPE_REQUEST, book.getVehicleTypeRequest());
        values.put(VHC_ID, book.getVhcId());
        values.put(DRIVER_AVATAR, book.getDriverAvatar());
        values.put(DRIVER_FIRST_NAME, book.getDriverFirstName());
        values.put(DRIVER_LAST_NAME, book.getDriverLastName());
        values.put(DRIVER_PHONE, book.getDriverPhone());
        values.put(DRIVER_USER_ID, book.getDriverUserId());
        values.put(VEHICLE_AVATAR, book.getVehicleAvatar());
        values.put(VEHICLE_MAKE, book.getVehicleMakeName());
        values.put(VEHICLE_MODEL, book.getVehicleModelName());
        values.put(PLATE_NUMBER, book.getPlateNumber());
        values.put(LIKED, book.getLiked());
        values.put(STATUS, book.getStatus());
        values.put(PRICING_TYPE, book.getPricingType());
        values.put(VEHICLE_TYPE, book.getVehicleType());
        values.put(POLICIES, book.getPolicies());
        values.put(CURRENCY_SYMBOL, book.getCurrencySymbol());
        values.put(CURRENCY_ISO, book.getCurrencyISO());
        values.put(BOOK_FROM, book.getBookFrom());
        values.put(TOKEN, book.getToken());
        values.put(AIRLINE, book.getAirline());
        values.put(FLIGHT_NUMBER, book.getFlightNumber());
        values.put(DRIVER_LAT, book.getDriverLat());
        values.put(DRIVER_LON, book.getDriverLon());
        values.put(CROSS_ZONE, book.isCrossZone()?"true":"false");
        values.put(SAME_ZONE, book.isSameZone()?"true":"false");
        values.put(TIME_PICK_UP, book.isTimePickUp()?"true":"false");
        values.put(STOPPED_DISPATCH, book.isStoppedDispatch()?"true":"false");
        values.put(PICKUP_ADDRESS, book.getPickup().getAddress());
        // An exception in this block, such as from a null or short geo array, skips the pickup
        // puts that follow it: with a null geo, longitude, latitude, timezone and zip code are all
        // left out. An update then keeps the stored values for those columns, and an insert leaves
        // them NULL.
        try {
            values.put(PICKUP_LNG, book.getPickup().getGeo()[0]);
            values.put(PICKUP_LAT, book.getPickup().getGeo()[1]);
            values.put(PICKUP_TIMEZONE, book.getPickup().getTimezone());
            values.put(PICKUP_ZIP_CODE, book.getPickup().getZipCode());
        } catch (Exception e){
        }
        // With no destination, or an empty address, the destination columns are left out, so an
        // update keeps the previously stored destination instead of clearing it.
        if (book.getDestination() != null && !TextUtils.isEmpty(book.getDestination().getAddress())) {
            values.put(DEST_ADDRESS, book.getDestination().getAddress());
            values.put(DEST_LNG, book.getDestination().getGeo()[0]);
            values.put(DEST_LAT, book.getDestination().getGeo()[1]);
            values.put(DEST_ZIP_CODE, book.getDestination().getZipCode());
        }
        return values;
    }

    /**
     * Like the other update methods below, this changes only rows with a matching bookId and adds
     * nothing when none exists.
     */
    public static void updateStoppedDispatch(SQLiteDatabase db, String bookId, boolean isStopped){
        ContentValues values = new ContentValues();
        values.put(STOPPED_DISPATCH, isStopped ? "true" : "false");
        db.update(TABLE_BOOK, values, BOOK_ID+"=?", new String[]{bookId});
    }

    /**
     * A status of 4 or 5 moves the booking into the history list of queryBooks; any other value
     * keeps it in the active list.
     */
    public static void updateStatus(SQLiteDatabase db, String bookId, int status){
        ContentValues values = new ContentValues();
        values.put(STATUS, status);
        db.update(TABLE_BOOK, values, BOOK_ID+"=?", new String[]{bookId});
    }

    public static void updateNote(SQLiteDatabase db, String bookId, String note){
        ContentValues values = new ContentValues();
        values.put(NOTE, note);
        db.update(TABLE_BOOK, values, BOOK_ID+"=?", new String[]{bookId});
    }

    public static void updateDestination(SQLiteDatabase db, String bookId, BookingLocation destination){
        ContentValues values = new ContentValues();
        values.put(DEST_ADDRESS, destination.getAddress());
        // Index 1 is latitude and index 0 is longitude, the same order toContentValues uses.
        values.put(DEST_LAT, destination.getGeo()[1]);
        values.put(DEST_LNG, destination.getGeo()[0]);
        values.put(DEST_ZIP_CODE, destination.getZipCode());
        db.update(TABLE_BOOK, values, BOOK_ID+"=?", new String[]{bookId});
    }

    public static void updateDestinationAndStatus(SQLiteDatabase db, String bookId, BookingLocation destination){
        ContentValues values = new ContentValues();
        // Status 3 is neither 4 nor 5, so the booking stays in the active list of queryBooks.
        values.put(STATUS, 3);
        values.put(DEST_ADDRESS, destination.getAddress());
        values.put(DEST_LAT, destination.getGeo()[1]);
        values.put(DEST_LNG, destination.getGeo()[0]);
        values.put(DEST_ZIP_CODE, destination.getZipCode());
        db.update(TABLE_BOOK, values, BOOK_ID+"=?", new String[]{bookId});
    }

    /**
     * Rewrites every column from the book but, unlike saveBook, adds no row when the id is not
     * stored.
     */
    public static void updateBook(SQLiteDatabase db, Book book){
        ContentValues values = toContentValues(book);
        db.update(TABLE_BOOK, values, BOOK_ID+"=?", new String[]{book.getBookId()});
    }

    public static void updateDriverLocation(SQLiteDatabase db, Book book){
        // Writes the whole row from the book, not just the driver position; toContentValues
        // already includes the driver coordinates.
        ContentValues values = toContentValues(book);
        values.put(DRIVER_LAT, book.getDriverLat());
        values.put(DRIVER_LON, book.getDriverLon());
        db.update(TABLE_BOOK, values, BOOK_ID+"=?", new String[]{book.getBookId()});
    }

    /**
     * min is the row offset and perPage the row count for LIMIT: min 20 with perPage 10 returns
     * the 21st to 30th matching rows. History is ordered by pickup time ascending and active
     * bookings descending; pickup time is a TEXT column, so this is text order. A row with NULL
     * status appears in neither list, and the method returns null, not an empty list, when no row
     * matches.
     */
    public static List<Book> queryBooks (SQLiteDatabase db, int min, int perPage, boolean history){
        String query;
        List<Book> books = null;
        if (history){//get only history
            // GROUP BY bookId keeps one row per booking when duplicates exist; SQLite takes the
            // other columns from one row of each group without a stated choice.
            query = "SELECT * FROM " + TABLE_BOOK + " where " + BookDB.STATUS + "=4 or " + BookDB.STATUS + "=5 GROUP BY " + BookDB.BOOK_ID + " ORDER BY " + BookDB.PICK_UP_TIME + " LIMIT " + min + ", " + perPage;
        }else{//get active + scheduled
            query = "SELECT * FROM " + TABLE_BOOK + " where " + BookDB.STATUS + "!=4 and " + BookDB.STATUS + "!=5 GROUP BY " + BookDB.BOOK_ID + " ORDER BY " + BookDB.PICK_UP_TIME + " DESC LIMIT " + min + ", " + perPage;
        }
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()){
            books = new ArrayList<Book>();
            // Builds a Book from the cursor's current row and advances until the cursor is past
            // the last row.
            while (!cursor.isAfterLast()) {
                Book book = cursorToBook(cursor);
                books.add(book);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return books;
    }

    /**
     * Returns the first matching row, or null when the id is not stored.
     */
    public static Book getBookById (SQLiteDatabase db, String bookId){
        Book book = null;
        String query = "SELECT * FROM " + BookDB.TABLE_BOOK + " where " + BookDB.BOOK_ID + "=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(bookId)});
        if (cursor.moveToFirst()){
            book = cursorToBook(cursor);
        }
        cursor.close();
        return book;
    }

    /**
     * Reads the row at the cursor's current position, looking each column up by name, so the
     * cursor must carry all Book columns, as SELECT * does. Cross-zone, same-zone and
     * stopped-dispatch must be non-NULL because equals is called on their values; time pick-up is
     * read with "true".equals, so NULL there gives false. toContentValues always writes all four.
     */
    public static Book cursorToBook (Cursor cursor){
        Book book = new Book();
        book.setPickUpTime(cursor.getString(cursor.getColumnIndex(PICK_UP_TIME)));
        book.setBookId(cursor.getString(cursor.getColumnIndex(BOOK_ID)));
        book.setFleetId(cursor.getString(cursor.getColumnIndex(FLEET_ID)));
        book.setLocalToken(cursor.getString(cursor.getColumnIndex(LOCAL_TOKEN)));
        book.setCrossToken(cursor.getString(cursor.getColumnIndex(CROSS_TOKEN)));
        book.setGateway(cursor.getString(cursor.getColumnIndex(GATEWAY)));
        book.setCardMask(cursor.getString(cursor.getColumnIndex(CARD_MASK)));
        book.setNote(cursor.getString(cursor.getColumnIndex(NOTE)));
        book.setPromoValue(cursor.getString(cursor.getColumnIndex(PROMO_VALUE)));
        book.setVehicleTypeRequest(cursor.getString(cursor.getColumnIndex(VEHICLE_TYPE_REQUEST)));
        book.setVhcId(cursor.getString(cursor.getColumnIndex(VHC_ID)));
        book.setDriverAvatar(cursor.getString(cursor.getColumnIndex(DRIVER_AVATAR)));
        book.setDriverFirstName(cursor.getString(cursor.getColumnIndex(DRIVER_FIRST_NAME)));
        book.setDriverLastName(cursor.getString(cursor.getColumnIndex(DRIVER_LAST_NAME)));
        book.setDriverPhone(cursor.getString(cursor.getColumnIndex(DRIVER_PHONE)));
        book.setDriverUserId(cursor.getString(cursor.getColumnIndex(DRIVER_USER_ID)));
        book.setVehicleAvatar(cursor.getString(cursor.getColumnIndex(VEHICLE_AVATAR)));
        book.setVehicleMakeName(cursor.getString(cursor.getColumnIndex(VEHICLE_MAKE)));
        book.setVehicleModelName(cursor.getString(cursor.getColumnIndex(VEHICLE_MODEL)));
        book.setPlateNumber(cursor.getString(cursor.getColumnIndex(PLATE_NUMBER)));
        book.setLiked(cursor.getString(cursor.getColumnIndex(LIKED)));
        book.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
        book.setPricingType(cursor.getInt(cursor.getColumnIndex(PRICING_TYPE)));
        book.setVehicleType(cursor.getString(cursor.getColumnIndex(VEHICLE_TYPE)));
        book.setPolicies(cursor.getString(cursor.getColumnIndex(POLICIES)));
        book.setCurrencySymbol(cursor.getString(cursor.getColumnIndex(CURRENCY_SYMBOL)));
        book.setCurrencyISO(cursor.getString(cursor.getColumnIndex(CURRENCY_ISO)));
        book.setBookFrom(cursor.getString(cursor.getColumnIndex(BOOK_FROM)));
        book.setToken(cursor.getString(cursor.getColumnIndex(TOKEN)));
        book.setAirline(cursor.getString(cursor.getColumnIndex(AIRLINE)));
        book.setFlightNumber(cursor.getString(cursor.getColumnIndex(FLIGHT_NUMBER)));
        book.setCrossZone(cursor.getString(cursor.getColumnIndex(CROSS_ZONE)).equals("true"));
        book.setSameZone(cursor.getString(cursor.getColumnIndex(SAME_ZONE)).equals("true"));
        book.setTimePickUp("true".equals(cursor.getString(cursor.getColumnIndex(TIME_PICK_UP))));
        book.setStoppedDispatch(cursor.getString(cursor.getColumnIndex(STOPPED_DISPATCH)).equals("true"));
        //Pick up
        BookingLocation pickup = new BookingLocation();
        pickup.setAddress(cursor.getString(cursor.getColumnIndex(PICKUP_ADDRESS)));
        // Geo is rebuilt as longitude then latitude, mirroring toContentValues.
        pickup.setGeo(new double[]{cursor.getDouble(cursor.getColumnIndex(PICKUP_LNG)), cursor.getDouble(cursor.getColumnIndex(PICKUP_LAT))});
        pickup.setZipCode(cursor.getString(cursor.getColumnIndex(PICKUP_ZIP_CODE)));
        pickup.setTimezone(cursor.getString(cursor.getColumnIndex(PICKUP_TIMEZONE)));
        book.setPickup(pickup);
        //Destination
        String address = cursor.getString(cursor.getColumnIndex(DEST_ADDRESS));
        // A NULL or empty address leaves the destination null, which matches the case where
        // toContentValues skipped the destination columns.
        if (!TextUtils.isEmpty(address)) {
            BookingLocation destination = new BookingLocation();
            destination.setAddress(address);
            destination.setGeo(new double[]{cursor.getDouble(cursor.getColumnIndex(DEST_LNG)), cursor.getDouble(cursor.getColumnIndex(DEST_LAT))});
            destination.setZipCode(cursor.getString(cursor.getColumnIndex(DEST_ZIP_CODE)));
            book.setDestination(destination);
        }
        return book;
    }


    /**
     * Returns null, not an empty list, when the booking has no messages; with no ORDER BY, rows
     * come in SQLite's own order.
     */
    public static ArrayList<Message> getMessages (SQLiteDatabase db, String bookId){
        ArrayList<Message> messages = null;
        String query = "select  * from " + TABLE_MESSAGE + " where " + MESSAGE_BOOK_ID + "=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(bookId)});
        cursor.moveToFirst();
        if (cursor.moveToFirst()){
            messages = new ArrayList<Message>();
            while (!cursor.isAfterLast()) {
                // An isSender value above zero marks a message sent from this device.
                Message message = new Message(cursor.getString(cursor.getColumnIndex(MESSAGE_ID)),
                        cursor.getInt(cursor.getColumnIndex(IS_SENDER)) > 0,
                        cursor.getString(cursor.getColumnIndex(MESSAGE)),
                        cursor.getString(cursor.getColumnIndex(TIME)),
                        cursor.getInt(cursor.getColumnIndex(MESSAGE_STATUS)));
                messages.add(message);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return messages;
    }

    /**
     * Removes every row with this bookId, duplicates included; rows in the Message table are left
     * as they are.
     */
    public static void deleteBook(SQLiteDatabase db, String bookId){
        db.delete(TABLE_BOOK, BOOK_ID+"=?", new String[]{bookId});
    }
}
