/*
 * Turns socket replies into Otto bus events. onSocketResponse takes an event name and an
 * AppResponse. A failed response posts an ErrorNetwork and shows a connection toast; otherwise the
 * model goes to a helper chosen by event name. Most helpers parse the model's string form with
 * Gson into a response type and post it, and some first write to the SqlPersistentStore (bookings,
 * cards, banners, additional services, tip and tax settings, inbox count). Event names not in the
 * switch are ignored, and a JSONException inside a helper is printed and swallowed, so nothing is
 * posted for that reply.
 */
package com.mivitra.taxi.client.core.service;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mivitra.mapprovider.model.Place3rdLocation;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.Airline;
import com.mivitra.taxi.client.core.model.AirportInfo;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.PackageRate;
import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;
import com.mivitra.taxi.client.core.model.response.AddCardResponse;
import com.mivitra.taxi.client.core.model.response.AdsResponse;
import com.mivitra.taxi.client.core.model.response.AirlineResponse;
import com.mivitra.taxi.client.core.model.response.AppResponse;
import com.mivitra.taxi.client.core.model.response.BookETAResponse;
import com.mivitra.taxi.client.core.model.response.CancelAmountResponse;
import com.mivitra.taxi.client.core.model.response.DeleteCardResponse;
import com.mivitra.taxi.client.core.model.response.DeleteInboxResponse;
import com.mivitra.taxi.client.core.model.response.DriverInfoResponse;
import com.mivitra.taxi.client.core.model.response.EditNoteResponse;
import com.mivitra.taxi.client.core.model.response.EditProfileAddress;
import com.mivitra.taxi.client.core.model.response.EditProfileResponse;
import com.mivitra.taxi.client.core.model.response.ErrorNetwork;
import com.mivitra.taxi.client.core.model.response.FleetInfoResponse;
import com.mivitra.taxi.client.core.model.response.InboxResponse;
import com.mivitra.taxi.client.core.model.response.ListBookResponse;
import com.mivitra.taxi.client.core.model.response.ListCardResponse;
import com.mivitra.taxi.client.core.model.response.ListForceRating;
import com.mivitra.taxi.client.core.model.response.ListPromoResponse;
import com.mivitra.taxi.client.core.model.response.ListReceiptResponse;
import com.mivitra.taxi.client.core.model.response.ListVehicleResponse;
import com.mivitra.taxi.client.core.model.response.NotMeResponse;
import com.mivitra.taxi.client.core.model.response.PackageRateResponse;
import com.mivitra.taxi.client.core.model.response.Place3rdLocationResponse;
import com.mivitra.taxi.client.core.model.response.PromoResponse;
import com.mivitra.taxi.client.core.model.response.RequestBookResponse;
import com.mivitra.taxi.client.core.model.response.SendEmailResponse;
import com.mivitra.taxi.client.core.model.response.SignOutResponse;
import com.mivitra.taxi.client.core.model.response.UpdateDestinationResponse;
import com.mivitra.taxi.client.core.model.response.ZipCodeResponse;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.feature.inbox.event.InboxEvent;
import com.mivitra.taxi.client.feature.trip.event.RateEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateLocationEvent;
import com.squareup.otto.Bus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QUpImplement implements QUpListener
{

	/**
	 * Receives every event built here; subscribers pick them out by posted type.
	 */
	public final Bus eventBus;

	/**
	 * Serves both as the context for SqlPersistentStore.getInstance and as the target for messages
	 * and the UI-thread toast.
	 */
	public final Activity activity;

	public QUpImplement(Bus eventBus, Activity activity) {
		this.eventBus = eventBus;
		this.activity = activity;
	}

	@Override
	public void onSocketResponse(String event, AppResponse appResponse) {
		// A failed response returns before the model is read, so each helper can assume a
		// successful reply.
		if(!appResponse.isSuccess()) {
			postNetworkError(event);
			return;
		}
		Object model = appResponse.getModel();
		// Casts are unchecked. "getTrackingDrv", "notMe", "getListInbox" and "getBannerAds" need a
		// JSONObject, "searchAirlines" and "search3rdLocation" need a JSONArray, and
		// "isShowZipCode" needs a Boolean. Any other runtime type throws ClassCastException out of
		// this method.
		switch (event) {
			case "getBannerAds":
				postBannerAds(model);
				break;
			case "getTrackingDrv":
				postTrackingDriver((JSONObject) model);
				break;
			case "rq":
				postRequestBook(model);
				break;
			case "eta":
				postBookEtaResponse(model);
				break;
			case "checkPromotion":
			// Both promotion checks share one parser, and the event name is passed on so
			// subscribers can tell which check answered.
			case "checkPromotionCode":
				postPromoResponse(model, event);
				break;
			case "listTicketsByUserAndStatus":
				postListReceipts(model);
				break;
			case "re":
				postListVehicles(model);
				break;
			case "createCreditToken":
			case "updateCreditToken":
				postAddCardResponse(model);
				break;
			case "sendMailApp":
				postSendEmailResponse(model);
				break;
			case "getListCard":
				postListCards(model);
				break;
			case "gListBooking":
				postListBookings(model);
				break;
			case "editProfile":
				postEditProfileResponse(model);
				break;
			case "deleteListCreditToken":
				postDeleteCardResponse(model);
				break;
			case "drvInfo":
				postDriverInfo(model);
				break;
			case "isShowZipCode":
				eventBus.post(new ZipCodeResponse((Boolean) model));
				break;
			case "editNoteBooking":
				postEditNoteResponse(model);
				break;
			case "getFleetInfo":
				postFleetInfo(model);
				break;
			case "getCancelAmount":
				// The open message is closed before the amount is posted, so subscribers start
				// with no message on screen.
				Messages.closeMessage();
				postCancelAmount(model);
				break;
			case "updateDestinationPsg":
				postUpdateDestination(model);
				break;
			case "notMe":
				postNotMe((JSONObject) model);
				break;
			case "listPromos":
				postListPromos(model);
				break;
			case "readInbox":
				// The store is updated before InboxEvent is posted, so listeners that re-read the
				// inbox count see the new value.
				SqlPersistentStore.getInstance(activity).updateInboxNumber(false);
				eventBus.post(new InboxEvent());
				break;
			case "deleteListInbox":
				eventBus.post(new DeleteInboxResponse());
				break;
			case "getListInbox":
				postInbox(model);
				break;
			case "logout":
				// The model is not read for a logout; only the signal is posted.
				postSignOut();
				break;
			case "getPackageRate":
				postPackageRates(model);
				break;
			case "getListForceRating":
				postForceRating(model);
				break;
			case "editProfileAddressPax":
				postEditProfileAddress(model);
				break;
			case "searchAirlines":
				postAirlines(model);
				break;
			case "airlineFlightSchedules":
				postAirportInfo(model);
				break;
			case "search3rdLocation":
				postPlace3rdLocations(model);
		}
	}

	/**
	 * With code 1, the booking in "bookInfo" replaces the one stored under "bookId". The old
	 * record is deleted before the new one is added, and the posted id comes from the parsed book,
	 * which can differ from "bookId". Any other code shows a connection error, and a missing key
	 * ends in the caught JSONException with nothing posted.
	 */
	private void postNotMe(JSONObject object) {
		try {
			if (object.getInt("code") == 1) {
				Gson gsonOutput = new GsonBuilder()
						.registerTypeAdapter(Book.class, new Book.BookingTypeAdapter())
						.create();
				Book book = gsonOutput.fromJson(object.getString("bookInfo"), Book.class);
				SqlPersistentStore.getInstance(activity).deleteBooking(object.getString("bookId"));
				SqlPersistentStore.getInstance(activity).addBook(book);
				eventBus.post(new NotMeResponse(book.getBookId()));
			} else {
				Messages.showMessage(activity, R.string.error_connection);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true as soon as one entry has type "renreren", compared without case, and is active.
	 * For example, an active "RenreRen" entry gives true, while a list with only an inactive
	 * "renreren" entry, or an empty list, gives false. The list must not be null.
	 */
	private boolean hasRenreRenMethod(List<PaymentMethod> paymentMethods) {
		for (PaymentMethod paymentMethod: paymentMethods) {
			if ("renreren".equalsIgnoreCase(paymentMethod.getType()) && paymentMethod.isActive())
				return true;
		}
		return false;
	}

	/**
	 * "cur" holds latitude at index 0 and longitude at index 1, so [10.5, 106.7] posts lat 10.5
	 * and lon 106.7. Any code other than 1 posts nothing.
	 */
	private void postTrackingDriver(JSONObject object) {
		try {
			if (object.getInt("code") == 1) {
				JSONArray jsonArray = object.getJSONArray("cur");
				UpdateLocationEvent event = new UpdateLocationEvent();
				event.setLat(jsonArray.getDouble(0));
				event.setLon(jsonArray.getDouble(1));
				event.setFocusDirection(true);
				eventBus.post(event);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void postPromoResponse(Object model, String type) {
		PromoResponse response = new Gson().fromJson(model.toString(), PromoResponse.class);
		response.setAction(type);
		eventBus.post(response);
	}

	private void postAddCardResponse(Object model) {
		AddCardResponse response = new Gson().fromJson(model.toString(), AddCardResponse.class);
		eventBus.post(response);
	}

	/**
	 * Additional services are stored only when code is 1, but the response is posted either way so
	 * subscribers also see failures.
	 */
	private void postListVehicles(Object model) {
		ListVehicleResponse response = new Gson().fromJson(model.toString(), ListVehicleResponse.class);
		if (response.getCode() == 1) {
			SqlPersistentStore.getInstance(activity).updateAdditionService(response.getResult().getAdditionalService());
		}
		eventBus.post(response);
	}

	/**
	 * A true "code" means the whole object is the booking. A false or missing "code" means the
	 * booking is nested under "info", and a missing "info" then raises the caught JSONException,
	 * so no response is posted. Both branches parse with Book's own type adapter.
	 */
	private void postRequestBook(Object model) {
		JSONObject object = (JSONObject) model;
		RequestBookResponse response = new RequestBookResponse();
		try {
			// has() is checked first because getBoolean on an absent key throws instead of
			// returning false.
			boolean code = object.has("code") && object.getBoolean("code");
			response.setCode(code);
			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter(Book.class, new Book.BookingTypeAdapter());
			Gson gson = gsonBuilder.create();
			if (!code) {
				Book book = gson.fromJson(object.getString("info"), Book.class);
				response.setBook(book);
			} else {
				Book book = gson.fromJson(object.toString(), Book.class);
				response.setBook(book);
			}
			eventBus.post(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void postBookEtaResponse(Object model) {
		BookETAResponse eta = new Gson().fromJson(model.toString(), BookETAResponse.class);
		eventBus.post(eta);
	}

	private void postListReceipts(Object model) {
		ListReceiptResponse response = new Gson().fromJson(model.toString(), ListReceiptResponse.class);
		eventBus.post(response);
	}

	/**
	 * The server card list is stored together with any local RenreRen card. The posted event is the
	 * parsed response.
	 */
	private void postListCards(Object model) {
		ListCardResponse response = new Gson().fromJson(model.toString(), ListCardResponse.class);
		SqlPersistentStore store = SqlPersistentStore.getInstance(activity);
		// The token is looked up for the current user id, so a token saved under another user does
		// not add a card.
		String renreRenToken = store.getRenreRenToken(store.getUserId());
		List<CreditCard> paymentCards = response.getCards();
		List<PaymentMethod> paymentMethods = response.getPaymentClearanceHouses();
		// Add a local RenreRen card when a token is stored and the fleet has RenreRen active
		if (!TextUtils.isEmpty(renreRenToken) && hasRenreRenMethod(paymentMethods)) {
			// When the server sends no card list, a new list is started so the local card can
			// still be stored.
			if (paymentCards == null)
				paymentCards = new ArrayList<>();
			CreditCard card = new CreditCard();
			card.setCardType("renreren");
			card.setType(11);
			card.setLocalToken(renreRenToken);
			paymentCards.add(card);
		}
		// The store receives the cards together with the payment methods from the same response.
		store.addCreditCards(paymentCards, paymentMethods);
		eventBus.post(response);
	}

	private void postEditProfileResponse(Object model) {
		EditProfileResponse response = new Gson().fromJson(model.toString(), EditProfileResponse.class);
		eventBus.post(response);
	}

	private void postDeleteCardResponse(Object model) {
		DeleteCardResponse response = new Gson().fromJson(model.toString(), DeleteCardResponse.class);
		eventBus.post(response);
	}

	private void postDriverInfo(Object model) {
		DriverInfoResponse response = new Gson().fromJson(model.toString(), DriverInfoResponse.class);
		eventBus.post(response);
	}

	private void postEditNoteResponse(Object model) {
		EditNoteResponse response = new Gson().fromJson(model.toString(), EditNoteResponse.class);
		eventBus.post(response);
	}

	private void postFleetInfo(Object model) {
		FleetInfoResponse response = new Gson().fromJson(model.toString(), FleetInfoResponse.class);
		eventBus.post(response);
	}

	private void postCancelAmount(Object model) {
		CancelAmountResponse response = new Gson().fromJson(model.toString(), CancelAmountResponse.class);
		eventBus.post(response);
	}

	private void postUpdateDestination(Object model) {
		UpdateDestinationResponse response = new Gson().fromJson(model.toString(), UpdateDestinationResponse.class);
		eventBus.post(response);
	}

	private void postSendEmailResponse(Object model) {
		SendEmailResponse response = new Gson().fromJson(model.toString(), SendEmailResponse.class);
		eventBus.post(response);
	}

	/**
	 * A TypeToken is needed because a plain Class cannot express List<Book>. The model must be a
	 * JSON array of bookings, and each element passes through Book's type adapter.
	 */
	private void postListBookings(Object model) {
		Gson gsonOutput = new GsonBuilder()
				.registerTypeAdapter(Book.class, new Book.BookingTypeAdapter())
				.create();
		Type listType = new TypeToken<List<Book>>(){}.getType();
		List<Book> list = gsonOutput.fromJson(model.toString(), listType);
		SqlPersistentStore store = SqlPersistentStore.getInstance(activity);
		// Bookings are stored before the event is posted, so subscribers that read the store see
		// this list.
		store.addListBooking(list);
		eventBus.post(new ListBookResponse(list));
	}

	private void postListPromos(Object model) {
		ListPromoResponse response = new Gson().fromJson(model.toString(), ListPromoResponse.class);
		eventBus.post(response);
	}

	private void postSignOut() {
		eventBus.post(new SignOutResponse());
	}

	private void postInbox(Object model) {
		JSONObject object = (JSONObject) model;
		InboxResponse response = new Gson().fromJson(object.toString(), InboxResponse.class);
		eventBus.post(response);
	}

	/**
	 * Gson builds an ArrayList for a List type by default, which is why the result fits the
	 * ArrayList variable.
	 */
	private void postPackageRates(Object model) {
		ArrayList<PackageRate> packageListArrayList = new Gson().fromJson(model.toString(),
				new TypeToken<List<PackageRate>>(){}.getType());

		PackageRateResponse response = new PackageRateResponse(packageListArrayList);
		eventBus.post(response);
	}

	/**
	 * The store is updated and RateEvent is posted only when code is 1 and data has at least one
	 * receipt. RateEvent carries no payload, so listeners read the updated receipts from the
	 * store.
	 */
	private void postForceRating(Object model) {
		ListForceRating response = new Gson().fromJson(model.toString(), ListForceRating.class);
		if (response.getCode() == 1) {
			List<Receipt> receipts = response.getData();
			if (receipts != null && !receipts.isEmpty()) {
				JsonObject setting = response.getSetting();
				// Each of the three flags must be present in "setting"; a missing key makes get()
				// return null and the call throws.
				boolean tipActive = setting.get("tipActive").getAsBoolean();
				boolean taxActive = setting.get("taxActive").getAsBoolean();
				boolean isActiveFee = setting.get("techFeeActive").getAsBoolean();
				SqlPersistentStore.getInstance(activity)
						.updateTipAndTax(receipts, tipActive, taxActive, isActiveFee);
				eventBus.post(new RateEvent());
			}
		}
	}

	/**
	 * Banners are parsed, stored and posted only when "banners" is a non-empty array. For example,
	 * {"banners":[]} or {} posts nothing and leaves the stored banners as they were.
	 */
	private void postBannerAds(Object model) {
		try {
			JSONObject object = (JSONObject) model;
			if (object.length() > 0 && object.has("banners") && object.getJSONArray("banners").length() > 0) {
				AdsResponse response = new Gson().fromJson(model.toString(), AdsResponse.class);
				SqlPersistentStore.getInstance(activity).addBanners(response);
				eventBus.post(response);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void postAirlines(Object model) {
		JSONArray jsArray = (JSONArray) model;
		// An empty array posts no AirlineResponse, so subscribers get no event for a search with
		// no matches.
		if (jsArray.length() > 0) {
			ArrayList<Airline> airlines =  new Gson().fromJson(model.toString(), new TypeToken<List<Airline>>(){}.getType());
			AirlineResponse response = new AirlineResponse(airlines);
			eventBus.post(response);
		}
	}

	private void postAirportInfo(Object model) {
		AirportInfo response = new Gson().fromJson(model.toString(), AirportInfo.class);
		eventBus.post(response);
	}

	private void postPlace3rdLocations(Object model) {
		JSONArray jsArray = (JSONArray) model;
		// As with airlines, an empty result array posts nothing.
		if (jsArray.length() > 0) {
			ArrayList<Place3rdLocation> place3rdLocations =  new Gson().fromJson(model.toString(), new TypeToken<List<Place3rdLocation>>(){}.getType());
			Place3rdLocationResponse response = new Place3rdLocationResponse(place3rdLocations);
			eventBus.post(response);
		}
	}

	/**
	 * The event name travels in ErrorNetwork so a subscriber can match the failure to its request.
	 * The toast goes through runOnUiThread so it shows on the activity's UI thread whatever thread
	 * delivered the reply, while the event is posted on the calling thread.
	 */
	private void postNetworkError(String action) {
		eventBus.post(new ErrorNetwork(action));
		activity.runOnUiThread(() -> Messages.showToast(activity, R.string.error_connection, false));
	}

	private void postEditProfileAddress(Object model) {
		EditProfileAddress response = new Gson().fromJson(model.toString(), EditProfileAddress.class);
		eventBus.post(response);
	}

}
