/*
 * Maps Receipt objects to and from rows of one SQLite table, whose schema is built from the
 * column-name constants. insertReceipt and saveReceipts write rows. getReceipt and getFirstReceipt
 * each look up one row and pass the cursor to readReceipt. deleteReceipt removes rows by booking
 * id. Boolean flags are written as 1 or 0 and read back as true when the stored integer is above
 * zero. Every method uses the SQLiteDatabase its caller passes in and leaves opening and closing
 * it to that caller.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.mivitra.taxi.client.core.model.Receipt;

import java.util.List;

public class ReceiptDB {

    public static final String receiptTable = "Receipt";
    /**
     * The symbol column holds the value of getCurrencyISO, and readReceipt puts it back through
     * setCurrencyISO.
     */
    public static final String symbolColumn = "symbol";
    public static final String totalColumn = "total";
    public static final String paidByColumn = "paidBy";
    public static final String tipColumn = "tip";
    public static final String promoColumn = "promo";
    public static final String bookIdColumn = "bookId";
    public static final String fareColumn = "fare";
    public static final String subTotalColumn = "subTotal";
    public static final String currencyISOChargedColumn = "currencyISOCharged";
    public static final String totalChargedColumn = "totalCharged";
    public static final String techFeeColumn = "techFee";
    public static final String taxColumn = "tax";
    public static final String partnerCommissionColumn = "partnerCommission";
    public static final String bookFromColumn = "bookFrom";
    public static final String tipActiveColumn = "tipActive";
    public static final String taxActiveColumn = "taxActive";
    public static final String techFeeActiveColumn = "techFeeActive";
    public static final String bookingFeeActiveColumn = "bookingFeeActive";
    public static final String ratingColumn = "rating";

    /**
     * The table has no primary key or unique constraint, so inserting twice for the same bookId
     * leaves two rows. getReceipt then returns whichever of them the query yields first, and
     * deleteReceipt removes both.
     */
    public static final String createTableSql =
            "CREATE TABLE " + receiptTable + "("
            + symbolColumn + " TEXT,"
            + totalColumn + " DOUBLE,"
            + paidByColumn + " TEXT,"
            + tipColumn + " DOUBLE,"
            + promoColumn + " DOUBLE,"
            + fareColumn + " DOUBLE,"
            + subTotalColumn + " DOUBLE,"
            + bookIdColumn + " TEXT,"
            + bookingFeeActiveColumn + " INTEGER,"
            + currencyISOChargedColumn + " TEXT,"
            + totalChargedColumn + " DOUBLE,"
            + techFeeColumn + " DOUBLE,"
            + taxColumn + " DOUBLE,"
            + ratingColumn + " INTEGER,"
            + partnerCommissionColumn + " DOUBLE,"
            + bookFromColumn + " TEXT,"
            + tipActiveColumn + " INTEGER,"
            + taxActiveColumn + " INTEGER,"
            + techFeeActiveColumn + " INTEGER)";

    /**
     * Fills every column from the receipt's getters and writes them in one insert. Each boolean
     * flag, rating included, becomes 1 or 0. The row id that insert returns is not used.
     */
    public static void insertReceipt(SQLiteDatabase database, Receipt receipt) {
        ContentValues values = new ContentValues();
        values.put(symbolColumn, receipt.getCurrencyISO());
        values.put(totalColumn, receipt.getTotal());
        values.put(paidByColumn, receipt.getPaidBy());
        values.put(tipColumn, receipt.getTip());
        values.put(promoColumn, receipt.getPromoAmount());
        values.put(bookIdColumn, receipt.getBookId());
        values.put(fareColumn, receipt.getFare());
        values.put(subTotalColumn, receipt.getSubTotal());
        values.put(currencyISOChargedColumn, receipt.getCurrencyISOCharged());
        values.put(totalChargedColumn, receipt.getTotalCharged());
        values.put(techFeeColumn, receipt.getTechFee());
        values.put(taxColumn, receipt.getTax());
        values.put(partnerCommissionColumn, receipt.getPartnerCommission());
        values.put(bookFromColumn, receipt.getBookFrom());
        values.put(taxActiveColumn, receipt.isTaxActive() ? 1 : 0);
        values.put(tipActiveColumn, receipt.isTipActive() ? 1 : 0);
        values.put(techFeeActiveColumn, receipt.isTechFeeActive() ? 1 : 0);
        values.put(bookingFeeActiveColumn, receipt.isBookingFeeActive() ? 1 : 0);
        values.put(ratingColumn, receipt.isRating() ? 1 : 0);
        database.insert(receiptTable, null, values);
    }

    public static Receipt getReceipt(final SQLiteDatabase database, String bookId) {
        Cursor cursor = null;
        Receipt receipt = null;
        try {
            String sql = "select * from " + receiptTable + " where " + bookIdColumn + "=?";
            // The bookId is bound as a parameter rather than joined into the SQL text.
            // String.valueOf turns a null bookId into the text "null", which matches only a row
            // holding that literal text.
            cursor = database.rawQuery(sql, new String[]{String.valueOf(bookId)});
            // With no matching row, moveToFirst is false and null is returned. The finally block
            // closes the cursor both on return and on any exception from the query or from
            // readReceipt.
            if (cursor.moveToFirst()) {
                receipt = readReceipt(cursor);
            }
            return receipt;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts each receipt first, then runs an update with no where clause. That update sets the
     * three flags on every row in the table, including rows stored earlier, and overwrites the
     * values insertReceipt just wrote for them. The update has to come after the inserts so the
     * new rows get the flags. An empty list still runs the update.
     */
    public static void saveReceipts(SQLiteDatabase database, List<Receipt> receipts, boolean isTip, boolean isTax, boolean isTechFee) {
        for (Receipt receipt : receipts) {
            insertReceipt(database, receipt);
        }

        ContentValues values = new ContentValues();
        values.put(tipActiveColumn, isTip);
        values.put(taxActiveColumn, isTax);
        values.put(techFeeActiveColumn, isTechFee);
        database.update(receiptTable, values, null, null);
    }

    public static void deleteReceipt(final SQLiteDatabase database, String bookId) {
        String where = bookIdColumn + "=?";
        // Removes every row whose bookId matches. When nothing matches, nothing is deleted and no
        // error is raised.
        database.delete(receiptTable, where, new String[]{String.valueOf(bookId)});
    }

    public static Receipt getFirstReceipt(final SQLiteDatabase database) {
        Cursor cursor = null;
        Receipt receipt = null;
        try {
            // The query has no ORDER BY, so the row returned is the first one in SQLite's scan
            // order. The method returns null when the table is empty.
            String query = "select * from " + receiptTable;
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                receipt = readReceipt(cursor);
            }
            return receipt;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the row at the cursor's current position and finds each column by name. The cursor
     * must therefore come from a query that selects all these columns, and it must sit on a valid
     * row. Flags become true when the stored integer is above zero. bookingFeeActive is the
     * exception: it goes to its setter as the raw stored integer.
     */
    @NonNull
    public static Receipt readReceipt(Cursor cursor) {
        Receipt receipt = new Receipt();
        receipt.setPaidBy(cursor.getString(cursor.getColumnIndex(paidByColumn)));
        receipt.setBookId(cursor.getString(cursor.getColumnIndex(bookIdColumn)));
        receipt.setCurrencyISO(cursor.getString(cursor.getColumnIndex(symbolColumn)));
        receipt.setTotal(cursor.getDouble(cursor.getColumnIndex(totalColumn)));
        receipt.setSubTotal(cursor.getDouble(cursor.getColumnIndex(subTotalColumn)));
        receipt.setFare(cursor.getDouble(cursor.getColumnIndex(fareColumn)));
        receipt.setTip(cursor.getDouble(cursor.getColumnIndex(tipColumn)));
        receipt.setPromoAmount(cursor.getDouble(cursor.getColumnIndex(promoColumn)));
        receipt.setCurrencyISOCharged(cursor.getString(cursor.getColumnIndex(currencyISOChargedColumn)));
        receipt.setTotalCharged(cursor.getDouble(cursor.getColumnIndex(totalChargedColumn)));
        receipt.setTechFee(cursor.getDouble(cursor.getColumnIndex(techFeeColumn)));
        receipt.setTax(cursor.getDouble(cursor.getColumnIndex(taxColumn)));
        receipt.setPartnerCommission(cursor.getDouble(cursor.getColumnIndex(partnerCommissionColumn)));
        receipt.setBookFrom(cursor.getString(cursor.getColumnIndex(bookFromColumn)));
        receipt.setTaxActive(cursor.getInt(cursor.getColumnIndex(taxActiveColumn)) > 0);
        receipt.setTipActive(cursor.getInt(cursor.getColumnIndex(tipActiveColumn)) > 0);
        receipt.setTechFeeActive(cursor.getInt(cursor.getColumnIndex(techFeeActiveColumn)) > 0);
        receipt.setRating(cursor.getInt(cursor.getColumnIndex(ratingColumn)) > 0);
        receipt.setBookingFeeActive(cursor.getInt(cursor.getColumnIndex(bookingFeeActiveColumn)));
        return receipt;
    }

}
