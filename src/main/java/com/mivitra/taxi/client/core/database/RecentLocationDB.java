/*
 * Keeps saved places and recent places in one table and tells them apart by the type column. Home
 * and frequent each get a single slot, maintained by update-then-insert. saveBookLocations adds a
 * booking's pickup and destination as recent rows and trims those rows to five. buildValues and
 * readLocation convert between a BookingLocation and a row. The single-row getters return null
 * when nothing matches.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.taxi.client.core.model.book.Book;

import java.util.ArrayList;
import java.util.List;

public class RecentLocationDB {

    public static final String recentLocationTable = "RecentLocation";

    /**
     * Auto-incremented key. In this class it is used only by saveBookLocations, to delete surplus
     * recent rows one at a time.
     */
    public static final String idColumn = "id";
    public static final String addressColumn = "address";
    public static final String zipCodeColumn = "zipCode";
    public static final String latColumn = "lat";
    public static final String lngColumn = "lng";
    public static final String cityColumn = "city";
    // 1 = pickup, 2 = destination, 3 = home, 4 = frequent
    public static final String typeColumn = "type";
    public static final String typeFromColumn = "type_from";

    public static final String createTableSql =
            "create table " + recentLocationTable + "("
                    + idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + addressColumn + " TEXT,"
                    + zipCodeColumn + " TEXT, "
                    + typeFromColumn + " TEXT, "
                    + latColumn + " DOUBLE, "
                    + lngColumn + " DOUBLE, "
                    + cityColumn + " TEXT, "
                    + typeColumn + " INTEGER)";

    /**
     * Each location is saved only when it is non-null and has a non-empty address. Passing null
     * for one of them leaves its stored row unchanged.
     */
    public static void saveHomeAndFrequentLocation(SQLiteDatabase database, BookingLocation homeLocation, BookingLocation freQuentLocation) {
        if (homeLocation != null && !TextUtils.isEmpty(homeLocation.getAddress())) {
            saveHome(database, homeLocation);
        }
        if (freQuentLocation != null && !TextUtils.isEmpty(freQuentLocation.getAddress())) {
            saveFrequent(database, freQuentLocation);
        }
    }

    /**
     * Overwrites every type 3 row with this location. The update count is zero only when no home
     * row exists, and only then is a new row inserted, so repeated calls keep a single home row.
     */
    public static void saveHome(SQLiteDatabase database, BookingLocation location) {
        ContentValues values = buildValuesWithType(location, 3);
        String where = typeColumn + " = 3";
        int updateRow = database.update(recentLocationTable, values, where, null);
        if (updateRow == 0) {
            database.insert(recentLocationTable, null, values);
        }
    }

    /**
     * Same update-then-insert as saveHome, applied to the type 4 slot.
     */
    public static void saveFrequent(SQLiteDatabase database, BookingLocation location) {
        ContentValues values = buildValuesWithType(location, 4);
        String where = typeColumn + " = 4";
        int updateRow = database.update(recentLocationTable, values, where, null);
        if (updateRow == 0) {
            database.insert(recentLocationTable, null, values);
        }
    }

    /**
     * Returns true when at least one home row was removed, and false when none existed.
     */
    public static boolean deleteHome(SQLiteDatabase database) {
        String strWhere = typeColumn + "=3";
        int result = database.delete(recentLocationTable, strWhere, null);
        return result > 0;
    }

    public static boolean deleteFrequent(SQLiteDatabase database) {
        String strWhere = typeColumn + "=4";
        int result = database.delete(recentLocationTable, strWhere, null);
        return result > 0;
    }

    /**
     * Pickup and destination are matched by address regardless of type. An address already stored
     * as home or frequent therefore has its fields refreshed in place and gets no recent row. A
     * new row is inserted, with type 1 or 2, only when nothing matches. The pickup must not be
     * null because its address is read directly; a null destination is skipped.
     */
    public static void saveBookLocations(SQLiteDatabase database, Book book) {
        BookingLocation pickup = book.getPickup();
        ContentValues values = buildValues(pickup);

        String where = addressColumn + "=?";
        int updateRow = database.update(recentLocationTable, values, where, new String[]{pickup.getAddress()});
        if (updateRow == 0) {
            // The type is added only on the insert path, so an update keeps the matched row's
            // existing type.
            values.put(typeColumn, 1);
            database.insert(recentLocationTable, null, values);
        }

        BookingLocation destination = book.getDestination();
        if (destination != null) {
            values = buildValues(destination);
            updateRow = database.update(recentLocationTable, values, where, new String[]{destination.getAddress()});
            if (updateRow == 0) {
                values.put(typeColumn, 2);
                database.insert(recentLocationTable, null, values);
            }
        }

        // Limit max to 5 items
        String query = "select " + idColumn + " from " + recentLocationTable
                + " WHERE " + typeColumn + " = 1 OR " + typeColumn + " = 2";

        // Without an ORDER BY, the ids come back in SQLite's scan order. The first ids returned
        // are the ones deleted below.
        Cursor cursor = database.rawQuery(query, null);
        int count = cursor.getCount();

        if (count > 5 && cursor.moveToFirst()) {
            int deletedCount = 1;
            // Deletes from the front of the cursor until five recent rows remain. Trace for count
            // 7: with deletedCount 1, 6 >= 5, so one row is deleted. With 2, 5 >= 5, so another is
            // deleted. With 3, 4 < 5 and the loop stops, leaving 5 rows. deletedCount grows only
            // when a delete actually removed a row.
            while (!cursor.isAfterLast() && (count - deletedCount) >= 5) {
                int id = cursor.getInt(0);
                String sqlWhere = idColumn + "=?";
                int deleteRow = database.delete(recentLocationTable, sqlWhere, new String[]{String.valueOf(id)});
                if (deleteRow > 0) {
                    deletedCount++;
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Adds the type code (1 to 4, as listed above the type column) to the common columns built by
     * buildValues.
     */
    public static ContentValues buildValuesWithType(BookingLocation location, int index) {
        ContentValues values = buildValues(location);
        values.put(typeColumn, index);
        return values;
    }
    public static ContentValues buildValues(BookingLocation location) {
        ContentValues values = new ContentValues();
        values.put(zipCodeColumn, location.getZipCode());
        values.put(addressColumn, location.getAddress());
        // The geo array is ordered longitude then latitude. For example, geo [103.8, 1.35] stores
        // lat 1.35 and lng 103.8. getGeo must return an array with at least two elements.
        values.put(latColumn, location.getGeo()[1]);
        values.put(lngColumn, location.getGeo()[0]);
        values.put(cityColumn, location.getCity());
        values.put(typeFromColumn, location.getFrom());
        return values;
    }

    /**
     * Returns the first type 3 row, or null when no home is saved. The finally block closes the
     * cursor on every path.
     */
    public static BookingLocation getHome(final SQLiteDatabase database) {
        Cursor cursor = null;
        BookingLocation result = null;
        try {
            String query = "select  * from " + recentLocationTable
                    + " WHERE " + typeColumn + " = 3";
            cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                result = readLocation(cursor);
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same lookup as getHome, for the type 4 row.
     */
    public static BookingLocation getFrequent(final SQLiteDatabase database) {
        Cursor cursor = null;
        BookingLocation result = null;
        try {
            String query = "select  * from " + recentLocationTable
                    + " WHERE " + typeColumn + " = 4";
            cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                result = readLocation(cursor);
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static List<BookingLocation> getRecentLocations(final SQLiteDatabase database) {
        Cursor cursor = null;
        List<BookingLocation> result = null;
        try {
            String query = "select  * from " + recentLocationTable
                    + " WHERE " + typeColumn + " = 1 OR " + typeColumn + " = 2";
            cursor = database.rawQuery(query, null);

            // Walks the cursor from its last row back to its first, so the list comes out in the
            // reverse of the query's order. When there are no recent rows, the result is null, not
            // an empty list.
            if (cursor.moveToLast()) {
                result = new ArrayList<>();
                while (!cursor.isBeforeFirst()) {
                    result.add(readLocation(cursor));
                    cursor.moveToPrevious();
                }
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @NonNull
    public static BookingLocation readLocation(Cursor cursor) {
        BookingLocation location = new BookingLocation();
        location.setAddress(cursor.getString(cursor.getColumnIndex(addressColumn)));
        location.setCity(cursor.getString(cursor.getColumnIndex(cityColumn)));
        location.setZipCode(cursor.getString(cursor.getColumnIndex(zipCodeColumn)));
        location.setFrom(cursor.getString(cursor.getColumnIndex(typeFromColumn)));
        double [] geo = new double[] {
                cursor.getDouble(cursor.getColumnIndex(lngColumn)),
                cursor.getDouble(cursor.getColumnIndex(latColumn))
        };
        location.setGeo(geo);
        return location;
    }
}
