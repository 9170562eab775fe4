/*
 * Reads and writes the revision-setting tables, UserSetting and FleetSetting, through static
 * methods that take an already open SQLiteDatabase. getRVSSetting builds one RVSSetting from the
 * first UserSetting row and attaches every FleetSetting row via getFleetRevisions; saveRVSSetting
 * writes the same fields back, updating existing rows and inserting when none match. getInbox and
 * updateInbox read and change the unread counter kept in that same UserSetting row.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivitra.taxi.client.core.model.revision.FleetRevision;
import com.mivitra.taxi.client.core.model.revision.RVSSetting;

import java.util.ArrayList;
import java.util.List;

public class RVSSettingDB {
    // пользовательские настройки
    public static final String TABLE_USER_SETTING = "UserSetting";
    public static final String COLUMN_INBOX = "inbox";
    public static final String COLUMN_OPERATION = "operation";
    public static final String COLUMN_USER_INFO = "userInfo";
    public static final String COLUMN_MASKED_PHONE_NUMBER = "maskedPhoneNumber";
    public static final String COLUMN_VERSION = "version";
    /**
     * Holds the same columns as QUpDB's UserSetting definition; the reads below look columns up by
     * these names, so both must agree.
     */
    public static final String CREATE_USER_SETTING_TABLE = "CREATE TABLE UserSetting("
            + COLUMN_USER_INFO + " INTEGER"
            + "," + COLUMN_OPERATION + " INTEGER"
            + "," + COLUMN_MASKED_PHONE_NUMBER + " INTEGER"
            + "," + COLUMN_VERSION + " TEXT"
            + "," + COLUMN_INBOX + " INTEGER)";

    // настройки таксопарков
    public static final String TABLE_FLEET_SETTING = "FleetSetting";
    public static final String COLUMN_FLEET_ID = "fleetId";
    public static final String COLUMN_VEHICLE_TYPE = "vehicleType";

    public static final String COLUMN_FLEET_FARE = "fleetFare";
    public static final String COLUMN_FLEET_INFO = "fleetInfo";
    public static final String COLUMN_FARE_NORMAL = "fareNormal";
    public static final String COLUMN_FARE_LOCATION = "fareLocation";
    public static final String COLUMN_FARE_FLAT = "fareFlat";

    public static final String CREATE_FLEET_SETTING_TABLE = "CREATE TABLE FleetSetting("
            + COLUMN_FLEET_ID + " TEXT"
            + "," + COLUMN_VEHICLE_TYPE + " INTEGER"
            + "," + COLUMN_FARE_FLAT + " INTEGER"
            + "," + COLUMN_FLEET_FARE + " INTEGER"
            + "," + COLUMN_FLEET_INFO + " INTEGER"
            + "," + COLUMN_FARE_LOCATION + " INTEGER"
            + "," + COLUMN_FARE_NORMAL + " INTEGER)";

    public static List<FleetRevision> getFleetRevisions(SQLiteDatabase mDatabase){
        // Reads every fleet row in storage order; on an empty table moveToFirst fails and
        // isAfterLast is already true, so the loop is skipped and an empty list is returned.
        Cursor c = mDatabase.rawQuery("SELECT * FROM " + TABLE_FLEET_SETTING, null);
        c.moveToFirst();

        List<FleetRevision> fleetRevisions = new ArrayList<>();
        while (!c.isAfterLast()) {
            FleetRevision revision = new FleetRevision();
            revision.setFleetId(c.getString(c.getColumnIndex(RVSSettingDB.COLUMN_FLEET_ID)));
            revision.setFareFlat(c.getInt(c.getColumnIndex(RVSSettingDB.COLUMN_FARE_FLAT)));
            revision.setFareLocation(c.getInt(c.getColumnIndex(RVSSettingDB.COLUMN_FARE_LOCATION)));
            revision.setFareNormal(c.getInt(c.getColumnIndex(RVSSettingDB.COLUMN_FARE_NORMAL)));
            revision.setFleetFare(c.getInt(c.getColumnIndex(RVSSettingDB.COLUMN_FLEET_FARE)));
            revision.setFleetInfo(c.getInt(c.getColumnIndex(RVSSettingDB.COLUMN_FLEET_INFO)));
            revision.setVehicleType(c.getInt(c.getColumnIndex(RVSSettingDB.COLUMN_VEHICLE_TYPE)));
            fleetRevisions.add(revision);
            c.moveToNext();
        }
        c.close();

        return fleetRevisions;
    }

    /**
     * Returns null when UserSetting has no row, and then fleet rows are not read even if
     * FleetSetting has some; with several rows only the first is used.
     */
    public static RVSSetting getRVSSetting(SQLiteDatabase mDatabase) {
        RVSSetting rvsSetting = null;

        Cursor c = mDatabase.rawQuery("SELECT * FROM " + TABLE_USER_SETTING, null);
        if (c.moveToFirst()) {
            rvsSetting = new RVSSetting();
            rvsSetting.setVersion(c.getString(c.getColumnIndex(RVSSettingDB.COLUMN_VERSION)));
            rvsSetting.setUserInfo(c.getInt(c.getColumnIndex(RVSSettingDB.COLUMN_USER_INFO)));
            rvsSetting.setInbox(c.getInt(c.getColumnIndex(RVSSettingDB.COLUMN_INBOX)));
            rvsSetting.setOperation(c.getInt(c.getColumnIndex(RVSSettingDB.COLUMN_OPERATION)));
            rvsSetting.setMaskedPhoneNumber(c.getInt(c.getColumnIndex(RVSSettingDB.COLUMN_MASKED_PHONE_NUMBER)));
            rvsSetting.setFleetInfo(getFleetRevisions(mDatabase));
        }
        c.close();
        return rvsSetting;
    }

    public static void saveRVSSetting(SQLiteDatabase mDatabase, RVSSetting rvsSetting) {
        // сохранение данных из rvsSetting
        ContentValues values = new ContentValues();
        values.put(RVSSettingDB.COLUMN_USER_INFO, rvsSetting.getUserInfo());
        values.put(RVSSettingDB.COLUMN_INBOX, rvsSetting.getInbox());
        values.put(RVSSettingDB.COLUMN_OPERATION, rvsSetting.getOperation());
        values.put(RVSSettingDB.COLUMN_VERSION, rvsSetting.getVersion());
        values.put(RVSSettingDB.COLUMN_MASKED_PHONE_NUMBER, rvsSetting.getMaskedPhoneNumber());

        // With no where clause the update touches every UserSetting row, so the table is treated
        // as one record; the insert happens only when the table is empty.
        int isUpdate = mDatabase.update(TABLE_USER_SETTING, values, null, null);
        // записи не существовало, нужно создать
        if(isUpdate == 0) mDatabase.insert(TABLE_USER_SETTING, null, values);

        // Fleets are matched by fleetId: an existing row is overwritten, a new id gets a new row,
        // and fleet rows absent from rvsSetting are left in place.
        for(FleetRevision fleetRevision: rvsSetting.getFleetInfo()) {
            ContentValues fleetValues = new ContentValues();
            fleetValues.put(RVSSettingDB.COLUMN_FLEET_ID, fleetRevision.getFleetId());
            fleetValues.put(RVSSettingDB.COLUMN_FLEET_FARE, fleetRevision.getFleetFare());
            fleetValues.put(RVSSettingDB.COLUMN_FLEET_INFO, fleetRevision.getFleetInfo());
            fleetValues.put(RVSSettingDB.COLUMN_FARE_NORMAL, fleetRevision.getFareNormal());
            fleetValues.put(RVSSettingDB.COLUMN_VEHICLE_TYPE, fleetRevision.getVehicleType());
            fleetValues.put(RVSSettingDB.COLUMN_FARE_FLAT, fleetRevision.getFareFlat());
            fleetValues.put(RVSSettingDB.COLUMN_FARE_LOCATION, fleetRevision.getFareLocation());
            int fleetUpdate = mDatabase.update(TABLE_FLEET_SETTING, fleetValues, COLUMN_FLEET_ID + "=?", new String[]{String.valueOf(fleetRevision.getFleetId())});
            // записи не существовало, нужно создать
            if(fleetUpdate == 0) mDatabase.insert(TABLE_FLEET_SETTING, null, fleetValues);
        }
    }

    /**
     * synchronized locks on the RVSSettingDB class, but updateInbox does not take that lock, so it
     * only orders concurrent getInbox calls. Returns 0 when there is no UserSetting row.
     */
    public synchronized static int getInbox(SQLiteDatabase mDatabase) {
        int inbox = 0;
        Cursor c = mDatabase.rawQuery("SELECT "+RVSSettingDB.COLUMN_INBOX+" FROM "+RVSSettingDB.TABLE_USER_SETTING, null);
        if(!c.isClosed() && c.moveToFirst()) {
            inbox = c.getInt(0);
        }
        c.close();
        return inbox;
    }

    // если нужно будет увеличить или уменьшить число непрочитанных сообщений
    public static void updateInbox(SQLiteDatabase mDatabase, boolean increase) {
        // Both branches change the counter in SQL on every row without reading it first; in the
        // decrease, inbox>>0 shifts by zero bits and so equals inbox, meaning a row matches
        // whenever inbox is nonzero, for example 3 becomes 2 while 0 stays 0.
        if(increase)
            mDatabase.execSQL("UPDATE "+RVSSettingDB.TABLE_USER_SETTING+" SET "+RVSSettingDB.COLUMN_INBOX+" = "+RVSSettingDB.COLUMN_INBOX+"+1");
        else
            mDatabase.execSQL("UPDATE "+RVSSettingDB.TABLE_USER_SETTING+" SET "+RVSSettingDB.COLUMN_INBOX+" = "+RVSSettingDB.COLUMN_INBOX+"-1 WHERE "+RVSSettingDB.COLUMN_INBOX+">>0");
    }

    /**
     * All members are static, so an instance carries no state.
     */
    public RVSSettingDB() {
    }
}
