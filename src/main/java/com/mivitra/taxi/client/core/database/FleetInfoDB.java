/*
 * Static helpers that store one fleet's configuration and its payment methods in two tables of a
 * database the caller passes in, so no connection is held here. saveFleetInfo flattens a FleetInfo
 * into the FleetInfo row with update-then-insert, then replaces the whole PaymentMethod table.
 * Each getter runs its own query and reads the first row. Flags are stored in two forms,
 * "true"/"false" text for some columns and 1/0 integers for others, and each getter matches its
 * column's form. Nested settings objects are kept as Gson JSON text and parsed again on every
 * read.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mivitra.taxi.client.core.model.fleet.FleetInfo;
import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

public class FleetInfoDB {
    public static final String fleetIdColumn = "fleetId";
    public static final String nameColumn = "name";
    public static final String phoneColumn = "phone";
    public static final String currencyIsoColumn = "C_iso";
    public static final String currencySymbolColumn = "C_symbol";
    public static final String maximumBookAheadColumn ="maximumBookAhead";
    public static final String homeHeadingColumn = "homeHeading";
    public static final String typeColumn ="p_type";
    public static final String gatewayColumn ="p_gateway";
    public static final String activeColumn = "P_isActive";
    public static final String unitDistanceColumn = "unitDistance";
    public static final String additionalServiceColumn = "additionalService";
    public static final String tipActiveColumn = "tipActive";
    public static final String generalSettingColumn = "generalSetting";
    public static final String googleAddressColumn = "googleAddress";
    public static final String format24HourColumn = "format24Hour";
    public static final String showTrackLinkColumn = "showTrackLink";
    public static final String wrongPsgColumn = "wrongPsg";
    public static final String bookNowLabelColumn = "bookNowLabel";
    public static final String bookLaterLabelColumn = "bookLaterLabel";
    public static final String waitingForProcessLabelColumn = "waitingForProcessLabel";
    public static final String partyLocColumn = "isPartyLoc";
    public static final String dispatch3rdColumn = "dispatch3rd";

    public static final String corporateNameColumn = "corporateName";
    public static final String renreRenIdColumn = "p_renreRenId";
    public static final String renreRenKeyColumn = "p_renreRenKey";
    public static final String balanceColumn = "p_balance";

    public static final String FLEET_INFO_TABLE = "FleetInfo";
    public static final String PAYMENT_METHOD_TABLE = "PaymentMethod";

    /**
     * No key or constraint; the single-row rule is kept by saveFleetInfo's update-then-insert.
     * format24Hour, isPartyLoc and dispatch3rd hold "true"/"false" text, while tipActive,
     * showTrackLink and wrongPsg hold 1 or 0.
     */
    public static final String CREATE_FLEET_INFO_TABLE = "CREATE TABLE " + FLEET_INFO_TABLE + "("
            + fleetIdColumn + " TEXT," + nameColumn + " TEXT,"
            + phoneColumn + " TEXT,"
            + unitDistanceColumn + " INTEGER,"
            + currencySymbolColumn + " TEXT,"
            + format24HourColumn + " TEXT,"
            + currencyIsoColumn + " TEXT,"
            + maximumBookAheadColumn + " INTEGER,"
            + additionalServiceColumn + " TEXT,"
            + generalSettingColumn + " TEXT,"
            + tipActiveColumn + " INTEGER,"
            + homeHeadingColumn + " TEXT,"
            + googleAddressColumn + " INTEGER,"
            + showTrackLinkColumn + " INTEGER,"
            + wrongPsgColumn + " INTEGER,"
            + partyLocColumn + " TEXT,"
            + dispatch3rdColumn + " TEXT,"
            + bookNowLabelColumn + " TEXT,"
            + bookLaterLabelColumn + " TEXT,"
            + waitingForProcessLabelColumn + " TEXT)";

    /**
     * One row per payment method as last saved; rows with P_isActive 0 are stored but never
     * returned by the readers below.
     */
    public static final String CREATE_PAYMENT_METHOD_TABLE = "CREATE TABLE " + PAYMENT_METHOD_TABLE + "("
            + typeColumn + " TEXT,"
            + gatewayColumn + " TEXT,"
            + corporateNameColumn + " TEXT,"
            + renreRenKeyColumn + " TEXT,"
            + renreRenIdColumn + " TEXT,"
            + balanceColumn + " DOUBLE,"
            + activeColumn + " INTEGER)";


    /**
     * getCurrency() must be non-null, since both currency fields are read from it. The 24-hour,
     * party-location and third-party-dispatch flags become "true"/"false" text, and the other
     * booleans become 1 or 0, matching how each getter reads them back.
     */
    public static void saveFleetInfo(SQLiteDatabase db, FleetInfo fleetInfo) {

        ContentValues fleetInfoValues = new ContentValues();
        fleetInfoValues.put(currencySymbolColumn, fleetInfo.getCurrency().getSymbol());
        fleetInfoValues.put(currencyIsoColumn, fleetInfo.getCurrency().getIso());
        fleetInfoValues.put(nameColumn, fleetInfo.getName());
        fleetInfoValues.put(phoneColumn, fleetInfo.getPhone());
        fleetInfoValues.put(maximumBookAheadColumn, fleetInfo.getMaximumBookAhead());
        fleetInfoValues.put(tipActiveColumn, (fleetInfo.isTipActive() ? 1 : 0));
        fleetInfoValues.put(homeHeadingColumn, fleetInfo.getHomeHeading());
        fleetInfoValues.put(googleAddressColumn, fleetInfo.getGoogleAddress());
        fleetInfoValues.put(format24HourColumn, fleetInfo.isFormat24Hour() ? "true" : "false");
        fleetInfoValues.put(showTrackLinkColumn, (fleetInfo.isShowTrackLink() ? 1 : 0));
        fleetInfoValues.put(wrongPsgColumn, (fleetInfo.isWrongPax() ? 1 : 0));
        fleetInfoValues.put(partyLocColumn, (fleetInfo.isPartyLoc() ? "true" : "false"));
        fleetInfoValues.put(dispatch3rdColumn, (fleetInfo.isDispatch3rd() ? "true" : "false"));
        fleetInfoValues.put(bookNowLabelColumn, fleetInfo.getBookNowLabel());
        fleetInfoValues.put(bookLaterLabelColumn, fleetInfo.getBookLaterLabel());
        fleetInfoValues.put(waitingForProcessLabelColumn, fleetInfo.getWaitingForProcessLabel());

        // When a JSON field is null its key is left out of the values, so an update keeps the JSON
        // stored before rather than clearing it, and a fresh insert leaves the column null.
        if (fleetInfo.getAdditionalService() != null) {
            fleetInfoValues.put(additionalServiceColumn, new Gson().toJson(fleetInfo.getAdditionalService()));
        }

        if (fleetInfo.getGeneralSetting() != null) {
            fleetInfoValues.put(generalSettingColumn, new Gson().toJson(fleetInfo.getGeneralSetting()));
        }

        // An update with no WHERE clause rewrites every row and returns 0 only on an empty table,
        // which is the one case that inserts.
        if (db.update(FLEET_INFO_TABLE, fleetInfoValues, null, null) == 0) {
            db.insert(FLEET_INFO_TABLE, null, fleetInfoValues);
        }

        // A null list leaves the stored payment methods untouched; an empty list clears them,
        // because savePaymentMethods deletes before inserting.
        if (fleetInfo.getPaymentClearanceHouses() != null) {
            savePaymentMethods(db, fleetInfo.getPaymentClearanceHouses());
        }
    }

    /**
     * Replaces the whole table: the WHERE clause "1" is true for every row, so all old methods are
     * deleted before the new ones are written.
     */
    public static void savePaymentMethods(SQLiteDatabase db, List<PaymentMethod> paymentMethods) {
        db.delete(PAYMENT_METHOD_TABLE, "1", null);
        // One ContentValues is reused, but each pass sets all seven columns, so no value carries
        // over from one method to the next.
        ContentValues values = new ContentValues();
        for (PaymentMethod paymentMethod : paymentMethods) {
            values.put(typeColumn, paymentMethod.getType());
            values.put(activeColumn, paymentMethod.isActive() ? 1 : 0);
            values.put(gatewayColumn, paymentMethod.getGateway());
            values.put(renreRenIdColumn, paymentMethod.getRenrerenAppId());
            values.put(renreRenKeyColumn, paymentMethod.getRenrerenAppKey());
            values.put(corporateNameColumn, paymentMethod.getCorporateName());
            values.put(balanceColumn, paymentMethod.getBalance());
            db.insert(PAYMENT_METHOD_TABLE, null, values);
        }
    }


    /**
     * Returns null, not an empty list, when no active method exists, so callers must check for
     * null. Inactive rows are filtered out by the query itself.
     */
    public static List<PaymentMethod> getPaymentMethods(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + PAYMENT_METHOD_TABLE + " WHERE " + activeColumn + " = 1", null);
        List<PaymentMethod> paymentMethods = null;
        if (cursor.moveToFirst()) {
            paymentMethods = new ArrayList<>();
            // moveToFirst has already placed the cursor on the first row, so each pass reads
            // before advancing and the loop ends once moveToNext passes the last row.
            while (!cursor.isAfterLast()) {
                PaymentMethod paymentMethod = readPaymentMethod(cursor);
                paymentMethods.add(paymentMethod);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return paymentMethods;
    }

    /**
     * Returns the first active row whose type matches, or null. The type is bound as a parameter;
     * String.valueOf turns a null type into the text "null", which matches only a row with that
     * literal type.
     */
    public static PaymentMethod getActivePaymentMethod(SQLiteDatabase db, String type) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + PAYMENT_METHOD_TABLE + " WHERE " + typeColumn + " = ?"
                + " and " + activeColumn + " = 1", new String[]{String.valueOf(type)});
        PaymentMethod paymentMethod = null;
        if (cursor.moveToFirst()) {
            paymentMethod = readPaymentMethod(cursor);
            cursor.close();
            return paymentMethod;
        }
        cursor.close();
        return paymentMethod;
    }

    /**
     * The query only tests for existence: the result is true when at least one active row has type
     * 'credit', which is exactly when moveToFirst succeeds.
     */
    public static boolean hasActiveCreditPayment(SQLiteDatabase db) {
        String selectQuery = "SELECT * FROM " + PAYMENT_METHOD_TABLE + " WHERE " + activeColumn + " =1 and "+typeColumn+"='credit'";
        Cursor cursor = db.rawQuery(selectQuery, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Returns 0 when the FleetInfo table has no row; otherwise the stored INTEGER is read as an
     * int and widened to long.
     */
    public static long getMaximumBookAhead(SQLiteDatabase db) {
        long value = 0;
        Cursor cursor = db.rawQuery("SELECT " + maximumBookAheadColumn + " FROM " + FLEET_INFO_TABLE, null);

        if (cursor.moveToFirst()) {
            value = cursor.getInt(0);
        }
        cursor.close();
        return value;
    }

    /**
     * Null when the table has no row or the column is null; getHomeHeading,
     * getWaitingForProcessLabel and getPhone follow the same pattern for their columns.
     */
    public static String getCurrencyIso(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT " + currencyIsoColumn + " FROM " + FLEET_INFO_TABLE, null);
        String result = null;

        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }

        cursor.close();
        return result;
    }

    /**
     * Returns the stored integer unchanged, or 0 when no row exists.
     */
    public static int getGoogleAddress(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT " + googleAddressColumn + " FROM " + FLEET_INFO_TABLE, null);
        int result = 0;

        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }

        cursor.close();
        return result;
    }

    /**
     * The column holds the text written by saveFleetInfo, so only the exact string "true" gives
     * true; a missing row or a null value gives false.
     */
    public static boolean isFormat24Hour(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT " + format24HourColumn + " FROM " + FLEET_INFO_TABLE, null);
        boolean result = false;

        if (cursor.moveToFirst()) {
            result = "true".equals(cursor.getString(0));
        }

        cursor.close();
        return result;
    }

    /**
     * Integer flag: any stored value above 0 counts as on, so 1 gives true, while 0 or a missing
     * row gives false.
     */
    public static boolean isShowTrackLink(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT " + showTrackLinkColumn + " FROM " + FLEET_INFO_TABLE, null);
        boolean result = false;

        if (cursor.moveToFirst()) {
            result = cursor.getInt(0) > 0;
        }

        cursor.close();
        return result;
    }

    /**
     * Index 0 is the show-track-link flag and index 1 the wrongPsg flag; both stay false when no
     * row exists, since a new boolean array starts all false.
     */
    public static boolean[] getShowTrackLinkAndWrongPsg(SQLiteDatabase db) {
        boolean[] result = new boolean[2];
        Cursor cursor = db.rawQuery("SELECT " + showTrackLinkColumn + "," + wrongPsgColumn+ " FROM " + FLEET_INFO_TABLE, null);
        if (cursor.moveToFirst()) {
            result[0] = cursor.getInt(0) > 0;
            result[1] = cursor.getInt(1) > 0;
        }

        cursor.close();
        return result;
    }

    /**
     * Text flag read like isFormat24Hour: only the exact string "true" yields true.
     */
    public static boolean isPartyLoc(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT " + partyLocColumn + " FROM " + FLEET_INFO_TABLE, null);
        boolean result = false;

        if (cursor.moveToFirst()) {
            result = "true".equals(cursor.getString(0));
        }

        cursor.close();
        return result;
    }

    /**
     * Text flag as well, so it is compared with "true" rather than read as an integer.
     */
    public static boolean isDispatch3rd(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT " + dispatch3rdColumn + " FROM " + FLEET_INFO_TABLE, null);
        boolean result = false;

        if (cursor.moveToFirst()) {
            result = "true".equals(cursor.getString(0));
        }

        cursor.close();
        return result;
    }

    public static String getHomeHeading(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT " + homeHeadingColumn + " FROM " + FLEET_INFO_TABLE, null);
        String result = null;

        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }

        cursor.close();
        return result;
    }

    /**
     * Null when no FleetInfo row exists; otherwise index 0 is the book-now label and index 1 the
     * book-later label, and index 2 is never filled.
     */
    public static String[] getBookLabels(SQLiteDatabase db) {
        String[] result = null;
        Cursor cursor = db.rawQuery("select "+bookNowLabelColumn+","+bookLaterLabelColumn+" from " + FLEET_INFO_TABLE, null);
        if (cursor.moveToFirst()) {
            result = new String[3];
            result[0] = cursor.getString(0);
            result[1] = cursor.getString(1);
        }
        cursor.close();
        return result;
    }

    public static String getWaitingForProcessLabel(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT " + waitingForProcessLabelColumn + " FROM " + FLEET_INFO_TABLE, null);
        String result = null;

        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }

        cursor.close();
        return result;
    }

    /**
     * Parses the generalSetting JSON on every call. A missing row, a null value or empty text
     * gives false without calling Gson; malformed text makes Gson throw.
     */
    public static boolean isShowPromo(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT " + generalSettingColumn + " FROM " + FLEET_INFO_TABLE, null);
        FleetInfo.GeneralSetting generalSetting = null;

        if (cursor.moveToFirst()) {
            String str = cursor.getString(0);
            if (!TextUtils.isEmpty(str)) {
                generalSetting = (new Gson()).fromJson(str, FleetInfo.GeneralSetting.class);
            }
        }

        cursor.close();
        return generalSetting != null && generalSetting.isShowPromo();
    }

    /**
     * Same parsing path as isShowPromo, returning a different flag from the parsed settings.
     */
    public static boolean isSwitchMapProvider(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT " + generalSettingColumn + " FROM " + FLEET_INFO_TABLE, null);
        FleetInfo.GeneralSetting generalSetting = null;

        if (cursor.moveToFirst()) {
            String str = cursor.getString(0);
            if (!TextUtils.isEmpty(str)) {
                generalSetting = (new Gson()).fromJson(str, FleetInfo.GeneralSetting.class);
            }
        }

        cursor.close();
        return generalSetting != null && generalSetting.isSwitchMapProvider();
    }

    /**
     * Integer flag written as 1 or 0 by saveFleetInfo; any value above 0 counts as active.
     */
    public static boolean isTipActive(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT " + tipActiveColumn + " FROM " + FLEET_INFO_TABLE, null);
        boolean result = false;

        if (cursor.moveToFirst()) {
            result = cursor.getInt(0) > 0;
        }

        cursor.close();
        return result;
    }

    public static String getPhone(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT " + phoneColumn + " FROM " + FLEET_INFO_TABLE, null);
        String phone = null;

        if (cursor.moveToFirst()) {
            phone = cursor.getString(0);
        }

        cursor.close();
        return phone;
    }

    /**
     * Only updates and never inserts: with no FleetInfo row nothing is stored and false is
     * returned, so saveFleetInfo must have run first. True means at least one row changed.
     */
    public static boolean updateAdditionalService(SQLiteDatabase db, String json) {
        ContentValues value = new ContentValues();
        value.put(additionalServiceColumn, json);
        //update fleetInfo
        long result = db.update(FLEET_INFO_TABLE, value, null, null);

        return result != 0;
    }

    /**
     * Returns null for a missing row or an empty column; otherwise it returns a new object parsed
     * from the stored JSON, and changes to that object are not written back unless
     * saveAdditionalService is called.
     */
    public static FleetInfo.AdditionalService getAdditionalService(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT " + additionalServiceColumn + " FROM " + FLEET_INFO_TABLE, null);
        FleetInfo.AdditionalService service = null;

        if (cursor.moveToFirst()) {
            String str = cursor.getString(0); // stored as JSON
            if (!TextUtils.isEmpty(str)) {
                service = (new Gson()).fromJson(str, FleetInfo.AdditionalService.class);
            }
        }

        cursor.close();
        return service;
    }

    /**
     * A null argument is ignored rather than clearing the column, and the boolean from
     * updateAdditionalService is discarded, so a missing FleetInfo row goes unreported.
     */
    public static void saveAdditionalService(SQLiteDatabase db, FleetInfo.AdditionalService additionalService) {
        if (additionalService != null) {
            String json = (new Gson()).toJson(additionalService);
            updateAdditionalService(db, json);
        }
    }

    /**
     * Reads the cursor's current row by column name, so it works with SELECT * in any column
     * order; the cursor must already be positioned on a row.
     */
    @NonNull
    public static PaymentMethod readPaymentMethod(Cursor cursor) {
        PaymentMethod paymentMethod = new PaymentMethod();
        paymentMethod.setType(cursor.getString(cursor.getColumnIndex(typeColumn)));
        paymentMethod.setGateway(cursor.getString(cursor.getColumnIndex(gatewayColumn)));
        paymentMethod.setCorporateName(cursor.getString(cursor.getColumnIndex(corporateNameColumn)));
        paymentMethod.setRenrerenAppId(cursor.getString(cursor.getColumnIndex(renreRenIdColumn)));
        paymentMethod.setRenrerenAppKey(cursor.getString(cursor.getColumnIndex(renreRenKeyColumn)));
        paymentMethod.setBalance(cursor.getDouble(cursor.getColumnIndex(balanceColumn)));
        // only active methods are read from the table
        paymentMethod.setActive(true);
        return paymentMethod;
    }
}
