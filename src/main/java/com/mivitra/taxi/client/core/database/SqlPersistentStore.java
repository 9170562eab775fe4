/*
 * Holds one database helper and one shared-preferences file for the app's local data and exposes
 * them through the PersistentStore methods. getInstance returns whichever object a constructor
 * call last recorded, so every caller after the first shares it. reset closes and deletes the
 * database behind that shared object. The card and user writes receive the preferences together
 * with the database. getBook is the only method here that synchronizes on lock.
 */
package com.mivitra.taxi.client.core.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.taxi.client.core.model.Banner;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.Message;
import com.mivitra.taxi.client.core.model.fleet.FleetInfo;
import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;
import com.mivitra.taxi.client.core.model.response.AdsResponse;
import com.mivitra.taxi.client.core.model.revision.RVSSetting;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.core.model.user.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements PersistentStore by handing each call to a table helper, passing the readable database
 * for reads and the writable one for writes. The RenreRen token and id are kept in the "QUp" shared
 * preferences instead.
 */
public class SqlPersistentStore implements PersistentStore {

    /**
     * Opened once in the constructor. The methods below ask it for a readable or writable database
     * on each call rather than caching one.
     */
    public final QUpDB database;
    /**
     * The private "QUp" preferences file. It holds the RenreRen pair and is also passed to the
     * UserInfoDB calls that take preferences.
     */
    public final SharedPreferences preferences;

    /**
     * Public and non-final, and set by the constructor rather than by getInstance. Any direct new
     * SqlPersistentStore(...) call therefore replaces the shared instance as well.
     */
    public static SqlPersistentStore instance = null;

    /**
     * Synchronized on the class, so two threads cannot both see null and each build a store. The
     * first call constructs an object whose constructor stores itself in instance, and later calls
     * return that object.
     */
    public static synchronized SqlPersistentStore getInstance(Context context) {
        return instance == null ? new SqlPersistentStore(context) : instance;
    }

    public SqlPersistentStore(Context context) {
        database = new QUpDB(context);
        // Requests the writable database here so it is opened at construction instead of on the
        // first read or write. The returned object is not kept.
        database.getWritableDatabase();
        preferences = context.getSharedPreferences("QUp", Context.MODE_PRIVATE);
        instance = this;
    }

    @Override
    public boolean hasOnDemandBook() {
        // Answered by BookDB.hasActiveBooks, not by the hasBooks call that isBookNotEmpty uses.
        return BookDB.hasActiveBooks(database.getReadableDatabase());
    }

    @Override
    public void addFleetInfo(FleetInfo params) {
        FleetInfoDB.saveFleetInfo(database.getWritableDatabase(), params);
    }

    @Override
    public void updateToken(String token) {
        UserInfoDB.updateDeviceToken(database.getWritableDatabase(), token);
    }

    @Override
    public void deleteReceipt(String bookId) {
        // Removes every receipt row for this booking id, duplicates included.
        ReceiptDB.deleteReceipt(database.getWritableDatabase(), bookId);
    }

    @Override
    public String[] getTextButtonBook() {
        return FleetInfoDB.getBookLabels(database.getReadableDatabase());
    }

    @Override
    public String getDeviceToken() {
        return UserInfoDB.getDeviceToken(database.getReadableDatabase());
    }

    @Override
    public String getUserId() {
        return UserInfoDB.getUserId(database.getReadableDatabase());
    }

    @Override
    public String getFleetId() {
        return UserInfoDB.getFleetId(database.getReadableDatabase());
    }

    @Override
    public String getApplyTo() {
        return BannerDB.getApplyTo(database.getReadableDatabase());
    }

    @Override
    public String getAvatar() {
        return UserInfoDB.getDataObjEncode(database.getReadableDatabase());
    }

    @Override
    public int getGoogleAddressFormat() {
        return FleetInfoDB.getGoogleAddress(database.getReadableDatabase());
    }

    @Override
    public void addRenreRenToken(String userId, String token) {
        // Only one RenreRen pair is kept, so saving a token for another user replaces the
        // previous one.
        final SharedPreferences.Editor editor = preferences.edit();
        // apply updates memory at once and writes to disk in the background. A getRenreRenToken
        // call right after this therefore sees the new pair even before the file is written.
        editor.putString("tokenRenreRen", token);
        editor.putString("userIdRenreRen", userId);
        editor.apply();
    }

    @Override
    public void addBook(Book book) {
        BookDB.saveBook(database.getWritableDatabase(), book);
    }

    @Override
    public boolean addCreditCard(CreditCard creditCard) {
        // The card methods pass preferences along with the writable database, so one helper call
        // can change both the tables and the preferences file. The boolean result comes straight
        // from UserInfoDB.addCard.
        return UserInfoDB.addCard(database.getWritableDatabase(), preferences, creditCard);
    }

    @Override
    public void addRVSSetting(RVSSetting rvsSetting) {
        RVSSettingDB.saveRVSSetting(database.getWritableDatabase(), rvsSetting);
    }

    @Override
    public RVSSetting getRVSSetting() {
        return RVSSettingDB.getRVSSetting(database.getReadableDatabase());
    }

    @Override
    public void addMessageReceiver(Message message, String bookId) {
        BookDB.insertReceivedMessage(database.getWritableDatabase(), message, bookId);
    }

    @Override
    public void addMessageSend(Message message, String bookId) {
        BookDB.insertSentMessage(database.getWritableDatabase(), message, bookId);
    }

    @Override
    public void addBanners(AdsResponse response) {
        BannerDB.save(response, database.getWritableDatabase());
    }

    @Override
    public void addReceipt(Receipt receipt) {
        ReceiptDB.insertReceipt(database.getWritableDatabase(), receipt);
    }

    @Override
    public void addListBooking(List<Book> bookList) {
        BookDB.insertBooks(database.getWritableDatabase(), bookList);
    }

    @Override
    public void editCreditCard(CreditCard creditCard) {
        UserInfoDB.updateCard(database.getWritableDatabase(), creditCard);
    }

    @Override
    public void updateCreditCardDefault(String idCard) {
        UserInfoDB.setDefaultLocalToken(database.getWritableDatabase(), preferences, idCard);
    }

    @Override
    public void updateCreditCardDefaultCross(String idCard) {
        UserInfoDB.setDefaultCrossToken(database.getWritableDatabase(), preferences, idCard);
    }

    @Override
    public void deleteCreditCard(CreditCard creditCard, final String newDefaultLocalToken) {
        // Removing the card and naming the new default local token happen together in a single
        // replaceCard call.
        UserInfoDB.replaceCard(database.getWritableDatabase(), preferences, creditCard, newDefaultLocalToken);
    }

    @Override
    public String addCreditCards(List<CreditCard> creditCardList, List<PaymentMethod> paymentMethods) {
        return UserInfoDB.saveCards(database.getWritableDatabase(), preferences, creditCardList, paymentMethods);
    }

    @Override
    public List<Banner> getBanners() {
        return BannerDB.getBanners(database.getReadableDatabase());
    }

    @Override
    public void addUser(UserInfo userInfo) {
        UserInfoDB.saveUserInfo(database.getWritableDatabase(), preferences, userInfo);
    }

    @Override
    public Book getBook(String bookId) {
        synchronized (lock) {
            // Holds lock while reading, so this lookup never overlaps other code that holds the
            // same lock. No other method in this class takes it.
            return BookDB.getBookById(database.getReadableDatabase(), bookId);
        }
    }

    @Override
    public ArrayList<Message> getMessages(String bookId) {
        return BookDB.getMessages(database.getReadableDatabase(), bookId);
    }

    @Override
    public List<PaymentMethod> getListPaymentMethod() {
        return FleetInfoDB.getPaymentMethods(database.getReadableDatabase());
    }

    @Override
    public String getTextWaitingStatus() {
        return FleetInfoDB.getWaitingForProcessLabel(database.getReadableDatabase());
    }

    @Override
    public UserInfo getUser() {
        return UserInfoDB.getUserInfo(database.getReadableDatabase());
    }

    @Override
    public List<Book> getListBooking(final int skip, final int limit, final boolean isOrderBySortKey) {
        // skip, limit and isOrderBySortKey are passed to BookDB.queryBooks unchanged; this class
        // adds no checks on them.
        return BookDB.queryBooks(database.getReadableDatabase(), skip, limit, isOrderBySortKey);
    }

    @Override
    public PaymentMethod getPaymentMethods(String paymentMethodId) {
        return FleetInfoDB.getActivePaymentMethod(database.getReadableDatabase(), paymentMethodId);
    }

    @Override
    public CreditCard getCreditCardDefault(boolean crossZone) {
        // crossZone is passed through to UserInfoDB unchanged, here and in getCreditCards and
        // hasCards.
        return UserInfoDB.getDefaultCard(database.getReadableDatabase(), crossZone);
    }

    @Override
    public List<CreditCard> getCreditCards(boolean crossZone) {
        return UserInfoDB.getCardsByZone(database.getReadableDatabase(), crossZone);
    }

    @Override
    public void updateDestination(String bookId, BookingLocation location) {
        BookDB.updateDestination(database.getWritableDatabase(), bookId, location);
    }

    @Override
    public long getMaximumBookAhead() {
        return FleetInfoDB.getMaximumBookAhead(database.getReadableDatabase());
    }

    @Override
    public String getFullPhone() {
        return UserInfoDB.getFullPhone(database.getReadableDatabase());
    }

    @Override
    public void updatePassengerInfo(UserInfo userInfo) {
        UserInfoDB.updateUserProfile(database.getWritableDatabase(), userInfo);
    }

    @Override
    public boolean is3rdLocation() {
        return FleetInfoDB.isPartyLoc(database.getReadableDatabase());
    }

    @Override
    public boolean[] isShowTrackAndWrongPsg() {
        return FleetInfoDB.getShowTrackLinkAndWrongPsg(database.getReadableDatabase());
    }

    @Override
    public boolean isBookNotEmpty() {
        return BookDB.hasBooks(database.getReadableDatabase());
    }

    @Override
    public boolean isRequireCreditCardBooking() {
        return FleetInfoDB.hasActiveCreditPayment(database.getReadableDatabase());
    }

    @Override
    public boolean isHaveUserData() {
        return UserInfoDB.hasUser(database.getReadableDatabase());
    }

    @Override
    public boolean hasCards(boolean crossZone) {
        return UserInfoDB.hasCardWithToken(database.getReadableDatabase(), crossZone);
    }

    @Override
    public boolean isSwitchMap() {
        return FleetInfoDB.isSwitchMapProvider(database.getReadableDatabase());
    }

    @Override
    public boolean isShowPromo() {
        return FleetInfoDB.isShowPromo(database.getReadableDatabase());
    }

    @Override
    public boolean isTipActive() {
        return FleetInfoDB.isTipActive(database.getReadableDatabase());
    }

    @Override
    public void updateBook(Book book) {
        BookDB.updateBook(database.getWritableDatabase(), book);
    }

    @Override
    public void deleteBooking(String bookId) {
        BookDB.deleteBook(database.getWritableDatabase(), bookId);
    }

    @Override
    public void updateBookRequest(Book book) {
        BookDB.updateDriverLocation(database.getWritableDatabase(), book);
    }

    @Override
    public void addRecentLocation(Book bookingState) {
        // Saves the booking's pickup and destination as recent places and trims recent rows to
        // five, through RecentLocationDB.saveBookLocations.
        RecentLocationDB.saveBookLocations(database.getWritableDatabase(), bookingState);
    }

    @Override
    public boolean is24h() {
        return FleetInfoDB.isFormat24Hour(database.getReadableDatabase());
    }

    @Override
    public List<BookingLocation> getRecentLocation() {
        // Returns null, not an empty list, when no recent rows exist.
        return RecentLocationDB.getRecentLocations(database.getReadableDatabase());
    }

    @Override
    public BookingLocation getHome() {
        return RecentLocationDB.getHome(database.getReadableDatabase());
    }

    @Override
    public BookingLocation getFrequent() {
        return RecentLocationDB.getFrequent(database.getReadableDatabase());
    }

    @Override
    public void addHome(BookingLocation homeLocation) {
        // Replaces any saved home in place, and inserts only when no home row exists.
        RecentLocationDB.saveHome(database.getWritableDatabase(), homeLocation);
    }

    @Override
    public void addFrequent(BookingLocation freQuentLocation) {
        RecentLocationDB.saveFrequent(database.getWritableDatabase(), freQuentLocation);
    }

    @Override
    public void addHomeAndFreQuentLocation(BookingLocation homeLocation, BookingLocation frequenceLocation) {
        RecentLocationDB.saveHomeAndFrequentLocation(database.getWritableDatabase(), homeLocation, frequenceLocation);
    }

    @Override
    public boolean deleteHome() {
        // True only when a home row existed and was removed.
        return RecentLocationDB.deleteHome(database.getWritableDatabase());
    }

    @Override
    public boolean deleteFrequent() {
        return RecentLocationDB.deleteFrequent(database.getWritableDatabase());
    }

    /**
     * Returns the token only when userId equals the stored id, and null otherwise. userId
     * must not be null, since equals is called on it.
     */
    @Override
    public String getRenreRenToken(String userId) {
        String token = null;
        final String userIdRenreRen = preferences.getString("userIdRenreRen", null);
        // userId.equals(null) is false, so the token stays null when no pair has been stored yet.
        if (userId.equals(userIdRenreRen)) {
            token = preferences.getString("tokenRenreRen", null);
        }

        return token;
    }

    @Override
    public void updateMessageStatus(String messageId, int status) {
        BookDB.updateMessageStatus(database.getWritableDatabase(), messageId, status);
    }

    @Override
    public void updateStatus(String bookId, int status) {
        BookDB.updateStatus(database.getWritableDatabase(), bookId, status);
    }

    @Override
    public void updateStatusDropOff(String bookId, BookingLocation destination) {
        // Destination and status are changed by a single helper call rather than two separate
        // updates.
        BookDB.updateDestinationAndStatus(database.getWritableDatabase(), bookId, destination);
    }

    @Override
    public HashMap<String, String> getUserIdAndFleetId() {
        return UserInfoDB.getUserIdAndFleetId(database.getReadableDatabase());
    }

    @Override
    public void updateInboxNumber(boolean increase) {
        RVSSettingDB.updateInbox(database.getWritableDatabase(), increase);
    }

    @Override
    public int getInboxNumber() {
        return RVSSettingDB.getInbox(database.getReadableDatabase());
    }

    @Override
    public String getFleetPhone() {
        return FleetInfoDB.getPhone(database.getReadableDatabase());
    }

    @Override
    public boolean isShowButtonTrack() {
        return FleetInfoDB.isShowTrackLink(database.getReadableDatabase());
    }

    @Override
    public void updateTipAndTax(List<Receipt> mReceipts, boolean isTipActive, boolean isTaxActive, boolean techFeeActive) {
        // Inserts every receipt in the list, then sets the three flags on every receipt row in the
        // table, not only on the new ones.
        ReceiptDB.saveReceipts(database.getWritableDatabase(), mReceipts, isTipActive, isTaxActive, techFeeActive);
    }

    @Override
    public Receipt getReceipt(String bookId) {
        // Reads with the readable database. A null bookId is looked up as the text "null".
        return ReceiptDB.getReceipt(database.getReadableDatabase(), bookId);
    }

    /**
     * This overload differs from the int one only in its parameter type. The boolean goes to
     * updateStoppedDispatch, while the int version writes the booking status.
     */
    @Override
    public void updateStatus(String bookId, boolean isStopDispatch) {
        BookDB.updateStoppedDispatch(database.getWritableDatabase(), bookId, isStopDispatch);
    }

    @Override
    public void updateAdditionService(FleetInfo.AdditionalService additionService) {
        FleetInfoDB.saveAdditionalService(database.getWritableDatabase(), additionService);
    }

    @Override
    public boolean isDispatch3rd() {
        return FleetInfoDB.isDispatch3rd(database.getReadableDatabase());
    }

    @Override
    public String getHomeHeading() {
        return FleetInfoDB.getHomeHeading(database.getReadableDatabase());
    }

    @Override
    public String getCurrencyISO() {
        return FleetInfoDB.getCurrencyIso(database.getReadableDatabase());
    }

    @Override
    public void updateNote(String bookId, String note) {
        BookDB.updateNote(database.getWritableDatabase(), bookId, note);
    }

    @Override
    public Receipt getReceiptOnTop() {
        // Returns the first receipt row in the table's scan order, or null when there are none.
        return ReceiptDB.getFirstReceipt(database.getReadableDatabase());
    }

    @Override
    public FleetInfo.AdditionalService getAdditionalService() {
        return FleetInfoDB.getAdditionalService(database.getReadableDatabase());
    }

    @Override
    public String getEmail() {
        return UserInfoDB.getEmail(database.getReadableDatabase());
    }

    @Override
    public int getTip() {
        return UserInfoDB.getTips(database.getReadableDatabase());
    }

    /**
     * Closes the helper before calling deleteMainDatabase. Afterwards, instance still points at
     * this object, and later calls ask the same helper for a database again.
     */
    public void reset(Context context) {
        database.close();
        database.deleteMainDatabase(context);
    }

    /**
     * Final, and set by the field initializers before the constructor body runs. It therefore
     * exists before any getBook call, even though it is declared last.
     */
    public final Object lock = new Object();

}
