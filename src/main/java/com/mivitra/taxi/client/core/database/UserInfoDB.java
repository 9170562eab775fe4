/*
 * Stores the signed-in user's profile as the one row of the User table and their payment cards in
 * the Card table of a SQLite database. It also keeps the current default local and cross-zone card
 * tokens in SharedPreferences under "token" and "tokenCross", each written together with the user
 * id it belongs to. Saving a user or a card list deletes every card row, appends cash, direct
 * billing and prepaid pseudo-cards built from fleet payment methods, and then saveCreditCards
 * inserts the cards and picks a default for each zone by matching the stored tokens. The per-row
 * default flag and the token in preferences are changed together by setDefaultLocalToken,
 * setDefaultCrossToken, addCard and replaceCard. The token getters compare against getUserId, so a
 * user row must exist before they are called.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.core.model.user.PhoneFormat;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.util.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Only static helpers with no state of their own; each call works on the database and preferences
 * passed in by the caller.
 */
public class UserInfoDB {
	/**
	 * Treated as a single-row table: every update here uses a null where clause, so it rewrites
	 * all rows, and every read takes only the first row.
	 */
	public static final String TABLE_USER = "User";
	
	public static final String COLUMN_USER_ID = "userId";
	public static final String COLUMN_FIRST_NAME = "firstName";
	public static final String COLUMN_LAST_NAME = "lastName";
	public static final String COLUMN_PHONE = "phone";
	public static final String COLUMN_COUNTRY_P_CODE = "countryPCode";
	public static final String COLUMN_FULL_PHONE = "fullPhone";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_DATA_OBJ_ENCODE = "dataObjEncode";
	public static final String COLUMN_DEVICE_TOKEN = "deviceToken";
	public static final String COLUMN_FLEET_ID = "fleetId";
	public static final String COLUMN_TIPS = "tips";
	public static final String COLUMN_USER_EDITED_PROFILE = "editedProfile";
	
	/**
	 * Holds only the comma-separated column definitions, with no CREATE TABLE prefix or table
	 * name, unlike CREATE_TABLE_CARD, which is a complete statement.
	 */
	public static final String CREATE_TABLE_USER = COLUMN_USER_ID + " TEXT," +
				COLUMN_FIRST_NAME + " TEXT," + COLUMN_LAST_NAME +	" TEXT," +
				COLUMN_PHONE + " TEXT," + COLUMN_COUNTRY_P_CODE + " TEXT," +
				COLUMN_FULL_PHONE + " TEXT," + COLUMN_EMAIL + " TEXT," +
				COLUMN_DATA_OBJ_ENCODE + " TEXT," + COLUMN_DEVICE_TOKEN + " TEXT," +
				COLUMN_FLEET_ID + " TEXT," + COLUMN_TIPS + " INTEGER," +
				COLUMN_USER_EDITED_PROFILE + " INTEGER";
	
	public static final String TABLE_CARD= "Card";
	
	public static final String COLUMN_CARD_HOLDER = "c_cardHolder";
	public static final String COLUMN_CARD_MASK = "c_cardMask";
	public static final String COLUMN_EXPIRED_DATE = "c_expireddate";
	public static final String COLUMN_CVV = "c_cvv";
	public static final String COLUMN_POSTAL_CODE = "c_postalcode";
	public static final String COLUMN_QRCODE_IMAGE_URL = "c_qrcodeImageUrl";
	public static final String COLUMN_BRAINTREE_ID = "c_braintreeId";
	public static final String COLUMN_BRAINTREE_CROSS_TOKEN = "c_braintreeCrossToken";
	public static final String COLUMN_LOCAL_FLEET_ID = "c_localFleetId";
	/**
	 * The zone of a card is decided by which token column is non-empty: getCardsByZone,
	 * hasDefaultCard, hasCardWithToken and getDefaultCard filter on that. The cash, direct billing
	 * and prepaid pseudo-cards store their kind name here, so they count as local-zone cards.
	 */
	public static final String COLUMN_BRAINTREE_LOCAL_TOKEN = "c_braintreeLocalToken";
	public static final String COLUMN_CARD_TYPE = "c_cardType";
	public static final String COLUMN_PRIVATE_KEYS = "c_privateKeys";
	/**
	 * Pseudo-cards get 2 for cash, 3 for direct billing and 5 for prepaid; other cards keep
	 * whatever type they were built with.
	 */
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_GATEWAY = "gateway";
	/**
	 * Stored as 1 or 0; toContentValues writes it from isDefault, and the setDefault methods
	 * rewrite it in bulk.
	 */
	public static final String COLUMN_DEFAULT = "c_default";
	
	public static final String CREATE_TABLE_CARD = "CREATE TABLE " + TABLE_CARD + "(" + 
			COLUMN_CARD_MASK + " TEXT," + COLUMN_CARD_HOLDER + " TEXT," + COLUMN_EXPIRED_DATE + " TEXT," +
			COLUMN_CVV + " TEXT," + COLUMN_POSTAL_CODE + " TEXT," + COLUMN_QRCODE_IMAGE_URL + " TEXT," +
			COLUMN_BRAINTREE_ID + " TEXT," + COLUMN_BRAINTREE_CROSS_TOKEN + " TEXT," + 
			COLUMN_LOCAL_FLEET_ID + " TEXT," + COLUMN_BRAINTREE_LOCAL_TOKEN + " TEXT," + 
			COLUMN_CARD_TYPE + " TEXT," + COLUMN_PRIVATE_KEYS + " TEXT," +
			COLUMN_TYPE + " INTEGER," + COLUMN_GATEWAY + " TEXT," +
			COLUMN_DEFAULT + " INTEGER)";
	
	/**
	 * Upserts the user row. The update has no where clause, so it rewrites every existing row, and
	 * a new row is inserted only when no row changed. It then rebuilds the whole Card table from
	 * the user's cards plus the stored fleet payment methods.
	 */
	public static void saveUserInfo(SQLiteDatabase db, SharedPreferences sharedPreferences, UserInfo userInfo) {
		ContentValues dataUser = new ContentValues();
		dataUser.put(COLUMN_PHONE, userInfo.getPhoneFormat().getNumber());
		dataUser.put(COLUMN_COUNTRY_P_CODE, userInfo.getPhoneFormat().getCountry());
		dataUser.put(COLUMN_FULL_PHONE, userInfo.getPhoneFormat().getFull());
		dataUser.put(COLUMN_USER_ID, userInfo.getUserId());
		dataUser.put(COLUMN_LAST_NAME, userInfo.getLastName());
		dataUser.put(COLUMN_FIRST_NAME, userInfo.getFirstName());
		// The current time in milliseconds is appended to the avatar, so every save stores a
		// different string. For example, avatar "a.png" saved at time 1000 becomes
		// "a.png?&amp;1000", and getUserInfo returns it in that form.
		dataUser.put(COLUMN_DATA_OBJ_ENCODE, userInfo.getAvatar() + "?&amp;" + System.currentTimeMillis());
		dataUser.put(COLUMN_EMAIL, userInfo.getEmail());
		// An empty device token is not put in the values, so an update keeps the token already
		// stored instead of clearing it.
		if (!TextUtils.isEmpty(userInfo.getDeviceToken())) {
			dataUser.put(COLUMN_DEVICE_TOKEN, userInfo.getDeviceToken());
		}
		dataUser.put(COLUMN_FLEET_ID, userInfo.getFleetId());
        dataUser.put(COLUMN_TIPS, userInfo.getTips());
        dataUser.put(COLUMN_USER_EDITED_PROFILE, userInfo.isEditedProfile() ? 1 : 0);
		int updateUser = db.update(TABLE_USER, dataUser, null, null);
		if (updateUser == 0) {
			db.insert(TABLE_USER, null, dataUser);
		}

		//should save credit card from PaymentMethod
		saveCardsFromPaymentMethods(db, sharedPreferences, userInfo.getCredits());
	}

	/**
	 * Inserts every card in list order and makes sure each zone has a default; existing rows are
	 * not deleted here, so callers clear the table first. Example: local card L1 matches the
	 * stored token and no cross token is stored. The loop marks L1 and sets cardId to L1, then the
	 * cross fallback picks the first cross card X1, so the method returns X1's id.
	 */
	public static String saveCreditCards(SQLiteDatabase db, SharedPreferences sharedPreferences, List<CreditCard> creditCards) {
		//should know token and cross token information
		String currentToken = getToken(db, sharedPreferences);
		String currentCrossToken = getCrossToken(db, sharedPreferences);

		String cardId = null; //will return a default id of card after saving
		//default flag
		boolean localTokenDefault = false;
		boolean crossTokenDefault = false;
		for (CreditCard cc : creditCards) {
			if (cc.isCrossZone()) {
				if (cc.getCrossToken().equals(currentCrossToken)) {
					cardId = cc.getId();
					cc.setDefault(true);
					crossTokenDefault = true;
				}
			} else {
				// A card with an empty local token is never matched, even if the stored token is
				// also empty.
				if (!TextUtils.isEmpty(cc.getLocalToken()) && cc.getLocalToken().equals(currentToken)) {
					cardId = cc.getId();
					cc.setDefault(true);
					localTokenDefault = true;
				}
			}
			// A card that did not match keeps whatever default flag it already had.
			db.insert(TABLE_CARD, null, toContentValues(cc));
		}
		// This fallback must run after the insert loop, because setDefaultLocalToken updates rows
		// that must already exist. It also writes the chosen token back to preferences.
		if (!localTokenDefault) {
			//get first card to set default
			for (CreditCard creditCard : creditCards) {
				if (!creditCard.isCrossZone()) {
					cardId = creditCard.getId();
					setDefaultLocalToken(db, sharedPreferences, creditCard.getLocalToken());
					break;
				}
			}
		}
		// Runs after the local fallback, so when both fallbacks find a card, cardId ends up as the
		// cross-zone card's id.
		if (!crossTokenDefault) {
			//get first card to set default
			for (CreditCard creditCard : creditCards) {
				if (creditCard.isCrossZone()) {
					cardId = creditCard.getId();
					setDefaultCrossToken(db, sharedPreferences, creditCard.getCrossToken());
					break;
				}
			}
		}

		// Stays null when no card matched and neither zone has a card; the pseudo-cards carry no
		// id, so picking one of them also yields null.
		return cardId;
	}

	/**
	 * Saves the current user id next to the token, so getToken can later reject a token saved for
	 * another user. apply updates memory at once and writes to disk in the background.
	 */
	public static void saveToken(SQLiteDatabase db, SharedPreferences sharedPreferences, String token) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("token", token);
		editor.putString("userId", getUserId(db));
		editor.apply();
	}

	public static void saveCrossToken(SQLiteDatabase db, SharedPreferences sharedPreferences, String crossToken) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("tokenCross", crossToken);
		editor.putString("userId", getUserId(db));
		editor.apply();
	}

	/**
	 * Returns null when the User table is empty.
	 */
	public static String getFullPhone(SQLiteDatabase db) {
		String phone = null;
		Cursor cursor = db.rawQuery("SELECT " + COLUMN_FULL_PHONE + " FROM " + TABLE_USER, null);
		if (cursor.moveToFirst()) {
			phone = cursor.getString(0);
		}
		cursor.close();
		return phone;
	}

	/**
	 * Returns 0 when the User table has no row.
	 */
	public synchronized static int getTips(SQLiteDatabase db) {
		int tips = 0;
        Cursor cursor = db.rawQuery("SELECT " + COLUMN_TIPS + " from " + TABLE_USER, null);
		if (cursor.moveToFirst()) {
			tips = cursor.getInt(0);
			cursor.close();
		} else {
			cursor.close();
		}
		return tips;
	}

    /**
     * Rebuilds the user from the first row and returns null when the table is empty. The avatar
     * comes back with the timestamp suffix that the save methods appended.
     */
    public static UserInfo getUserInfo(SQLiteDatabase db) {
        UserInfo userInfo = null;
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_USER, null);
        if (cursor.moveToFirst()) {
            userInfo = new UserInfo();
            userInfo.setPhoneFormat(new PhoneFormat(
                    cursor.getString(cursor.getColumnIndex(COLUMN_COUNTRY_P_CODE)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_PHONE)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_FULL_PHONE))
                ));
            userInfo.setUserId(cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID)));
            userInfo.setLastName(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_NAME)));
            userInfo.setFirstName(cursor.getString(cursor.getColumnIndex(COLUMN_FIRST_NAME)));
            userInfo.setAvatar(cursor.getString(cursor.getColumnIndex(COLUMN_DATA_OBJ_ENCODE)));
            userInfo.setEmail(cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL)));
            userInfo.setDeviceToken(cursor.getString(cursor.getColumnIndex(COLUMN_DEVICE_TOKEN)));
            userInfo.setFleetId(cursor.getString(cursor.getColumnIndex(COLUMN_FLEET_ID)));
            userInfo.setTips(cursor.getInt(cursor.getColumnIndex(COLUMN_TIPS)));
            // Stored as 1 or 0; any nonzero value reads as true.
            userInfo.setEditedProfile(cursor.getInt(cursor.getColumnIndex(COLUMN_USER_EDITED_PROFILE)) != 0);
            cursor.close();
        } else {
            cursor.close();
        }
        return userInfo;
    }

    /**
     * Returns null when there is no user row; the token getters call .equals on this result.
     */
    public synchronized static String getUserId(SQLiteDatabase db) {
        String userId = null;
        Cursor cursor = db.rawQuery("SELECT " + COLUMN_USER_ID + " from " + TABLE_USER, null);
        if (cursor.moveToFirst()) {
            userId = cursor.getString(0);
        }
        cursor.close();
        return userId;
    }
    
    /**
     * The map is keyed by the column names userId and fleetId. It is empty rather than null when
     * there is no user row.
     */
    public synchronized static HashMap<String, String> getUserIdAndFleetId(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT " + COLUMN_USER_ID + "," + COLUMN_FLEET_ID + " from " + TABLE_USER, null);
		HashMap<String , String> userInfo = new HashMap<>();
		if (cursor.moveToFirst()) {
			userInfo.put(COLUMN_USER_ID, cursor.getString(0));
			userInfo.put(COLUMN_FLEET_ID, cursor.getString(1));
		}
		cursor.close();
		return userInfo;
	}

	/**
	 * True whenever any user row exists, even if its userId column is null.
	 */
	public static boolean hasUser(SQLiteDatabase db) {
		boolean hasExisted = false;
		Cursor cursor = db.rawQuery("SELECT "+COLUMN_USER_ID+" FROM "+TABLE_USER, null);
		if (cursor.moveToFirst()) {
			hasExisted = true;
		}
		cursor.close();
		return hasExisted;
	}

    /**
     * Returns null when there is no user row.
     */
    public synchronized static String getEmail(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT " + COLUMN_EMAIL + " from "+ TABLE_USER, null);
		if (cursor.moveToFirst()) {
			String email = cursor.getString(0);
			cursor.close();
			return email;
		}
		cursor.close();
		return null;
	}

    /**
     * A card counts only if it is flagged default and has a non-empty token for the requested
     * zone, so a default cross-zone card does not satisfy a local-zone check.
     */
    public static boolean hasDefaultCard(SQLiteDatabase db, boolean crossZone) {
        boolean result = false;
        String token = crossZone ? COLUMN_BRAINTREE_CROSS_TOKEN : COLUMN_BRAINTREE_LOCAL_TOKEN;
        String query = "select * from " + TABLE_CARD + " where " + COLUMN_DEFAULT + "=1 and " + token + " IS NOT NULL and " + token + "!=''";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            result = true;
        }
        cursor.close();
        return result;
    }

	/**
	 * Returns null when there is no user row.
	 */
	public synchronized static String getFleetId(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT " + COLUMN_FLEET_ID + " from "+ TABLE_USER, null);
		if (cursor.moveToFirst()) {
			String fleetId = cursor.getString(0);
			cursor.close();
			return fleetId;
		}
		cursor.close();
		return null;
	}

	/**
	 * Unlike hasDefaultCard, this ignores the default flag and only counts cards that have a
	 * non-empty token for the zone.
	 */
	public static boolean hasCardWithToken(SQLiteDatabase db, boolean crossZone) {
		boolean result = false;
		String token = crossZone ? COLUMN_BRAINTREE_CROSS_TOKEN : COLUMN_BRAINTREE_LOCAL_TOKEN;
        Cursor cursor = db.rawQuery("SELECT count(*) FROM " + TABLE_CARD + " WHERE " + token + " IS NOT NULL and " + token + "!=''", null);
		if (cursor.moveToFirst()) {
			if (cursor.getInt(0) > 0)
				result = true;
		}
		cursor.close();
		return result;
	}

    /**
     * Reads payment methods already stored by FleetInfoDB, deletes every card row (the where
     * clause "1" matches all rows), and adds pseudo-cards to the caller's own list. Unlike
     * saveCards, it does not check isActive, and unknown method types add nothing. When the final
     * list is empty it returns null and leaves the table empty.
     */
    public static String saveCardsFromPaymentMethods(SQLiteDatabase db, SharedPreferences sharedPreferences, List<CreditCard> creditCards) {
        List<PaymentMethod> paymentMethods = FleetInfoDB.getPaymentMethods(db);
        //delete old credit cards before
        db.delete(TABLE_CARD, "1", null);
        if (paymentMethods != null && !paymentMethods.isEmpty()) {
            for (PaymentMethod paymentMethod : paymentMethods) {
                switch (paymentMethod.getType()) {
                    case "cash":
                        creditCards.add(createCashCard());
                        break;
                    case "directBilling":
                        creditCards.add(createDirectBillingCard(paymentMethod.getCorporateName()));
                        break;
                    case "prepaid":
                        creditCards.add(createPrepaidCard(db, paymentMethod.getBalance()));
                        break;
                }
            }
        }
        return !creditCards.isEmpty() ? saveCreditCards(db, sharedPreferences, creditCards) : null;
    }

    /**
     * Returns null unless the user id saved in preferences equals the user row's id.
     */
    public static String getCrossToken(SQLiteDatabase db, SharedPreferences sharedPreferences)  {
		String crossToken;
		String userId = sharedPreferences.getString("userId", null);
		if (getUserId(db).equals(userId)) {
			crossToken = sharedPreferences.getString("tokenCross", null);
		} else {
			crossToken = null;
		}
		return crossToken;
	}

	/**
	 * Returns null rather than an empty list when no card has a token for the zone.
	 */
	public static List<CreditCard> getCardsByZone(SQLiteDatabase db, boolean crossZone) {
		List<CreditCard> creditCards = null;
		String token = crossZone ? COLUMN_BRAINTREE_CROSS_TOKEN : COLUMN_BRAINTREE_LOCAL_TOKEN;
		String query = "SELECT * FROM " + TABLE_CARD + " where " + token + " IS NOT NULL and " + token + "!=''";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			creditCards = new ArrayList<>();
			while (!cursor.isAfterLast()) {
				CreditCard creditCard = cursorToCreditCard(cursor);
				creditCards.add(creditCard);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return creditCards;
	}

	/**
	 * The local token "cash" puts this card in the local zone, and setDefaultLocalToken can select
	 * it by that token.
	 */
	public static CreditCard createCashCard() {
		CreditCard creditCard = new CreditCard();
		creditCard.setLocalToken("cash");
		creditCard.setCardType("cash");
		//set type cash=2, for saving in DB
		creditCard.setType(2);
		return creditCard;
	}

	/**
	 * The card mask holds the balance, rounded by NumberUtils with the fleet currency read from
	 * FleetInfoDB, so it is shown in place of a card number.
	 */
	public static CreditCard createPrepaidCard(SQLiteDatabase db, double balance) {
		CreditCard creditCard = new CreditCard();
		creditCard.setLocalToken("prepaid");
		creditCard.setCardType("prepaid");
		//set type prepaid=5, for saving in DB
		creditCard.setType(5);
		creditCard.setCardMask(NumberUtils.roundNumber(FleetInfoDB.getCurrencyIso(db), balance));
		return creditCard;
	}

	/**
	 * Returns an empty string when there is no user row, while the other single-column getters
	 * return null.
	 */
	public static String getDeviceToken (SQLiteDatabase db){
        String deviceToken = "";
        Cursor cursor = db.rawQuery("SELECT " + COLUMN_DEVICE_TOKEN + " FROM " + TABLE_USER, null);
		if (cursor.moveToFirst()) {
			deviceToken = cursor.getString(0);
		}
		cursor.close();
		return deviceToken;
	}

    /**
     * The corporate name is stored as the card mask, and the local token "directBilling" puts the
     * card in the local zone.
     */
    public static CreditCard createDirectBillingCard(String corporateName) {
        CreditCard creditCard = new CreditCard();
        creditCard.setLocalToken("directBilling");
        creditCard.setCardType("directBilling");
        //set type directBilling=3, for saving in DB
        creditCard.setType(3);
        creditCard.setCardMask(corporateName);
        return creditCard;
    }

	/**
	 * Sets the flag to 1 on rows with this cross token, then to 0 on rows with a different cross
	 * token and an empty local token, so local-zone flags are left alone. In SQL, comparing a NULL
	 * column gives no match, so rows whose cross token is NULL keep their flag. A null argument
	 * becomes the text "null" through String.valueOf.
	 */
	public static void setDefaultCrossToken(SQLiteDatabase db, SharedPreferences sharedPreferences, String defaultCrossToken) {
		ContentValues contentValues = new ContentValues();
		//update for default card
		contentValues.put(COLUMN_DEFAULT, 1);
        db.update(TABLE_CARD, contentValues, COLUMN_BRAINTREE_CROSS_TOKEN + "=?",
                new String[]{String.valueOf(defaultCrossToken)});
        //update for other cards
		contentValues.put(COLUMN_DEFAULT, 0);
        db.update(TABLE_CARD, contentValues, COLUMN_BRAINTREE_CROSS_TOKEN + "!=? and ("
                + COLUMN_BRAINTREE_LOCAL_TOKEN + " IS NULL OR " + COLUMN_BRAINTREE_LOCAL_TOKEN + "=='')",
                new String[]{String.valueOf(defaultCrossToken)});
		//should update cross token
		saveCrossToken(db, sharedPreferences, defaultCrossToken);
	}

	/**
	 * Returns null unless the user id saved in preferences equals the user row's id.
	 */
	public static String getToken(SQLiteDatabase db, SharedPreferences sharedPreferences) {
		String token;
		String userId = sharedPreferences.getString("userId", null);
		if (getUserId(db).equals(userId)) {
			token = sharedPreferences.getString("token", null);
		} else {
			token = null;
		}
		return token;
	}

	/**
	 * Add new credit card. If there is no default card, will set default to this card
	 * @return true if the new card is set to default card
	 */
	public static boolean addCard(SQLiteDatabase db, SharedPreferences sharedPreferences, CreditCard creditCard) {
		// When the card's zone has no default yet, the card is flagged default and its token is
		// saved to preferences before the row is inserted, so the row is stored already flagged.
		boolean setDefault = !hasDefaultCard(db, creditCard.isCrossZone());
		if (setDefault) {
			//make card to default card
			creditCard.setDefault(true);
			if (creditCard.isCrossZone()) {
				saveCrossToken(db, sharedPreferences, creditCard.getCrossToken());
			} else {
				saveToken(db, sharedPreferences, creditCard.getLocalToken());
			}
		}
		db.insert(TABLE_CARD, null, toContentValues(creditCard));
		return setDefault;
	}

	/**
	 * Maps every card field to its column; getId is stored in the c_braintreeId column.
	 */
	public static ContentValues toContentValues(CreditCard creditCard) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_CARD_MASK, creditCard.getCardMask());
		contentValues.put(COLUMN_CARD_HOLDER, creditCard.getCardHolder());
		contentValues.put(COLUMN_EXPIRED_DATE, creditCard.getExpiredDate());
		contentValues.put(COLUMN_CVV, creditCard.getCvv());
		contentValues.put(COLUMN_POSTAL_CODE, creditCard.getPostalCode());
		contentValues.put(COLUMN_QRCODE_IMAGE_URL, creditCard.getQrcodeImageUrl());
		contentValues.put(COLUMN_BRAINTREE_ID, creditCard.getId());
		contentValues.put(COLUMN_BRAINTREE_CROSS_TOKEN, creditCard.getCrossToken());
		contentValues.put(COLUMN_LOCAL_FLEET_ID, creditCard.getLocalFleetId());
		contentValues.put(COLUMN_BRAINTREE_LOCAL_TOKEN, creditCard.getLocalToken());
		contentValues.put(COLUMN_CARD_TYPE, creditCard.getCardType());
		contentValues.put(COLUMN_PRIVATE_KEYS, creditCard.getPrivateKeys());
        contentValues.put(COLUMN_DEFAULT, creditCard.isDefault() ? 1 : 0);
        contentValues.put(COLUMN_GATEWAY, creditCard.getGateway());
        contentValues.put(COLUMN_TYPE, creditCard.getType());
        return contentValues;
	}

	/**
	 * Expects a cursor positioned on a row that has every Card column, as SELECT * gives; columns
	 * are looked up by name, not position.
	 */
	public static CreditCard cursorToCreditCard(Cursor cursor) {
		CreditCard card = new CreditCard();
		card.setCardMask(cursor.getString(cursor.getColumnIndex(COLUMN_CARD_MASK)));
		card.setCardHolder(cursor.getString(cursor.getColumnIndex(COLUMN_CARD_HOLDER)));
		card.setExpiredDate(cursor.getString(cursor.getColumnIndex(COLUMN_EXPIRED_DATE)));
		card.setCvv(cursor.getString(cursor.getColumnIndex(COLUMN_CVV)));
		card.setPostalCode(cursor.getString(cursor.getColumnIndex(COLUMN_POSTAL_CODE)));
		card.setQrcodeImageUrl(cursor.getString(cursor.getColumnIndex(COLUMN_QRCODE_IMAGE_URL)));
		card.setId(cursor.getString(cursor.getColumnIndex(COLUMN_BRAINTREE_ID)));
		card.setCrossToken(cursor.getString(cursor.getColumnIndex(COLUMN_BRAINTREE_CROSS_TOKEN)));
		card.setLocalFleetId(cursor.getString(cursor.getColumnIndex(COLUMN_LOCAL_FLEET_ID)));
		card.setLocalToken(cursor.getString(cursor.getColumnIndex(COLUMN_BRAINTREE_LOCAL_TOKEN)));
		card.setCardType(cursor.getString(cursor.getColumnIndex(COLUMN_CARD_TYPE)));
		card.setPrivateKeys(cursor.getString(cursor.getColumnIndex(COLUMN_PRIVATE_KEYS)));
		/*
		* If this value is not 0,
		* default card
		*/
		card.setDefault(cursor.getInt(cursor.getColumnIndex(COLUMN_DEFAULT)) != 0);
        card.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
        card.setGateway(cursor.getString(cursor.getColumnIndex(COLUMN_GATEWAY)));
		return card;
	}

	/**
	 * Uses the same filter as hasDefaultCard and returns the first matching row, or null when
	 * there is none.
	 */
	public static CreditCard getDefaultCard(SQLiteDatabase db, boolean crossZone) {
		CreditCard defaultCard = null;

        String token = crossZone ? COLUMN_BRAINTREE_CROSS_TOKEN : COLUMN_BRAINTREE_LOCAL_TOKEN;
		String query = "select * from " + TABLE_CARD + " where " + COLUMN_DEFAULT + "=1 and " + token + " IS NOT NULL and " + token + "!=''";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			defaultCard = cursorToCreditCard(cursor);
			cursor.close();
		} else {
			cursor.close();
		}
		return defaultCard;
	}

	/**
	 * Rewrites every column, including the default flag, on rows that match the card's local
	 * token. A null local token becomes the text "null", so it only matches a row that stores that
	 * text.
	 */
	public static void updateCard(SQLiteDatabase db, CreditCard card) {
		ContentValues contentValues = toContentValues(card);
		db.update(TABLE_CARD, contentValues, COLUMN_BRAINTREE_LOCAL_TOKEN + "=?",
				new String[]{String.valueOf(card.getLocalToken())});
	}

    /**
     * Returns the stored avatar string with its timestamp suffix, or null when there is no user
     * row.
     */
    public synchronized static String getDataObjEncode(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT " + COLUMN_DATA_OBJ_ENCODE + " from " + TABLE_USER, null);
		if (cursor.moveToFirst()) {
			String dataObjEncode = cursor.getString(0);
			cursor.close();
			return dataObjEncode;
		}
		cursor.close();
		return null;
    }

	/**
	 * Only updates existing rows; when the User table is empty, nothing is stored.
	 */
	public static void updateDeviceToken(SQLiteDatabase db, String deviceToken) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_DEVICE_TOKEN, deviceToken);
		db.update(TABLE_USER, contentValues, null, null);
	}

    /**
     * Changes only the profile fields, tips and edited flag; phone, ids and device token stay as
     * stored, and nothing is inserted if no row exists.
     */
    public static void updateUserProfile(SQLiteDatabase db, UserInfo userInfo) {
        ContentValues dataUser = new ContentValues();
        dataUser.put(COLUMN_EMAIL, userInfo.getEmail());
        dataUser.put(COLUMN_FIRST_NAME, userInfo.getFirstName());
        dataUser.put(COLUMN_DATA_OBJ_ENCODE, userInfo.getAvatar() + "?&amp;" + System.currentTimeMillis());
        dataUser.put(COLUMN_LAST_NAME, userInfo.getLastName());
        dataUser.put(COLUMN_TIPS, userInfo.getTips());
        dataUser.put(COLUMN_USER_EDITED_PROFILE, userInfo.isEditedProfile() ? 1 : 0);
        db.update(TABLE_USER, dataUser, null, null);
    }

    /**
     * Deletes every card row. When payment methods are given, it saves them through FleetInfoDB,
     * adds pseudo-cards only for active methods, and then saves the caller's list, which is
     * changed in place. When the list is null or empty, the stored payment methods are left as
     * they were.
     */
    public static String saveCards(SQLiteDatabase db, SharedPreferences sharedPreferences, List<CreditCard> creditCards,
                                   List<PaymentMethod> paymentMethods) {
        //delete old credit cards before
        db.delete(TABLE_CARD, "1", null);
        if (paymentMethods != null && !paymentMethods.isEmpty()) {
            //Will insert new fleet payment after delete
            FleetInfoDB.savePaymentMethods(db, paymentMethods);
            for (PaymentMethod paymentMethod : paymentMethods) {
                if (paymentMethod.isActive()) {
                    switch (paymentMethod.getType()) {
                        case "cash":
                            creditCards.add(createCashCard());
                            break;
                        case "directBilling":
                            creditCards.add(createDirectBillingCard(paymentMethod.getCorporateName()));
                            break;
                        case "prepaid":
                            creditCards.add(createPrepaidCard(db, paymentMethod.getBalance()));
                            break;
                    }
                }
            }
        }
        return !creditCards.isEmpty() ? saveCreditCards(db, sharedPreferences, creditCards) : null;
    }

    /**
     * The old row is deleted first. If it was the default, the flag moves to the row with the new
     * local token, and that row must already be inserted for the update to match. The token is
     * saved to preferences either way. Flags on other rows are not changed.
     */
    public static void replaceCard(SQLiteDatabase db, SharedPreferences sharedPreferences, CreditCard oldCard, String localToken) {
        //delete old card from database
        db.delete(TABLE_CARD, COLUMN_BRAINTREE_LOCAL_TOKEN + "=?",
                new String[]{String.valueOf(oldCard.getLocalToken())});
        //if old card is default, the replacing card becomes the default card
        if (oldCard.isDefault()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_DEFAULT, 1);
            db.update(TABLE_CARD, contentValues, COLUMN_BRAINTREE_LOCAL_TOKEN + "=?",
                    new String[]{String.valueOf(localToken)});
            saveToken(db, sharedPreferences, localToken);
        }
    }

	/**
	 * Mirrors setDefaultCrossToken: it flags rows with this local token, then clears rows with a
	 * different local token and an empty cross token, so cross-zone flags stay as they are.
	 */
	public static void setDefaultLocalToken(SQLiteDatabase db, SharedPreferences sharedPreferences, String defaultLocalToken) {
		ContentValues contentValues = new ContentValues();
		//update for default card
		contentValues.put(COLUMN_DEFAULT, 1);
		db.update(TABLE_CARD, contentValues, COLUMN_BRAINTREE_LOCAL_TOKEN + "=?",
				new String[]{String.valueOf(defaultLocalToken)});
		//update for other cards
		contentValues.put(COLUMN_DEFAULT, 0);
		db.update(TABLE_CARD, contentValues, COLUMN_BRAINTREE_LOCAL_TOKEN + "!=? and ("
				+ COLUMN_BRAINTREE_CROSS_TOKEN + " IS NULL OR " + COLUMN_BRAINTREE_CROSS_TOKEN + "=='')",
				new String[]{String.valueOf(defaultLocalToken)});
		//should update token
		saveToken(db, sharedPreferences, defaultLocalToken);
	}
}
