/*
 * Models one taxi booking as a mutable, Serializable bean and converts it to and from the server's
 * JSON through the nested Gson adapter. Deserialization reads a response object and turns the
 * server's status words into the int status codes declared here. It takes trip details from the
 * request block, driver details from drvInfo and from drvCancel or drvConfirm, and eligibility
 * flags from top-level keys. Serialization goes the other way: it builds a new-booking payload
 * whose payment block depends on paymentType, and whose vehicle, flight and estimate parts come
 * from fields the caller set beforehand. Display helpers derive labels from the same fields, such
 * as a string resource for the status or a vehicle and plate line.
 */
package com.mivitra.taxi.client.core.model.book;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.AirportInfo;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Identity for equals and hashCode is bookId alone; every other field is free-form state filled by
 * the adapter or the setters. Java serialization of an instance also needs the nested
 * BookingLocation, AirportInfo.InfoAir and BookETA values to be serializable.
 */
public class Book implements Serializable {
    // payment type
    public static final int PRE_PAID = 7;
    /**
     * Payment type codes compared against paymentType in serialize. PERSONAL, CORPORATE, PRE_PAID,
     * DIRECT_BILLING and AIR_PAY each get an extra payment block there, while CASH and FLEET_CARD
     * match no case and send only the number.
     */
    public static final int CASH = 1;
    public static final int PERSONAL = 2;
    public static final int CORPORATE = 4;
    public static final int DIRECT_BILLING = 5;
    public static final int AIR_PAY = 11;
    public static final int FLEET_CARD = 6;
    // type booking
    public static final int PRE = 4;
    /**
     * PRE and CONFIRM_PRE double as status values: setStatus(String) maps "pre" and "confirmed" to
     * them, and getStatusString switches on them alongside the status codes below.
     */
    public static final int CONFIRM_PRE = 5;
    public static final int STATUS_NOW = 0;
    public static final int STATUS_PRE = 1;
    // status booking
    public static final int PENDING = 0;
    /**
     * Status codes held in status; setStatus(String) produces them from server words and
     * getStatusString turns them into string resources.
     */
    public static final int CONFIRM = 1;
    public static final int IN_CAR = 2;
    public static final int DROP_OFF = 3;
    public static final int ARRIVED = 6;
    public static final int REMOVE_ADD = -2;
    public static final int REMOVE = -1;
    public String bookId;
    public String token;
    public String clientId;
    public String localToken;
    public String crossToken;
    public String cardMask;
    public String gateway;
    public String chargeCode;
    public String userRef;
    public String displayName;
    public String note;
    public String policies;
    public String pickUpTime;
    public int status;
    /**
     * Sent as a string in moreInfo.flightInfo.type by serialize; if it is never set, the default
     * -1 goes out as "-1".
     */
    public int type = -1;
    public String liked;
    public boolean isDestRequired;
    /**
     * These eligibility flags start true, so a response that lacks a key leaves that check passed;
     * deserialize overwrites only the keys present.
     */
    public boolean isActive = true;
    public boolean credit = true;
    public boolean preAuthorized = true;
    /**
     * Filled by deserialize only when the response sets preAuthorized to false; otherwise the
     * amount and code stay 0.
     */
    public double preAuthorizedAmount;
    public int preAuthorizedCode;
    public boolean notBlackList = true;
    public boolean limit = true;
    public boolean sameZone = true;
    public boolean timePickUp = true;
    public boolean stoppedDispatch;
    public boolean crossZone = true;
    /**
     * Kept as strings; deserialize writes "-1" when the response omits either key, so after
     * parsing callers see "-1" rather than null.
     */
    public String minimumBookAhead;
    public String maximumBookAhead;
    public String bookFrom;
    public int tip;
    public String currencyISO;
    public String currencySymbol;
    public int updateStatus;
    public int pricingType;
    public int paymentType;
    public String fleetId;
    public int hourly;
    public String packageRateId;
    public String packageRateName;
    public String promo;
    public String promoValue;
    /**
     * Holds the text of a JSON array, not a single name: deserialize stores the array's toString
     * and serialize parses it back into an array.
     */
    public String vehicleType;
    public boolean rideSharing;
    public String typeAffiliateId;
    /**
     * Airline and flight number start empty so the flight info block in serialize carries empty
     * strings instead of null when no flight was entered.
     */
    public String airline = "";
    public String flightNumber = "";
    public String vehicleTypeRequest;
    public String time;
    public AirportInfo.InfoAir infoAir;
    public long estimateValue;
    /**
     * Presence of bookETA decides whether serialize sends an estimate block; distance,
     * distanceValue, time and estimateValue are only sent inside it.
     */
    public BookETA bookETA;
    public String distance;
    public double distanceValue;
    public String driverLastName;
    public String driverPhone;
    public String driverUserId;
    public String driverAvatar;
    public String fare;
    public String vehicleMakeName;
    public String vehicleModelName;
    public String vehicleAvatar;
    public double driverLat;
    public double driverLon;
    public String vhcId;
    public String plateNumber;
    public String driverFirstName;
    public BookingLocation pickup;
    public BookingLocation destination;
    /**
     * Serialize sends mode.ordinal() as request.type, so the order of these constants is part of
     * the wire format: ONE_WAY is 0, HOURLY is 3, ROUND_TRIP is 4.
     */
    public enum Mode {ONE_WAY, FROM_AIRPORT, TO_AIRPORT, HOURLY, ROUND_TRIP}
    public Mode mode = Mode.ONE_WAY;

    /**
     * Gives an instance that equals any other Book carrying the same bookId.
     */
    public Book(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Used by the deserializer; bookId stays null until setBookId runs.
     */
    public Book() {
    }

    /**
     * Compares only bookId, so two bookings from different responses with the same id are equal
     * whatever their status. The receiver's bookId must be non-null because it is dereferenced; a
     * null id on the other object just compares unequal.
     */
    @Override
    public boolean equals(Object object)
    {
        return object instanceof Book && bookId.equals(((Book) object).getBookId());
    }

    /**
     * Hashes bookId alone, matching equals; a null id hashes to 0.
     */
    @Override
    public int hashCode()
    {
        return bookId == null ? 0 : bookId.hashCode();
    }

    public String getAirline() {
        return airline;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public String getBookId() {
        return bookId;
    }

    public String getCardMask() {
        return cardMask;
    }

    public String getCrossToken() {
        return crossToken;
    }

    public String getCurrencyISO() {
        // Falls back to USD when the ISO code is null or empty, so this getter always returns a
        // non-empty code.
        if(TextUtils.isEmpty(currencyISO)) {
            return "USD";
        } else {
            return currencyISO;
        }
    }

    public String getCurrencySymbol() {
        // Same fallback for the symbol: null or empty becomes a dollar sign.
        if(TextUtils.isEmpty(currencySymbol)) {
            return "$";
        } else {
            return currencySymbol;
        }
    }

    public BookingLocation getDestination() {
        return destination;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDriverAvatar() {
        return driverAvatar;
    }

    public String getDriverFirstName() {
        return driverFirstName;
    }

    public String getDriverLastName() {
        return driverLastName;
    }

    public double getDriverLat() {
        return driverLat;
    }

    public double getDriverLon() {
        return driverLon;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public String getDriverUserId() {
        return driverUserId;
    }

    public String getFare() {
        return fare;
    }

    public String getFleetId() {
        return fleetId;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public String getGateway() {
        return gateway;
    }

    public int getHourly() {
        return hourly;
    }

    public AirportInfo.InfoAir getInfoAir() {
        return infoAir;
    }

    public String getLiked() {
        return liked;
    }

    public String getLocalToken() {
        return localToken;
    }

    public String getMaximumBookAhead() {
        return maximumBookAhead;
    }

    public String getMinimumBookAhead() {
        return minimumBookAhead;
    }

    public Mode getMode() {
        return mode;
    }

    public String getNote() {
        return note;
    }

    public String getPickUpTime() {
        return pickUpTime;
    }

    public BookingLocation getPickup() {
        return pickup;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getPolicies() {
        return policies;
    }

    public double getPreAuthorizedAmount() {
        return preAuthorizedAmount;
    }

    public int getPreAuthorizedCode() {
        return preAuthorizedCode;
    }

    public int getPricingType() {
        return pricingType;
    }

    public String getPromo() {
        return promo;
    }

    public String getPromoValue() {
        return promoValue;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns a string resource id for the status, or 0 when there is no label. stoppedDispatch
     * turns PENDING, PRE and unknown codes into the time-out text. For example, PRE with
     * stoppedDispatch true gives R.string.time_out, and with it false gives
     * R.string.status_confirm_reservation. The other named codes ignore stoppedDispatch.
     */
    public int getStatusString() {
        switch (status) {
            case PENDING:
                // Callers must treat 0 as no label, since 0 is not a valid Android resource id.
                return stoppedDispatch?R.string.time_out:0;

            case CONFIRM:
                return R.string.status_confirm;
            case IN_CAR:
                return R.string.status_pickup;
            case DROP_OFF:
                return R.string.status_drop_off;
            case PRE:
                return stoppedDispatch?R.string.time_out:R.string.status_confirm_reservation;
            case CONFIRM_PRE:
                return R.string.status_confirm_reservation;
            case ARRIVED:
                return R.string.arrived_waiting;

            default:
                return stoppedDispatch?R.string.time_out:0;
        }
    }

    public String getTime() {
        return time;
    }

    public int getTip() {
        return tip;
    }

    public String getToken() {
        return token;
    }

    public int getType() {
        return type;
    }

    public String getTypeAffiliateId() {
        return typeAffiliateId;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public String getVehicleAvatar() {
        return vehicleAvatar;
    }

    public String getVehicleMakeName() {
        return vehicleMakeName;
    }

    /**
     * Joins make and model with a space when a model is present, e.g. make A and model B give "A
     * B"; otherwise it returns the make alone, which may be null.
     */
    public String getVehicleModelAndMake() {
        if(!TextUtils.isEmpty(vehicleModelName)) {
            return String.format("%s %s", vehicleMakeName, vehicleModelName);
        } else {
            return vehicleMakeName;
        }
    }

    public String getVehicleModelName() {
        return vehicleModelName;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    /**
     * Builds the vehicle line from vehicleTypeRequest plus whichever of vhcId and plateNumber are
     * non-empty. With type S, vhcId 12 and plate P7 the result is "S/ 12 [P7]"; with only the
     * plate it is "S/ P7"; with neither it is S alone.
     */
    public String getVehicleTypeAndPlate() {
        if(!TextUtils.isEmpty(vhcId)) {
            if (!TextUtils.isEmpty(plateNumber)) {
                return String.format("%s/ %s [%s]", vehicleTypeRequest, vhcId, plateNumber);
            } else {
                return String.format("%s/ %s", vehicleTypeRequest, vhcId);
            }
        } else {
            if (!TextUtils.isEmpty(plateNumber)) {
                return String.format("%s/ %s", vehicleTypeRequest, plateNumber);
            } else {
                return vehicleTypeRequest;
            }
        }
    }

    public String getVehicleTypeRequest() {
        return vehicleTypeRequest;
    }

    public String getVhcId() {
        return vhcId;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isCredit() {
        return credit;
    }

    public boolean isCrossZone() {
        return crossZone;
    }

    public boolean isDestRequired() {
        return isDestRequired;
    }

    public boolean isLimit() {
        return limit;
    }

    public boolean isPreAuthorized() {
        return preAuthorized;
    }

    public boolean isSameZone() {
        return sameZone;
    }

    public boolean isStoppedDispatch() {
        return stoppedDispatch;
    }

    public boolean isTimePickUp() {
        return timePickUp;
    }

    public boolean notBlackList() {
        return notBlackList;
    }

    public void setAirline(String airline) {
        this.airline = airline;
    }

    public void setBookETA(BookETA bookETA) {
        this.bookETA = bookETA;
    }

    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setCardMask(String cardMask) {
        this.cardMask = cardMask;
    }

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCrossToken(String crossToken) {
        this.crossToken = crossToken;
    }

    public void setCrossZone(boolean crossZone) {
        this.crossZone = crossZone;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setDestination(BookingLocation destination) {
        this.destination = destination;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDistanceValue(double distanceValue) {
        this.distanceValue = distanceValue;
    }

    public void setDriverAvatar(String driverAvatar) {
        this.driverAvatar = driverAvatar;
    }

    public void setDriverFirstName(String driverFirstName) {
        this.driverFirstName = driverFirstName;
    }

    public void setDriverLastName(String driverLastName) {
        this.driverLastName = driverLastName;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public void setDriverUserId(String driverUserId) {
        this.driverUserId = driverUserId;
    }

    public void setEstimateValue(long estimateValue) {
        this.estimateValue = estimateValue;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setHourly(int hourly) {
        this.hourly = hourly;
    }

    public void setInfoAir(AirportInfo.InfoAir infoAir) {
        this.infoAir = infoAir;
    }

    public void setIsDestRequired(boolean isDestRequired) {
        this.isDestRequired = isDestRequired;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    public void setLocalToken(String localToken) {
        this.localToken = localToken;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPackageRateId(String packageRateId) {
        this.packageRateId = packageRateId;
    }

    public void setPackageRateName(String packageRateName) {
        this.packageRateName = packageRateName;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * A null or empty time is stored as BOOK_NOW, so serialize sends "Now" for an immediate trip.
     * The deserializer assigns pickUpTime directly and skips this substitution.
     */
    public void setPickUpTime(String pickUpTime) {
        if(TextUtils.isEmpty(pickUpTime)) {
            this.pickUpTime = BOOK_NOW;
        } else {
            this.pickUpTime = pickUpTime;
        }
    }

    public void setPickup(BookingLocation pickup) {
        this.pickup = pickup;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public void setPolicies(String policies) {
        this.policies = policies;
    }

    public void setPricingType(int pricingType) {
        this.pricingType = pricingType;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }

    public void setPromoValue(String promoValue) {
        this.promoValue = promoValue;
    }

    public void setRideSharing(boolean rideSharing) {
        this.rideSharing = rideSharing;
    }

    public void setSameZone(boolean sameZone) {
        this.sameZone = sameZone;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStoppedDispatch(boolean stoppedDispatch) {
        this.stoppedDispatch = stoppedDispatch;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimePickUp(boolean timePickUp) {
        this.timePickUp = timePickUp;
    }

    public void setTip(int tip) {
        this.tip = tip;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeAffiliateId(String typeAffiliateId) {
        this.typeAffiliateId = typeAffiliateId;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public void setUserRef(String userRef) {
        this.userRef = userRef;
    }

    public void setVehicleAvatar(String vehicleAvatar) {
        this.vehicleAvatar = vehicleAvatar;
    }

    public void setVehicleMakeName(String vehicleMakeName) {
        this.vehicleMakeName = vehicleMakeName;
    }

    public void setVehicleModelName(String vehicleModelName) {
        this.vehicleModelName = vehicleModelName;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setVehicleTypeRequest(String vehicleTypeRequest) {
        this.vehicleTypeRequest = vehicleTypeRequest;
    }

    public void setVhcId(String vhcId) {
        this.vhcId = vhcId;
    }

    /**
     * Maps a server status word to a status code, e.g. "droppedOff" to DROP_OFF (3) and
     * "confirmed" to CONFIRM_PRE (5). Any word outside the listed cases falls to PENDING (0). The
     * argument must be non-null, because a switch on a null String throws NullPointerException.
     */
    public void setStatus(String status) {
        switch (status) {
            case "arrived":
                setStatus(Book.ARRIVED);
                break;
            case "booked":
                setStatus(Book.CONFIRM);
                break;
            case "engaged":
                setStatus(Book.IN_CAR);
                break;
            case "droppedOff":
                setStatus(Book.DROP_OFF);
                break;
            case "pre":
                setStatus(Book.PRE);
                break;
            case "confirmed":
                setStatus(Book.CONFIRM_PRE);
                break;
            default:
                setStatus(Book.PENDING);
                break;
        }
    }

    /**
     * Pickup time value meaning an immediate booking; setPickUpTime substitutes it for an empty
     * value.
     */
    public static final String BOOK_NOW = "Now";

    /**
     * Reads and writes different shapes. Deserialize accepts a server response with top-level
     * flags, status and driver blocks, while serialize writes only a new-booking request. Feeding
     * serialize output back into deserialize therefore does not restore every field, bookId for
     * one.
     */
    public static class BookingTypeAdapter implements JsonSerializer<Book>, JsonDeserializer<Book> {

        /**
         * Starts from a fresh Book, so fields absent from the JSON keep the class defaults (flags
         * true, type -1, mode ONE_WAY). json must be an object, or getAsJsonObject throws. Later
         * blocks can overwrite earlier ones, so the order of the checks below decides which value
         * wins.
         */
        @Override
        public Book deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            Book book = new Book();
            JsonObject jsonObject = json.getAsJsonObject();
            if(jsonObject.has("pricingType"))
            {
                book.setPricingType(jsonObject.get("pricingType").getAsInt());
            }
            // The request block mirrors what serialize writes. It must contain a pickup object,
            // because pickup is read there without a has check.
            if(jsonObject.has("request")) {
                JsonObject request = jsonObject.getAsJsonObject("request");
                // A plain Gson instance parses the location, so BookingLocation uses default field
                // mapping here, not any adapter registered on the caller's Gson.
                book.setPickup(new Gson().fromJson(request.get("pickup").getAsJsonObject().toString(), BookingLocation.class));
                if(request.has("vehicleTypeRequest")) {
                    book.setVehicleTypeRequest(request.get("vehicleTypeRequest").getAsString());
                }
                if(request.has("note")) {
                    book.setNote(request.get("note").getAsString());
                }
                if(request.has("promoValue")) {
                    book.setPromoValue(request.get("promoValue").getAsString());
                }
                if(request.has("destination")) {
                    book.setDestination(new Gson().fromJson(request.get("destination").getAsJsonObject().toString(), BookingLocation.class));
                }
                if(request.has("moreInfo")) {
                    JsonObject moreInfo = request.get("moreInfo").getAsJsonObject();
                    if(moreInfo.has("flightInfo")) {
                        JsonObject flightInfo = moreInfo.get("flightInfo").getAsJsonObject();
                        if(flightInfo.has("airline")) {
                            book.setAirline(flightInfo.get("airline").getAsString());
                        }
                        if(flightInfo.has("flightNumber")) {
                            book.setFlightNumber(flightInfo.get("flightNumber").getAsString());
                        }
                    }
                }
                // vehicleType is expected as an array. A non-array value makes getAsJsonArray
                // throw; the exception is caught and printed, so the rest of the parse continues
                // with vehicleType left null.
                try {
                    if (request.has("vehicleType") && !request.get("vehicleType").isJsonNull()) {
                        book.setVehicleType(request.get("vehicleType").getAsJsonArray().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A top-level pickup is used only when code is also present, and because this runs
            // later it replaces the pickup read from request.
            if(jsonObject.has("pickup") && jsonObject.has("code")) {
                book.setPickup(new Gson().fromJson(jsonObject.get("pickup").getAsJsonObject().toString(), BookingLocation.class));
            }
            // time.pickUpTime is read first; a top-level pickUpTime with code present overwrites
            // it below.
            if(jsonObject.has("time")) {
                book.pickUpTime = jsonObject.get("time").getAsJsonObject().get("pickUpTime").getAsString();
            }
            if(jsonObject.has("pickUpTime")) {
                if(jsonObject.has("code")) {
                    book.pickUpTime = jsonObject.get("pickUpTime").getAsString();
                } else {
                    // Without code, pickUpTime is treated as a check result: an object counts as
                    // passed, and otherwise the boolean value decides. The || short-circuits, so
                    // getAsBoolean is never called on an object.
                    book.setTimePickUp(jsonObject.get("pickUpTime").isJsonObject()||jsonObject.get("pickUpTime").getAsBoolean());
                }
            }
            // Status is mapped first, then a true reservation flag upgrades a PENDING result to
            // PRE. For example, an unlisted status word with reservation true ends as 4, while any
            // other mapped status is left alone.
            if(jsonObject.has("status")) {
                book.setStatus(jsonObject.get("status").getAsString());
                if((book.getStatus() == Book.PENDING) &&
                    jsonObject.has("reservation") && jsonObject.get("reservation").getAsBoolean()) {
                    book.setStatus("pre");
                }
            }
            if(jsonObject.has("bookId")) {
                book.setBookId(jsonObject.get("bookId").getAsString());
            }
            if(jsonObject.has("token")) {
                book.setToken(jsonObject.get("token").getAsString());
            }
            if(jsonObject.has("bookFrom")) {
                book.setBookFrom(jsonObject.get("bookFrom").getAsString());
            }
            if(jsonObject.has("currencySymbol")) {
                book.setCurrencySymbol(jsonObject.get("currencySymbol").getAsString());
            }
            if(jsonObject.has("currencyISO")) {
                book.setCurrencyISO(jsonObject.get("currencyISO").getAsString());
            }
            if(jsonObject.has("fleetId")) {
                book.setFleetId(jsonObject.get("fleetId").getAsString());
            }
            // isActive mirrors whether psgInfo is an object, so a null or primitive psgInfo marks
            // the booking inactive. When the key is absent, the default true stays.
            if(jsonObject.has("psgInfo")) {
                book.isActive=jsonObject.get("psgInfo").isJsonObject();
            }
            // Driver and vehicle details come from drvInfo, which is skipped when it is JSON null.
            // Each key is optional, and a missing one leaves its field null.
            if(jsonObject.has("drvInfo") && !jsonObject.get("drvInfo").isJsonNull()) {
                JsonObject drvInfo = jsonObject.getAsJsonObject("drvInfo");
                if(drvInfo.has("plateNumber")) {
                    book.setPlateNumber(drvInfo.get("plateNumber").getAsString());
                }
                if(drvInfo.has("liked")) {
                    book.setLiked(drvInfo.get("liked").getAsString());
                }
                if(drvInfo.has("firstName")) {
                    book.setDriverFirstName(drvInfo.get("firstName").getAsString());
                }
                if(drvInfo.has("lastName")) {
                    book.setDriverLastName(drvInfo.get("lastName").getAsString());
                }
                if(drvInfo.has("avatar")) {
                    book.setDriverAvatar(drvInfo.get("avatar").getAsString());
                }
                if(drvInfo.has("phone")) {
                    book.setDriverPhone(drvInfo.get("phone").getAsString());
                }
                if(drvInfo.has("userId")) {
                    book.setDriverUserId(drvInfo.get("userId").getAsString());
                }
                if(drvInfo.has("vhcId")) {
                    book.setVhcId(drvInfo.get("vhcId").getAsString());
                }
                if(drvInfo.has("vehicleAvatar")) {
                    book.setVehicleAvatar(drvInfo.get("vehicleAvatar").getAsString());
                }

                if(drvInfo.has("vehicleMakeName")) {
                    book.setVehicleMakeName(drvInfo.get("vehicleMakeName").getAsString());
                }

                if(drvInfo.has("vehicleModelName")) {
                    book.setVehicleModelName(drvInfo.get("vehicleModelName").getAsString());
                }
            }
            // Only one of drvCancel and drvConfirm is applied, and drvCancel takes precedence when
            // both are present. Its status replaces the current one only while the booking is
            // still PENDING, so a status already set from the top-level key or the reservation
            // upgrade wins.
            if(jsonObject.has("drvCancel") && !jsonObject.get("drvCancel").isJsonNull()) {
                JsonObject drvInfo = jsonObject.getAsJsonObject("drvCancel");
                if(drvInfo.has("status") && book.getStatus() == Book.PENDING) {
                    book.setStatus(drvInfo.get("status").getAsString());
                }
                if(drvInfo.has("phone")) {
                    String newPhone = drvInfo.get("phone").getAsString();
                    // When this phone differs from the one drvInfo gave, the plate number from
                    // drvInfo is cleared, so a plate is kept only while the phone matches.
                    if(!newPhone.equals(book.getDriverPhone())) {
                        book.setDriverPhone(newPhone);
                        book.setPlateNumber(null);
                    }
                }
                if(drvInfo.has("fleetId")) {
                    book.setFleetId(drvInfo.get("fleetId").getAsString());
                }
                if(drvInfo.has("userId")) {
                    book.setDriverUserId(drvInfo.get("userId").getAsString());
                }
            } else if(jsonObject.has("drvConfirm") && !jsonObject.get("drvConfirm").isJsonNull()) {
                // Same handling as drvCancel, applied only when drvCancel is absent or JSON null.
                JsonObject drvInfo = jsonObject.getAsJsonObject("drvConfirm");
                if(drvInfo.has("status") && book.getStatus() == Book.PENDING) {
                    book.setStatus(drvInfo.get("status").getAsString());
                }
                if(drvInfo.has("phone")) {
                    String newPhone = drvInfo.get("phone").getAsString();
                    if(!newPhone.equals(book.getDriverPhone())) {
                        book.setDriverPhone(newPhone);
                        book.setPlateNumber(null);
                    }
                }
                if(drvInfo.has("fleetId")) {
                    book.setFleetId(drvInfo.get("fleetId").getAsString());
                }
                if(drvInfo.has("userId")) {
                    book.setDriverUserId(drvInfo.get("userId").getAsString());
                }
            }
            if(jsonObject.has("promo")) {
                book.setPromo(jsonObject.get("promo").getAsString());
            }
            if(jsonObject.has("crossZone")) {
                book.setCrossZone(jsonObject.get("crossZone").getAsBoolean());
            }
            // A zoneSupport object forces crossZone true after the crossZone key is read, so it
            // overrides an explicit false.
            if(jsonObject.has("zoneSupport") && jsonObject.get("zoneSupport").isJsonObject()) {
                book.setCrossZone(true);
            }
            if(jsonObject.has("sameZone")) {
                book.setSameZone(jsonObject.get("sameZone").getAsBoolean());
            }
            if(jsonObject.has("limit")) {
                book.limit = jsonObject.get("limit").getAsBoolean();
            }
            if(jsonObject.has("stoppedDispatch")) {
                book.setStoppedDispatch(jsonObject.get("stoppedDispatch").getAsBoolean());
            }
            if(jsonObject.has("notBlackList")) {
                book.notBlackList = jsonObject.get("notBlackList").getAsBoolean();
            }
            if(jsonObject.has("credit")) {
                book.credit = jsonObject.get("credit").getAsBoolean();
            }
            // Book-ahead limits default to "-1" when missing, giving callers a sentinel instead of
            // null.
            if(jsonObject.has("minimumBookAhead")) {
                book.minimumBookAhead = jsonObject.get("minimumBookAhead").getAsString();
            } else {
                book.minimumBookAhead = "-1";
            }

            if(jsonObject.has("maximumBookAhead")) {
                book.maximumBookAhead = jsonObject.get("maximumBookAhead").getAsString();
            } else {
                book.maximumBookAhead = "-1";
            }
            // preAuthorized is read only when it is not an object; in the object case the default
            // true stays. The amount and code are read only when the flag is false.
            if(jsonObject.has("preAuthorized") && !jsonObject.get("preAuthorized").isJsonObject()) {
                book.preAuthorized = jsonObject.get("preAuthorized").getAsBoolean();
                if(!book.isPreAuthorized()) {
                    if(jsonObject.has("preAuthorizedAmount")) {
                        book.preAuthorizedAmount = jsonObject.get("preAuthorizedAmount").getAsDouble();
                    }
                    if(jsonObject.has("preAuthorizedCode")) {
                        book.preAuthorizedCode = jsonObject.get("preAuthorizedCode").getAsInt();
                    }
                }
            }
            return book;
        }

        /**
         * Builds a request payload with top-level platform, bookFrom and pricingType, then an
         * optional payment block chosen by paymentType. A request object follows with trip,
         * vehicle, flight and optional estimate data. Nested values go through a plain Gson, so
         * pickup, destination, infoAir and bookETA use default field mapping.
         */
        @Override
        public JsonElement serialize(Book src, Type typeOfSrc, JsonSerializationContext context) {
            Gson gson = new Gson();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("platform", "Android");
            jsonObject.addProperty("bookFrom", src.getBookFrom());
            jsonObject.addProperty("pricingType", src.getPricingType());

            // One psgInfo object is built per call and attached under psgInfo or corporateInfo
            // depending on the case; CASH, FLEET_CARD and any other code attach nothing.
            JsonObject jsonPsgInfo = new JsonObject();
            switch (src.paymentType) {
                case PERSONAL:
                    Map<String, String> creditInfo = new HashMap<>();
                    creditInfo.put("localToken", src.getLocalToken());
                    creditInfo.put("crossToken", src.getCrossToken());
                    creditInfo.put("gateway", src.getGateway());
                    creditInfo.put("cardMask", src.getCardMask());
                    JsonElement elementCredit = gson.toJsonTree(creditInfo);
                    jsonPsgInfo.add("creditInfo", elementCredit);
                    jsonObject.add("psgInfo", jsonPsgInfo);
                    break;
                // Corporate bookings send the card data together with clientId and chargeCode
                // under corporateInfo, whereas PERSONAL sends only the card data under psgInfo.
                case CORPORATE:
                    Map<String, String> caseMatter = new HashMap<>();
                    caseMatter.put("localToken", src.getLocalToken());
                    caseMatter.put("crossToken", src.getCrossToken());
                    caseMatter.put("gateway", src.getGateway());
                    caseMatter.put("cardMask", src.getCardMask());
                    JsonElement elementCaseMatter = gson.toJsonTree(caseMatter);
                    jsonPsgInfo.add("creditInfo", elementCaseMatter);

                    jsonPsgInfo.addProperty("clientCaseMatter", src.clientId);
                    jsonPsgInfo.addProperty("chargeCode", src.chargeCode);
                    jsonObject.add("corporateInfo", jsonPsgInfo);
                    break;
                // PRE_PAID and DIRECT_BILLING send the same corporateInfo shape as CORPORATE, but
                // without card data.
                case PRE_PAID:
                    jsonPsgInfo.addProperty("clientCaseMatter", src.clientId);
                    jsonPsgInfo.addProperty("chargeCode", src.chargeCode);
                    jsonObject.add("corporateInfo", jsonPsgInfo);
                    break;
                case DIRECT_BILLING:
                    jsonPsgInfo.addProperty("clientCaseMatter", src.clientId);
                    jsonPsgInfo.addProperty("chargeCode", src.chargeCode);
                    jsonObject.add("corporateInfo", jsonPsgInfo);
                    break;
                // AIR_PAY sends localToken under the name paymentToken, alongside userRef.
                case AIR_PAY:
                    Map<String, String> renrerenInfo = new HashMap<>();
                    renrerenInfo.put("paymentToken", src.getLocalToken());
                    renrerenInfo.put("userRef", src.userRef);
                    JsonElement elementRenreRen = gson.toJsonTree(renrerenInfo);
                    jsonPsgInfo.add("renrerenInfo", elementRenreRen);
                    jsonObject.add("psgInfo", jsonPsgInfo);
                    break;

            }

            JsonObject jsonRequest = new JsonObject();

            // Pickup is always written, and a null pickup becomes JSON null; destination is added
            // only when set.
            jsonRequest.add("pickup", gson.toJsonTree(src.getPickup()));
            if (src.getDestination() != null) {
                jsonRequest.add("destination", gson.toJsonTree(src.getDestination()));
            }
            // getPickUpTime returns the raw field, so "Now" is sent only if setPickUpTime stored
            // it.
            jsonRequest.addProperty("pickUpTime", src.getPickUpTime());
            jsonRequest.addProperty("paymentType", src.paymentType);
            // promoValue is sent only together with a non-empty promo code.
            if(!TextUtils.isEmpty(src.getPromo())) {
                jsonRequest.addProperty("promo", src.getPromo());
                jsonRequest.addProperty("promoValue", src.getPromoValue());
            }

            jsonRequest.addProperty("tip", src.getTip());
            jsonRequest.addProperty("hourly", src.getHourly());
            jsonRequest.addProperty("packageRateId", src.packageRateId);
            jsonRequest.addProperty("packageRateName", src.packageRateName);
            // Trip mode goes out as its ordinal, e.g. ROUND_TRIP as 4.
            jsonRequest.addProperty("type", src.mode.ordinal());
            // The stored array text is parsed back into a JSON array and must be valid JSON, or
            // parse throws. A non-empty typeAffiliateId below replaces this entry with a
            // one-element array, because add on an existing key overwrites it.
            if(!TextUtils.isEmpty(src.getVehicleType())) {
                JsonParser parser = new JsonParser();
                jsonRequest.add("vehicleType", parser.parse(src.getVehicleType()));
            }
            if(!TextUtils.isEmpty(src.getTypeAffiliateId())) {
                JsonArray array = new JsonArray();
                array.add(src.getTypeAffiliateId());
                jsonRequest.add("vehicleType", array);
            }
            jsonRequest.addProperty("vehicleTypeRequest", src.getVehicleTypeRequest());
            jsonRequest.addProperty("fleetId", src.getFleetId());
            jsonRequest.addProperty("note", src.getNote());

            jsonRequest.addProperty("rideSharing", src.rideSharing);

            // Flight info starts from the infoAir fields when present, then airline, flightNumber
            // and type are set on top, overwriting same-named keys from infoAir. type goes as a
            // string, so the default -1 becomes "-1". moreInfo is sent on every call, even with no
            // flight.
            JsonObject jsonFlight = new JsonObject();
            if(src.getInfoAir() != null) {
                jsonFlight = gson.toJsonTree(src.getInfoAir()).getAsJsonObject();
            }
            jsonFlight.addProperty("airline", src.getAirline());
            jsonFlight.addProperty("flightNumber", src.getFlightNumber());
            jsonFlight.addProperty("type", String.valueOf(src.getType()));
            JsonObject jsonMore = new JsonObject();
            jsonMore.add("flightInfo", jsonFlight);
            jsonRequest.add("moreInfo", jsonMore);

            // The estimate block is sent only when bookETA is set. Its fare entry is the
            // serialized BookETA, and the distance, time and estimateValue fields are sent next to
            // it.
            if(src.bookETA != null) {
                JsonObject jsonCharge = gson.toJsonTree(src.bookETA).getAsJsonObject();
                JsonObject jsonEstimate = new JsonObject();
                jsonEstimate.addProperty("distance", src.distance);
                jsonEstimate.addProperty("distanceValue", src.distanceValue);
                jsonEstimate.addProperty("time", src.getTime());
                jsonEstimate.addProperty("estimateValue", src.estimateValue);

                jsonEstimate.add("fare", jsonCharge);
                jsonRequest.add("estimate", jsonEstimate);
            }
            jsonObject.add("request", jsonRequest);
            return jsonObject;
        }
    }
}
