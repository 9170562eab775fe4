/*
 * Keeps device-level settings (server addresses, fleet id, map token provider, tracking URL, phone
 * and country, and an update-reminder flag) in a table of its own SQLite file. Each writer runs an
 * UPDATE with no WHERE clause and inserts only when no row changed, so these writers never add a
 * second row, and every reader takes the first row via moveToFirst. Most readers return a
 * hard-coded default when the table is empty or the stored value is empty. A schema change in
 * either direction rebuilds the table from the schema string and copies across the columns that
 * survive.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceDB extends QUpDB {
	final public static String DATABASE_NAME2 = "device.db";
	final public static String TABLE_NAME = "device";
	/**
	 * Compared with the version stored in the file: a higher value runs onUpgrade and a lower one
	 * runs onDowngrade, and both rebuild the table.
	 */
	final public static int DATABASE_VERSION = 13;
	/**
	 * Column list placed inside CREATE TABLE device(...); it is built in the constructor and is
	 * also the text getExistingColumns checks to decide which old columns are kept.
	 */
	public String schema;
	/**
	 * Set by the constructor, so it holds the most recently created DeviceDB.
	 */
	public static DeviceDB instance;

	/**
	 * The value is the column name already stored in existing files; changing it makes the rebuild
	 * leave this column's old data behind.
	 */
	final public String remindedColumn = "remided";
	final public String appRemindedVersionColumn = "app_rv_rm";
	final public String serverColumn = "server";
	final public String fleetIdColumn = "fleetId";
	final public String phoneNumberColumn = "phone_number";
	final public String countryColumn = "country";
	final public String serverImageColumn = "server_image";
	final public String serverLocationColumn = "server_location";
	final public String tokenMapProviderColumn = "tokenMapProvider";
	final public String trackUrlColumn = "trackUrl";

	/**
	 * Returns the stored instance when one exists; otherwise it builds a new DeviceDB, whose
	 * constructor stores itself in instance, so later calls reuse it.
	 */
	public static synchronized DeviceDB getInstance(Context context){
		if(instance==null){
			return new DeviceDB(context);
		}else{
			return instance;
		}
	}
	public DeviceDB(Context context){
		super(context, DATABASE_NAME2, null, DATABASE_VERSION);
		// The columns carry no key or constraint, so the single-row rule depends only on the
		// update-then-insert pattern in the writers.
		this.schema = fleetIdColumn  + " TEXT,"
				+ serverColumn + " TEXT, "
				+ serverImageColumn + " TEXT, "
				+ remindedColumn + " INTEGER, "
				+ appRemindedVersionColumn + " TEXT, "
				+ trackUrlColumn + " TEXT, "
				+ phoneNumberColumn + " TEXT, "
				+ countryColumn + " TEXT, "
				+ tokenMapProviderColumn + " TEXT, "
				+ serverLocationColumn + " TEXT";
		instance = this;
	}

	private List<String> getExistingColumns(SQLiteDatabase db, String tableName) {
		List<String> ar = new ArrayList<String>();
		Cursor c = db.rawQuery("pragma table_info(" + tableName + ");", null);
		while (c.moveToNext()) {
			String name = c.getString(c.getColumnIndex("name"));
			if(schema.contains(name)) {
				ar.add(name);
			}
		}
		c.close();
		return ar;
	}

	/**
	 * The columns are read before the rename, while the table is still called device. Then the old
	 * table is moved aside, recreated empty from schema, refilled from the backup, and the backup
	 * is dropped. oldV and newV are not consulted, so every version step does the same full
	 * rebuild.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db,int oldV,int newV){
		// Rebuild the table, copying over the existing columns that are still in the schema
		String columns = TextUtils.join(", ", getExistingColumns(db, "device"));
		db.execSQL("ALTER TABLE device RENAME TO device_backup");
		db.execSQL("CREATE TABLE device("+schema+")");
		db.execSQL("INSERT INTO device("+columns+") SELECT "+columns+" FROM device_backup");
		db.execSQL("DROP TABLE device_backup");
	}

	/**
	 * Same rebuild as onUpgrade, so a lower version also keeps the data of every column still
	 * named in the schema.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Rebuild the table, copying over the existing columns that are still in the schema
		String columns = TextUtils.join(", ", getExistingColumns(db, "device"));
		db.execSQL("ALTER TABLE device RENAME TO device_backup");
		db.execSQL("CREATE TABLE device("+schema+")");
		db.execSQL("INSERT INTO device("+columns+") SELECT "+columns+" FROM device_backup");
		db.execSQL("DROP TABLE device_backup");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table starts with no rows; the first writer to run inserts the single row.
		db.execSQL("CREATE TABLE device("+schema+")");
	}

	/**
	 * Returns the default dispatch address both when the table has no row and when the stored
	 * image server is null or empty, because TextUtils.isEmpty covers both cases.
	 */
	public synchronized String getImageUrl(){
		String result = "https://dispatch.example:443";
		SQLiteDatabase readDb = this.getReadableDatabase();
		Cursor cursor = readDb.rawQuery("select "+serverImageColumn+"  from device", null);
		if (cursor.moveToFirst()) {
			result = cursor.getString(0);
		}
		cursor.close();
		return (TextUtils.isEmpty(result)) ? "https://dispatch.example:443" : result;
	}

	public void addImageUrl(String imageUrl, String mapTokenProvider, String trackUrl){
		SQLiteDatabase writeDb = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(serverImageColumn, imageUrl);
		values.put(tokenMapProviderColumn, mapTokenProvider);
		values.put(trackUrlColumn, trackUrl);
		// An UPDATE with no WHERE clause touches every row and returns 0 only on an empty table;
		// only then is a row inserted, seeded with the default server and fleet id.
		if(writeDb.update("device",values, null, null) == 0){
			values.put(serverColumn, "https://dispatch.example:443");
			values.put(fleetIdColumn, "taxigroup");
			writeDb.insert("device", null, values);
		}
	}

	/**
	 * Unlike the other getters there is no default: it returns null when no row exists or when the
	 * column is null.
	 */
	public synchronized String getTokenMap(){
		String result = null;
		SQLiteDatabase readDb = this.getReadableDatabase();
		Cursor cursor = readDb.rawQuery("select "+tokenMapProviderColumn+" from device", null);
		if (cursor.moveToFirst()) {
			result = cursor.getString(0);
		}
		cursor.close();
		return result;
	}

	public void addMapToken(String mapTokenProvider){
		SQLiteDatabase writeDb = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(tokenMapProviderColumn, mapTokenProvider);
		// A row inserted here carries only the token; server and fleet id stay null, and their
		// getters then fall back to their defaults.
		if(writeDb.update("device",values, null, null) == 0){
			writeDb.insert("device", null, values);
		}
	}

	/**
	 * Records the reminder for the hard-coded version string that isUpdateAppReminded compares
	 * against; the two strings must change together.
	 */
	public void setAppUpdateReminded()
	{
		SQLiteDatabase writeDb = this.getReadableDatabase();
		ContentValues content = new ContentValues();
		content.put(remindedColumn, 1);
		content.put(appRemindedVersionColumn, "4.6.1406");
		if(writeDb.update("device",content, null, null) == 0){
			content.put(serverColumn, "https://dispatch.example:443");
			writeDb.insert("device", null, content);
		}
	}

	public boolean isUpdateAppReminded()
	{
		boolean remided = false;
		SQLiteDatabase readDb = this.getReadableDatabase();
		Cursor cursor = readDb.rawQuery("select "+remindedColumn+", "+appRemindedVersionColumn+"  from device",null);
		if(cursor.moveToFirst()) {
			int result = cursor.getInt(0);
			String version = cursor.getString(1);
			// Both conditions must hold: remided equals 1 and the stored version equals the string
			// written by setAppUpdateReminded, so a flag saved for any other version counts as not
			// shown.
			remided = (result == 1) && (version.equals("4.6.1406"));
		}
		cursor.close();
		return remided;
	}

	public String getServer(){
		String result = "https://dispatch.example:443";
		SQLiteDatabase readDb = this.getReadableDatabase();
		Cursor cursor = readDb.rawQuery("select "+serverColumn+"  from device", null);
		if (cursor.moveToFirst()) {
			result =  cursor.getString(0);
		}
		cursor.close();
		return (TextUtils.isEmpty(result)) ? "https://dispatch.example:443" : result;
	}

	public String getServerLocation(){
		String result = "https://maps.example:443";
		SQLiteDatabase readDb = this.getReadableDatabase();
		Cursor cursor = readDb.rawQuery("select "+serverLocationColumn+" from device", null);
		if (cursor.moveToFirst()) {
			result = cursor.getString(0);
		}
		cursor.close();
		return (TextUtils.isEmpty(result)) ? "https://maps.example:443" : result;
	}

	public String getFleetId(){
		String result = "taxigroup";
		SQLiteDatabase readDb = this.getReadableDatabase();
		Cursor cursor = readDb.rawQuery("select "+fleetIdColumn+" from device", null);
		if (cursor.moveToFirst()) {
			result =  cursor.getString(0);
		}
		cursor.close();
		return (TextUtils.isEmpty(result)) ? "taxigroup" : result;
	}

	/**
	 * Returns null when no row exists; otherwise index 0 is the phone number and index 1 the
	 * country, and index 2 is never filled.
	 */
	public String[] getPhoneNumberAndCountry(){
		String result[] = null;
		SQLiteDatabase readDb = this.getReadableDatabase();
		Cursor cursor = readDb.rawQuery("select "+phoneNumberColumn+","+countryColumn+"  from device",null);
		if (cursor.moveToFirst()) {
			result = new String[3];
			result[0] = cursor.getString(0);
			result[1] = cursor.getString(1);
		}
		cursor.close();
		return result;
	}

	public void addPhoneNumberAndCountry(String mPhoneNumberWithoutCountryCode, String country) {
		SQLiteDatabase writeDb = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(phoneNumberColumn, mPhoneNumberWithoutCountryCode);
		values.put(countryColumn, country);
		if(writeDb.update("device",values, null, null) == 0){
			writeDb.insert("device", null, values);
		}
	}

	/**
	 * Starts from the three defaults. Once a row exists, server and fleet id are copied exactly as
	 * stored, even when null (for example, in a row created by addMapToken). Only the server
	 * location keeps its default when the stored value is empty.
	 */
	public String[] getTestingInfo(){
		String[] result = {"https://dispatch.example:443","taxigroup", "https://maps.example:443"};
		SQLiteDatabase readDb = this.getReadableDatabase();
		Cursor cursor = readDb.rawQuery("select "+serverColumn+", "+fleetIdColumn+", "+serverLocationColumn+" from device", null);
		if (cursor.moveToFirst()) {
			result[0] = cursor.getString(0);
			result[1] = cursor.getString(1);
			if (!TextUtils.isEmpty(cursor.getString(2))) {
				result[2] = cursor.getString(2);
			}
		}
		cursor.close();
		return result;
	}

	/**
	 * Writes the three values read back by getTestingInfo in one statement, so they change
	 * together.
	 */
	public void addTestingInfo(String server, String fleet_code, String server_location) {
		SQLiteDatabase writeDb = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(serverColumn, server);
		values.put(fleetIdColumn, fleet_code);
		values.put(serverLocationColumn, server_location);
		if(writeDb.update("device",values, null, null) == 0){
			writeDb.insert("device", null, values);
		}
	}

	/**
	 * On an empty table the new row also gets the default server alongside the fleet code.
	 */
	public void addFleetCode(String fleet_code) {
		SQLiteDatabase writeDb = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(fleetIdColumn, fleet_code);
		if(writeDb.update("device",values, null, null) == 0){
			values.put(serverColumn, "https://dispatch.example:443");
			writeDb.insert("device", null, values);
		}
	}
}
