/*
 * Declares the operations the client uses to keep data on the device: the signed-in user and
 * device token, fleet information and settings, credit cards and payment methods, bookings with
 * their status, notes, destinations and chat messages, receipts, banners, home, frequent and
 * recent locations, the inbox counter and revision settings. Callers depend only on these
 * signatures, so how each lookup by crossZone flag, booking id or user id is matched is left to
 * the implementing class.
 */
package com.mivitra.taxi.client.core.database;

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
 * 
 * This is interface for storing data in database
 * 
 */
public interface PersistentStore {

	void addUser(UserInfo user);

	void updatePassengerInfo(UserInfo user);

	void addFleetInfo(FleetInfo fleetinfo);

	boolean addCreditCard(CreditCard card);

	/**
	 * Takes the card list and the payment methods in one call and returns a String, so both lists
	 * are handed over together; what the String carries is set by the implementing class.
	 */
	String addCreditCards(List<CreditCard> listCard,List<PaymentMethod> paymentMethods);

	/**
	 * The crossZone flag selects which set of cards is read; hasCards and getCreditCardDefault
	 * take the same flag, so the three queries can be kept in agreement.
	 */
	List<CreditCard> getCreditCards(boolean crossZone);

	void updateCreditCardDefault(String id);

	void updateCreditCardDefaultCross(String id);

	/**
	 * Takes the local token of the card that should become default, so the caller chooses the
	 * replacement before the card is removed.
	 */
	void deleteCreditCard(CreditCard card,String newDefaultLocalToken);

	boolean hasCards(boolean crossZone);

	void editCreditCard(CreditCard card);

	PaymentMethod getPaymentMethods(String type);
	List<PaymentMethod> getListPaymentMethod();

	void addBook(Book book);

	Book getBook(String bookId);

	void updateBook(Book book);

	void deleteBooking(String bookId);

	void updateBookRequest(Book book);

	List<Book> getListBooking(int limit,int last,boolean isActive);

	FleetInfo.AdditionalService getAdditionalService();

	void updateAdditionService(FleetInfo.AdditionalService service);

	boolean is24h();

	long getMaximumBookAhead();

	String getDeviceToken();

	void addListBooking(List<Book> listBook);

	boolean isShowPromo();

	void addBanners(AdsResponse response);

	List<Banner> getBanners();

	boolean isHaveUserData();

	String getAvatar();

	String getUserId();

	UserInfo getUser();

	/**
	 * Overloaded by status type: changing a literal argument from int to boolean silently sends
	 * the call to the other method.
	 */
	void updateStatus(String bookId, int status);

	void updateStatus(String bookId, boolean status);

	int getInboxNumber();

	void updateInboxNumber(boolean increase);

	void addReceipt(Receipt receipt);

	Receipt getReceipt(String bookId);

	Receipt getReceiptOnTop();

	void deleteReceipt(String bookId);

	void updateToken(String token);

	/**
	 * The three flags are independent, so any mix of tip, tax and tech fee can be passed for the
	 * same receipt list in one call.
	 */
	void updateTipAndTax(List<Receipt> receipts, boolean isTip, boolean isTax, boolean isTechFee);

	String getFleetId();

	void addHome(BookingLocation home);

	boolean deleteHome();

	void addFrequent(BookingLocation frequent);

	boolean deleteFrequent();

	BookingLocation getHome();

	BookingLocation getFrequent();

	List<BookingLocation> getRecentLocation();

	boolean hasOnDemandBook();

	HashMap<String, String> getUserIdAndFleetId();

	int getTip();

	String getHomeHeading();

	int getGoogleAddressFormat();

	void updateDestination(String bookId, BookingLocation location);

	void updateNote(String bookId, String note);

	String getTextWaitingStatus();

	String getCurrencyISO();

	String getFleetPhone();

	String getFullPhone();

	void addRenreRenToken(String userId, String renreRenToken);

	void updateStatusDropOff(String bookId, BookingLocation bookingLocation);

	String getEmail();

	void updateMessageStatus(String messageId, int status);

	String getRenreRenToken(String userId);

	CreditCard getCreditCardDefault(boolean crossZone);

	boolean isShowButtonTrack();

	boolean[] isShowTrackAndWrongPsg();

	String getApplyTo();

	boolean isSwitchMap();

	RVSSetting getRVSSetting();

	void addRVSSetting(RVSSetting setting);

	boolean is3rdLocation();

	void addMessageSend(Message message,String bookId);

	void addMessageReceiver(Message message,String bookId);

	ArrayList<Message> getMessages(String bookId);

	boolean isDispatch3rd();

	boolean isTipActive();

	boolean isRequireCreditCardBooking();

	boolean isBookNotEmpty();

	String[] getTextButtonBook();

	void addRecentLocation(Book book);

	void addHomeAndFreQuentLocation(BookingLocation home, BookingLocation frequent);
}
