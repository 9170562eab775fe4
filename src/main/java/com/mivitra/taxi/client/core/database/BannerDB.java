/*
 * Caches the latest ads response in a single-row SQLite table, with the applyTo value as text and
 * the banner list as a Gson JSON string. save writes the row, getApplyTo and getBanners read it
 * back, and clear empties the table.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxi.client.core.model.Banner;
import com.mivitra.taxi.client.core.model.response.AdsResponse;

import java.util.List;

public class BannerDB {
    public static final String TABLE_NAME = "Banner";
    public static final String APPLY_TO = "applyTo";
    public static final String BANNERS = "banners";

    /**
     * Both columns are TEXT and there is no key; the table is used as one row.
     */
    public static final String CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME + "(applyTo"
            + " TEXT," + "banners" + " TEXT)";


    public static void save(AdsResponse adsResponse, SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put(APPLY_TO, adsResponse.getApplyTo());
        values.put(BANNERS, new Gson().toJson(adsResponse.getResponse()));
        //Update data to table
        int result = db.update(TABLE_NAME, values, null, null);
        // The update has no where clause, so it rewrites every stored row; insert runs only when
        // the table was empty, so after the first save later saves overwrite that single row.
        if (result == 0){//Not exist -> insert
            db.insert(TABLE_NAME, null, values);
        }
    }

    /**
     * Returns an empty string when the table has no row.
     */
    public static String getApplyTo(SQLiteDatabase db){
        String applyTo = "";
        Cursor cursor = db.rawQuery("SELECT " + APPLY_TO + " FROM " + TABLE_NAME, null);
        if (cursor.moveToFirst()){
            applyTo = cursor.getString(0);
        }
        cursor.close();
        return applyTo;
    }

    /**
     * Returns null, not an empty list, when no row is stored; the TypeToken lets Gson parse the
     * JSON back into Banner elements rather than generic maps.
     */
    public static List<Banner> getBanners(SQLiteDatabase db){
        List<Banner> bannerList = null;
        Cursor cursor = db.rawQuery("SELECT " + BANNERS + " FROM " + TABLE_NAME, null);
        if (cursor.moveToFirst()){
            String strBanners = cursor.getString(cursor.getColumnIndex(BANNERS));
            bannerList = new Gson().fromJson(strBanners, new TypeToken<List<Banner>>() {}.getType());
        }
        cursor.close();
        return bannerList;
    }

    public static void clear(SQLiteDatabase db){
        // The where clause "1" is true for every row, so all rows are deleted.
        db.delete(TABLE_NAME, "1", null);
    }
}
