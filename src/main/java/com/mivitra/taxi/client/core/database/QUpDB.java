/*
 * Opens and versions the local SQLite file QUp.db through SQLiteOpenHelper and defines the schema
 * of its tables. The first constructor also removes older separate database files, then onCreate
 * builds ten tables from the string constants plus a User table. When the stored version differs
 * from DATABASE_VERSION, onUpgrade or onDowngrade drops and rebuilds the ten tables, losing their
 * rows, while User is rebuilt by migrateTable so its rows survive in the columns that still exist.
 * The database getters reopen the file if the helper hands back a closed handle.
 */
package com.mivitra.taxi.client.core.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on the next open, which empties
 * every table here except User.
 */
public class QUpDB extends SQLiteOpenHelper {
    // database version
    private static final int DATABASE_VERSION = 6;
    // Database Name
    public static final String DATABASE_NAME = "QUp.db";

    /**
     * No column is a key or unique, so the schema itself allows several rows for the same card.
     */
    private static final String CREATE_CARD_TABLE = "CREATE TABLE Card("
            + "c_cardMask TEXT"
            + ",c_cardHolder TEXT"
            + ",c_expireddate TEXT"
            + ",c_cvv TEXT"
            + ",c_postalcode TEXT"
            + ",c_qrcodeImageUrl TEXT"
            + ",c_braintreeId TEXT"
            + ",c_braintreeCrossToken TEXT"
            + ",c_localFleetId TEXT"
            + ",c_braintreeLocalToken TEXT"
            + ",c_cardType TEXT"
            + ",c_privateKeys TEXT"
            + ",type INTEGER"
            + ",gateway TEXT"
            + ",c_default INTEGER)";

    private static final String CREATE_BOOK_TABLE = "CREATE TABLE Book("
            + "bookId TEXT"
            + ",fleetId TEXT"
            + ",vhcId TEXT"
            + ",vehicleType TEXT"
            + ",stoppedDispatch TEXT"
            + ",localToken TEXT"
            + ",crossToken TEXT"
            + ",gateWay TEXT"
            + ",cardMask TEXT"
            + ",pickUpTime TEXT"
            + ",vehicleAvatar TEXT,vehicleModel TEXT"
            + ",vehicleMake TEXT"
            + ",vehicleTypeRequest TEXT"
            + ",note TEXT"
            + ",crossZone TEXT"
            + ",sameZone TEXT"
            + ",timePickUp TEXT"
            + ",bookFrom TEXT"
            + ",token TEXT"
            + ",p_address TEXT"
            + ",p_lat DOUBLE"
            + ",p_lng DOUBLE"
            + ",liked TEXT"
            + ",policies TEXT"
            + ",currencySymbol TEXT"
            + ",status INTEGER"
            + ",pricingType INTEGER"
            + ",p_zip_code TEXT"
            + ",p_timezone TEXT"
            + ",driverAvatar TEXT"
            + ",driverFirstName TEXT"
            + ",driverLastName TEXT"
            + ",driverPhone TEXT"
            + ",driverUserId TEXT"
            + ",driverLat DOUBLE"
            + ",driverLon DOUBLE"
            + ",plateNumber TEXT"
            + ",currencyISO TEXT"
            + ",d_address TEXT"
            + ",d_lat DOUBLE"
            + ",d_lng DOUBLE"
            + ",d_zip_code TEXT"
            + ",airline TEXT"
            + ",flightNumber TEXT"
            + ",promoValue TEXT)";

    private static final String CREATE_MESSAGES_TABLE = " CREATE TABLE Message("
            + "bookId TEXT"
            + ",messageID TEXT"
            + ",message TEXT"
            + ",isSender INTEGER"
            + ",m_status INTEGER"
            + ",time TEXT)";

    /**
     * Same columns as RVSSettingDB.CREATE_USER_SETTING_TABLE; RVSSettingDB reads and writes this
     * table by column name, so a column changed here must change there too.
     */
    private static final String CREATE_REVISION_SETTINGS_TABLE = "CREATE TABLE UserSetting("
            + "userInfo INTEGER"
            + ",operation INTEGER"
            + ",maskedPhoneNumber INTEGER"
            + ",version TEXT"
            + ",inbox INTEGER)";

    /**
     * Mirrors RVSSettingDB.CREATE_FLEET_SETTING_TABLE; RVSSettingDB looks these columns up by
     * name, so a rename here breaks its reads.
     */
    private static final String CREATE_FLEET_SETTINGS_TABLE = "CREATE TABLE FleetSetting("
            + "fleetId TEXT"
            + ",vehicleType INTEGER"
            + ",fareFlat INTEGER"
            + ",fleetFare INTEGER"
            + ",fleetInfo INTEGER"
            + ",fareLocation INTEGER"
            + ",fareNormal INTEGER)";

    private static final String CREATE_FLEET_INFO_TABLE = "CREATE TABLE FleetInfo("
            + "fleetId TEXT"
            + ",name TEXT"
            + ",phone TEXT"
            + ",unitDistance INTEGER"
            + ",C_symbol TEXT"
            + ",format24Hour TEXT"
            + ",C_iso TEXT"
            + ",maximumBookAhead INTEGER"
            + ",additionalService TEXT"
            + ",generalSetting TEXT"
            + ",tipActive INTEGER"
            + ",homeHeading TEXT"
            + ",googleAddress INTEGER"
            + ",showTrackLink INTEGER"
            + ",wrongPsg INTEGER"
            + ",isPartyLoc TEXT"
            + ",dispatch3rd TEXT"
            + ",bookNowLabel TEXT"
            + ",bookLaterLabel TEXT"
            + ",waitingForProcessLabel TEXT)";

    private static final String CREATE_PAYMENT_METHOD_TABLE = "CREATE TABLE PaymentMethod("
            + "p_type TEXT"
            + ",p_gateway TEXT"
            + ",corporateName TEXT"
            + ",p_renreRenKey TEXT"
            + ",p_renreRenId TEXT"
            + ",p_balance DOUBLE"
            + ",P_isActive INTEGER)";

    private static final String CREATE_BANNER_TABLE = "CREATE TABLE Banner(applyTo TEXT,banners TEXT)";

    private static final String CREATE_RECEIPT_TABLE = "CREATE TABLE Receipt(symbol TEXT" +
            ",total DOUBLE" +
            ",paidBy TEXT" +
            ",tip DOUBLE" +
            ",promo DOUBLE" +
            ",fare DOUBLE" +
            ",subTotal DOUBLE" +
            ",bookId TEXT" +
            ",bookingFeeActive INTEGER" +
            ",currencyISOCharged TEXT" +
            ",totalCharged DOUBLE" +
            ",techFee DOUBLE" +
            ",tax DOUBLE" +
            ",rating INTEGER" +
            ",partnerCommission DOUBLE" +
            ",bookFrom TEXT" +
            ",tipActive INTEGER" +
            ",taxActive INTEGER" +
            ",techFeeActive INTEGER)";

    /**
     * The only table with a key: id autoincrements, so each insert gets a new row id.
     */
    private static final String CREATE_RECENT_LOCATION_TABLE =   "create table RecentLocation("+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"+"address TEXT"+",zipCode TEXT"+", type_from TEXT"
            + ", lat DOUBLE"
            + ", lng DOUBLE"
            + ", city TEXT"
            + ", type INTEGER)";

    /**
     * Besides opening QUp.db at DATABASE_VERSION, deletes the older per-topic database files on
     * every construction; Context.deleteDatabase just returns false when a file is already gone,
     * so repeating this has no effect.
     */
    public QUpDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // clear old database
        context.deleteDatabase("booking.db");
        context.deleteDatabase("banner.db");
        context.deleteDatabase("passenger_info.db");
        context.deleteDatabase("fleet_info.db");
        context.deleteDatabase("revision_setting.db");
        context.deleteDatabase("fare_location.db");
        context.deleteDatabase("fare_normal.db");
        context.deleteDatabase("fleet_fare.db");
        context.deleteDatabase("recentlocation.db");
        context.deleteDatabase("receipt.db");
    }

    /**
     * Lets the caller set name, factory and version, and skips the removal of old files done by
     * the other constructor.
     */
    public QUpDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Creates the ten tables shared by onCreate, onUpgrade and onDowngrade; User is not in this
     * list, so dropTables never removes it.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL(CREATE_CARD_TABLE);
        db.execSQL(CREATE_BOOK_TABLE);
        db.execSQL(CREATE_MESSAGES_TABLE);
        db.execSQL(CREATE_REVISION_SETTINGS_TABLE);
        db.execSQL(CREATE_FLEET_SETTINGS_TABLE);
        db.execSQL(CREATE_FLEET_INFO_TABLE);
        db.execSQL(CREATE_PAYMENT_METHOD_TABLE);
        db.execSQL(CREATE_BANNER_TABLE);
        db.execSQL(CREATE_RECEIPT_TABLE);
        db.execSQL(CREATE_RECENT_LOCATION_TABLE);
    }

    /**
     * Drops exactly the tables createTables makes; IF EXISTS keeps this from failing when a table
     * was never created.
     */
    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS Card");
        db.execSQL("DROP TABLE IF EXISTS Book");
        db.execSQL("DROP TABLE IF EXISTS Message");
        db.execSQL("DROP TABLE IF EXISTS UserSetting");
        db.execSQL("DROP TABLE IF EXISTS FleetSetting");
        db.execSQL("DROP TABLE IF EXISTS FleetInfo");
        db.execSQL("DROP TABLE IF EXISTS PaymentMethod");
        db.execSQL("DROP TABLE IF EXISTS Banner");
        db.execSQL("DROP TABLE IF EXISTS Receipt");
        db.execSQL("DROP TABLE IF EXISTS RecentLocation");
    }

    /**
     * If the helper returns a handle that is already closed, opens the same file path directly
     * with SQLiteDatabase, which does not run this helper's onCreate or onUpgrade.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = super.getReadableDatabase();
        if (!db.isOpen()) {
            String path = db.getPath();
            db = SQLiteDatabase.openOrCreateDatabase(path, null);
        }
        return db;
    }

    /**
     * Same reopening rule as getReadableDatabase, for write access.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        if (!db.isOpen()) {
            String path = db.getPath();
            db = SQLiteDatabase.openOrCreateDatabase(path, null);
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
        // User is created here rather than in createTables so that version changes can copy its
        // rows instead of dropping them; this column list must match USER_TABLE_COLUMNS in
        // onUpgrade and onDowngrade.
        String USER_TABLE_CREATE = "CREATE TABLE User(userId TEXT"
                + ",firstName TEXT"
                + ",lastName TEXT"
                + ",phone TEXT"
                + ",countryPCode TEXT"
                + ",fullPhone TEXT"
                + ",email TEXT"
                + ",dataObjEncode TEXT"
                + ",deviceToken TEXT"
                + ",fleetId TEXT"
                + ",tips INTEGER"
                + ",editedProfile INTEGER)";
        db.execSQL(USER_TABLE_CREATE);
    }

    /**
     * SQLiteOpenHelper's own onDowngrade throws, so this override lets a file stored at a higher
     * version open by repeating the onUpgrade steps.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
        createTables(db);
        String USER_TABLE_COLUMNS = "userId TEXT"
                + ",firstName TEXT"
                + ",lastName TEXT"
                + ",phone TEXT"
                + ",countryPCode TEXT"
                + ",fullPhone TEXT"
                + ",email TEXT"
                + ",dataObjEncode TEXT"
                + ",deviceToken TEXT"
                + ",fleetId TEXT"
                + ",tips INTEGER"
                + ",editedProfile INTEGER";
        // User must already exist here, since migrateTable renames it before rebuilding it.
        migrateTable(db, "User", USER_TABLE_COLUMNS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rows in the ten recreated tables are lost; only User data carries over through
        // migrateTable.
        dropTables(db);
        createTables(db);
        String USER_TABLE_COLUMNS = "userId TEXT"
                + ",firstName TEXT"
                + ",lastName TEXT"
                + ",phone TEXT"
                + ",countryPCode TEXT"
                + ",fullPhone TEXT"
                + ",email TEXT"
                + ",dataObjEncode TEXT"
                + ",deviceToken TEXT"
                + ",fleetId TEXT"
                + ",tips INTEGER"
                + ",editedProfile INTEGER";
        migrateTable(db, "User", USER_TABLE_COLUMNS);
    }

    // Recreates the table with the given column definitions, keeping the data of columns that still exist
    private void migrateTable(SQLiteDatabase db, String tableName, String columnsSql) {
        // Column names are read before the rename, while the old table still has its own name.
        List<String> oldColumns = getCommonColumns(db, tableName, columnsSql);
        String commonColumns = TextUtils.join(", ", oldColumns);
        // Renaming first frees the original name for the new definition; the copy then lists only
        // shared columns, so removed columns vanish and new ones stay NULL. With no shared names
        // the column list is empty and SQLite rejects the INSERT.
        db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_backup");
        db.execSQL("CREATE TABLE " + tableName + "(" + columnsSql + ")");
        db.execSQL("INSERT INTO " + tableName + "(" + commonColumns + ") SELECT " + commonColumns + " FROM " + tableName + "_backup");
        db.execSQL("DROP TABLE " + tableName + "_backup");
    }

    private List<String> getCommonColumns(SQLiteDatabase db, String tableName, String newColumns) {
        List<String> commonColumns = new ArrayList<>();

        String query = "pragma table_info(" + tableName + ");";
        Cursor cursor = db.rawQuery(query, null);

        while (cursor.moveToNext()) {
            String columnName = cursor.getString(cursor.getColumnIndex("name"));
            if (newColumns.contains(columnName)) {
                commonColumns.add(columnName);
            }
        }

        cursor.close();
        return commonColumns;
    }

    /**
     * Removes the whole QUp.db file rather than clearing its tables.
     */
    public void deleteMainDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }
}
