package com.mivitra.taxi.client.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.mivitra.taxi.client.core.model.user.PhoneFormat;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.library.util.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds the payloads of the socket requests. Each method returns a new JSONObject, to which the
 * caller may add keys before sending it.
 */
public class ServiceUtils {

	/**
	 * The "register" payload for a stored user, with the same keys as the one SignInActivity builds
	 * when the user signs in. The caller adds "verifyCode" when it needs one.
	 */
	public static JSONObject getJSONAuthorise(UserInfo userInfo, Context context) {
		JSONObject obj = new JSONObject();
		try {
			JSONObject phone = new JSONObject();
			PhoneFormat phoneFormat = userInfo.getPhoneFormat();
			if (phoneFormat != null) {
				phone.put("country", phoneFormat.getCountry());
				phone.put("number", phoneFormat.getNumber());
			}
			obj.put("phone", phone);
			obj.put("fleetId", userInfo.getFleetId());
			// As at sign-in, the device id stands in for a missing token.
			String deviceToken = userInfo.getDeviceToken();
			if (TextUtils.isEmpty(deviceToken)) {
				deviceToken = DeviceUtils.getDeviceId(context);
			}
			obj.put("deviceToken", deviceToken);
			obj.put("appType", "passenger");
			obj.put("platform", "android");
			obj.put("rv", "4.6.1406");
			obj.put("appName", "taxigroup_p");
			obj.put("ime", DeviceUtils.getDeviceId(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * "getLB": the current bookings and reservations.
	 */
	public static JSONObject getJSONGetListBook(int limit, int offset) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("limit", limit);
			obj.put("offset", offset);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * "gListBooking": one page of the upcoming or of the past bookings.
	 */
	public static JSONObject getJSONGetListBook(int limit, int offset, boolean upcoming) {
		JSONObject obj = getJSONGetListBook(limit, offset);
		try {
			obj.put("upcoming", upcoming);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * "chat" to the driver of a booking, and the "ack" of a driver's message (message null).
	 */
	public static JSONObject getJSONSendMessage(String driverUserId, String fleetId, String bookId,
			String driverPhone, String message, String id) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", driverUserId);
			obj.put("fleetId", fleetId);
			obj.put("bookId", bookId);
			obj.put("phone", driverPhone);
			obj.put("body", message);
			obj.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static JSONObject getJSONCancelJob(String fleetId, String bookId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("fleetId", fleetId);
			obj.put("bookId", bookId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * "getTrackingDrv", "subscribe" and "unSubscribe" name the driver followed.
	 */
	public static JSONObject getSubscribe(String driverUserId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", driverUserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static JSONObject getJSONGetIconOnMap(String fleetId, String vehicleType, int pricingType) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("fleetId", fleetId);
			obj.put("vehicleType", vehicleType);
			obj.put("pricingType", pricingType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * "createCreditToken" / "updateCreditToken". address is the street line of the billing address.
	 */
	public static JSONObject getJSONEdtCard(String cardNumber, String expiredDate, String cardHolder,
			String postalCode, String cvv, String gateway, String address, String city, String state,
			String country) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("cardNumber", cardNumber);
			obj.put("expiredDate", expiredDate);
			obj.put("cardHolder", cardHolder);
			obj.put("postalCode", postalCode);
			obj.put("cvv", cvv);
			obj.put("gateway", gateway);
			obj.put("address", address);
			obj.put("city", city);
			obj.put("state", state);
			obj.put("country", country);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * crossTokens holds one {gateway, localToken, crossToken} per card to delete.
	 */
	public static JSONObject getJSONDeleteCard(JSONArray crossTokens) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("crossTokens", crossTokens);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static JSONObject getJSONGetListInbox(int size, String fleetId, int start, String passengerId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("size", size);
			obj.put("fleetId", fleetId);
			obj.put("start", start);
			obj.put("passengerId", passengerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static JSONObject getJSONDeleteInbox(List<String> ids) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("ids", new JSONArray(ids));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static JSONObject getJSONReadInbox(String id, String passengerId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			obj.put("passengerId", passengerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * "listTicketsByUserAndStatus": limit receipts from start, of the given status.
	 */
	public static JSONObject getJSONGetListReceipt(int start, String userId, String fleetId, int status, int limit) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("start", start);
			obj.put("userId", userId);
			obj.put("fleetId", fleetId);
			obj.put("status", status);
			obj.put("limit", limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static JSONObject getJSONSendReceipt(String email, String bookId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("email", email);
			obj.put("bookId", bookId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * "rating" of a completed booking: like or dislike, with a comment.
	 */
	public static JSONObject getJSONLike(String bookId, boolean like, String comment) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("bookId", bookId);
			obj.put("like", like);
			obj.put("comment", comment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static JSONObject getJSONPromotionCode(String promotionCode) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("promotionCode", promotionCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * "editProfileAddressPax": type 0 is the home address, 1 the frequent one. The location has
	 * the keys of a BookingLocation, geo in [longitude, latitude] order.
	 */
	public static JSONObject getJSONUpdateHomeAddress(int type, String address, String zipCode, String vicinity,
			String city, boolean remove, double lat, double lng) {
		JSONObject obj = new JSONObject();
		try {
			JSONObject location = new JSONObject();
			location.put("address", address);
			location.put("zipCode", zipCode);
			location.put("vicinity", vicinity);
			location.put("city", city);
			location.put("geo", new JSONArray().put(lng).put(lat));
			obj.put("type", type);
			obj.put("remove", remove);
			obj.put("location", location);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * "editProfile": avatar is a Base64 PNG, or empty to keep the current one.
	 */
	public static JSONObject getJSONUpdatePassengerInfo(String avatar, String email, String firstName,
			String lastName, int tips) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("avatar", avatar);
			obj.put("email", email);
			obj.put("firstName", firstName);
			obj.put("lastName", lastName);
			obj.put("tips", tips);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
