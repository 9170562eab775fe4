/*
 * Keeps the last known location and an in-China flag in a single-row SQLite table. Both setters
 * use the same upsert: they update every row and insert only when nothing was updated, so the
 * table never holds more than one row and the two values share it. Readers treat a missing row as
 * no location and as not in China. onUpgrade rebuilds the table from tableDefinition and keeps
 * only the columns it still lists.
 */
package com.mivitra.mapprovider.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationDB extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "location.db";
    public static final String TABLE_NAME = "location";
    /**
     * Assigned by the constructor, so getInstance returns the first helper created; a later direct
     * constructor call replaces it.
     */
    public static LocationDB INSTANCE;
    public final String isInChinaColumn = "isInChina";
    public final String latColumn = "lat";
    public final String lngColumn = "lng";
    /**
     * onCreate, onUpgrade and getColumnNames all read this. On existing installs a change here
     * takes effect only through onUpgrade, which runs when DATABASE_VERSION rises.
     */
    public String tableDefinition = "isInChina TEXT,lat DOUBLE, lng DOUBLE";

    public LocationDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        INSTANCE = this;
    }

    /**
     * Get the table columns that also appear in the table definition
     *
     * @param db      db
     * @param tblName table name
     * @return column list
     */
    private List<String> getColumnNames(SQLiteDatabase db, String tblName) {
        List<String> columns = new ArrayList<>();
        String cmd = "pragma table_info(" + tblName + ");";
        Cursor cur = db.rawQuery(cmd, null);
        // Column names are matched against the first word of each comma-separated entry of
        // tableDefinition. Only matching columns are copied during onUpgrade.
        String[] splits = tableDefinition.split(",\\s*");
        while (cur.moveToNext()) {
            String name = cur.getString(cur.getColumnIndex("name"));
            for (String split : splits) {
                // Takes the column name from an entry, e.g. "lat DOUBLE" gives lat. Because the
                // comma split also removes the following space, " lng DOUBLE" becomes "lng DOUBLE"
                // and gives lng.
                if (name.equals(split.split(" ")[0])) {
                    columns.add(name);
                }
            }
        }
        cur.close();
        return columns;
    }

    public static synchronized LocationDB getInstance(Context context) {
        return INSTANCE == null ? new LocationDB(context) : INSTANCE;
    }

    /**
     * Add or update lat, long with single row (1)
     *
     * @param location location
     */
    public void addLastKnowLocation(Location location) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(latColumn, location.getLatitude());
        contentValues.put(lngColumn, location.getLongitude());
        // A null where clause updates all rows. The first write inserts a row holding only lat and
        // lng, so isInChina stays null until setIsInChina runs.
        int rec = db.update(TABLE_NAME, contentValues, null, null);
        if (rec == 0) {
            db.insert(TABLE_NAME, null, contentValues);
        }
    }

    /**
     * Get latest saved location if exist
     *
     * @return location
     */
    public Location getLastKnowLocation() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select lat,lng from " + TABLE_NAME, null);
        // Android reads null columns as 0, so a row created only by setIsInChina reads as (0, 0)
        // and gives null. A stored position of exactly 0,0 is also treated as absent.
        if (c.moveToFirst() && (c.getDouble(0) != 0 || c.getDouble(1) != 0)) {
            Location location = new Location("");
            location.setLatitude(c.getDouble(0));
            location.setLongitude(c.getDouble(1));
            c.close();
            return location;
        } else {
            c.close();
            return null;
        }
    }

    /**
     * Check last saved location is in china or not
     *
     * @return true/false
     */
    public boolean isInChina() {
        // Returns false when there is no row, when the stored flag is -1 or null, and when the
        // query throws.
        boolean result = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery("select " + isInChinaColumn + " from " + TABLE_NAME, null);
            if (c.moveToFirst()) {
                result = c.getInt(0) > 0;
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + tableDefinition + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Copies only the columns that appear both in the old table and in tableDefinition. A
        // newly listed column starts as null, and a column dropped from the definition is lost
        // with the backup table.
        List<String> columns = getColumnNames(db, TABLE_NAME);
        String tmpTable = TextUtils.join(", ", columns);
        db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + TABLE_NAME + "_backup");
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + tableDefinition + ")");
        db.execSQL("INSERT INTO " + TABLE_NAME + "(" + tmpTable + ") SELECT " + tmpTable + " FROM " + TABLE_NAME + "_backup");
        db.execSQL("DROP TABLE " + TABLE_NAME + "_backup");
    }

    /**
     * Add/update isInChina
     *
     * @param isInChina is in china
     */
    public void setIsInChina(boolean isInChina) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // False is stored as -1, which isInChina reads as not positive, so both -1 and a never-set
        // null give false.
        contentValues.put(isInChinaColumn, isInChina ? 1 : -1);
        int rec = db.update(TABLE_NAME, contentValues, null, null);
        if (rec == 0) {
            db.insert(TABLE_NAME, null, contentValues);
        }
    }
}
