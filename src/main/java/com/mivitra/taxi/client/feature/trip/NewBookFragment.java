/*
 * Builds a taxi booking from a map and a two-step panel. The pickup comes from geocoding the point
 * under the pin or from a search, and the destination from a search. Each pickup change asks the
 * server for the vehicle types nearby. The chosen type puts its cars on the map and measures their
 * time to the pickup. Once the confirmation panel is open, the trip options, route and fare are
 * fetched, and the same `book` object is filled and sent as the request. Requests go out through
 * `sendRequest` and their replies come back through the `@Subscribe` handlers, so `book`,
 * `vehicleDriverNear`, `selectedVehicle`, `pickupTime` and `flatRate` are the state these steps
 * share.
 */
package com.mivitra.taxi.client.feature.trip;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivitra.mapprovider.MapProvider;
import com.mivitra.mapprovider.api.MapProviderCallBack;
import com.mivitra.mapprovider.database.LocationDB;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.mapprovider.map.QUpMarker;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.DistanceMatrixResponse;
import com.mivitra.mapprovider.model.MapProviderResponse;
import com.mivitra.mapprovider.model.PlaceDetailResponse;
import com.mivitra.mapprovider.model.SearchDetailResponse;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.AirportInfo;
import com.mivitra.taxi.client.core.model.Promo;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.BookETA;
import com.mivitra.taxi.client.core.model.book.FlatRateResponse;
import com.mivitra.taxi.client.core.model.book.PackageRate;
import com.mivitra.taxi.client.core.model.fleet.FleetInfo;
import com.mivitra.taxi.client.core.model.response.AirlineResponse;
import com.mivitra.taxi.client.core.model.response.BookETAResponse;
import com.mivitra.taxi.client.core.model.response.ErrorNetwork;
import com.mivitra.taxi.client.core.model.response.ListPromoResponse;
import com.mivitra.taxi.client.core.model.response.ListVehicleResponse;
import com.mivitra.taxi.client.core.model.response.PackageRateResponse;
import com.mivitra.taxi.client.core.model.response.PromoResponse;
import com.mivitra.taxi.client.core.model.response.RequestBookResponse;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.core.model.vehicle.VehicleDriverNear;
import com.mivitra.taxi.client.core.model.vehicle.VehicleMarker;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;
import com.mivitra.taxi.client.core.network.QUpWebServiceApi;
import com.mivitra.taxi.client.core.payment.ErrorCode;
import com.mivitra.taxi.client.core.util.DateUtils;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.core.util.Observables;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.promo.PromoDialog;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.trip.event.RateEvent;
import com.mivitra.taxi.client.feature.trip.event.ResetRequestEvent;
import com.mivitra.taxi.client.feature.trip.event.ToolBarNavigationEvent;
import com.mivitra.taxi.client.feature.trip.request.AddNewCardDialog;
import com.mivitra.taxi.client.feature.trip.request.FlightDialog;
import com.mivitra.taxi.client.feature.trip.request.PackageRateAdapter;
import com.mivitra.taxi.client.feature.trip.request.RequestView;
import com.mivitra.taxi.library.network.QUpRestAdapter;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

/**
 * The main booking screen. The pin on the map (or a search) gives the pickup, a search gives the
 * destination; the server lists the vehicle types near the pickup. "Book now" and "book later"
 * open the confirmation panel with its options, fare, card and promo; there the request is sent.
 */
public class NewBookFragment extends PsgFragment implements QUpMap.Listener, RequestView.Listener {

    /**
     * Request codes for the search screen; onActivityResult uses them to tell a pickup result from
     * a destination result.
     */
    public static final int REQUEST_FROM = 1;
    public static final int REQUEST_TO = 2;
    /**
     * Matched in onRequestPermissionsResult to know the reply belongs to the location request made
     * in requestPermission.
     */
    public static final int LOCATION_PERMISSION_CODE = 7;

    /**
     * Injected; onViewCreated sets its title from the stored home heading, or the book menu text
     * when that is empty.
     */
    @Inject
    public ActionBar actionBar;

    /**
     * Shown in place of mRequestView whenever showVehicles finds no vehicle type for the current
     * pickup.
     */
    @BindView(R.id.tvNoSupArea) public TextView tvNoSupArea;
    /**
     * Switches between the vehicle picker and the confirmation panel; isConfirmationView gates
     * geocoding, option loading and every fare request.
     */
    @BindView(R.id.requestView) public RequestView mRequestView;
    /**
     * Visible only while the confirmation panel is open; the async geolocations reply checks it
     * for null before touching the views.
     */
    @BindView(R.id.headerConfirm) public LinearLayout mHeaderConfirm;
    @BindView(R.id.tvAddFromPickUp) public TextView mTextViewPickUpLocation;
    @BindView(R.id.tvAddToPickUp) public TextView mTextViewDestination;
    @BindView(R.id.tvPromoCode) public TextView mTextViewPromo;
    @BindView(R.id.tvTimePickup) public TextView mTextViewTimePickup;
    @BindView(R.id.edtNote) public EditText edtNote;
    /**
     * The visibility of these containers is part of the booking state: isHourly and fillBook read
     * it, so a hidden container turns its option off even when its checkbox is still checked.
     */
    @BindView(R.id.llTime) public RelativeLayout mContainTimePickup;
    @BindView(R.id.llHour) public RelativeLayout mContainHourly;
    @BindView(R.id.llRoundTrip) public RelativeLayout mContainRoundTrip;
    @BindView(R.id.edtAirline) public AutoCompleteTextView edtAirline;
    @BindView(R.id.edtFlight) public EditText edtFlight;
    @BindView(R.id.edtAirlineToAirport) public AutoCompleteTextView edtAirlineToAirport;
    @BindView(R.id.edtFlightToAirport) public EditText edtFlightToAirport;
    @BindView(R.id.btnPreBook) public Button btnPreBook;
    /**
     * Which of the two flight sections is visible decides which airline and flight pair fillBook
     * copies into the booking.
     */
    @BindView(R.id.llFlightInfo) public LinearLayout mContainFlight;
    @BindView(R.id.llFlightInfoToAirport) public LinearLayout mContainFlightToAirport;
    /**
     * Its visibility decides whether fillBook sends the meet-and-greet spinner position or -1.
     */
    @BindView(R.id.containMeetGreet) public LinearLayout containMeetGreet;
    @BindView(R.id.btnRequestCab) public Button mButtonRequestCab;
    @BindView(R.id.imClearDestination) public ImageButton mIMCLearDestination;
    /**
     * Holds the label over the pin: the nearest car's time, the no-car text, or empty when the
     * area has no vehicle types.
     */
    @BindView(R.id.pinView) public TextView mPinView;
    @BindView(R.id.tvETAFare) public TextView mETAView;
    @BindView(R.id.btnApplyAirline) public TextView mApplyAirline;
    @BindView(R.id.btnApplyAirlineTo) public TextView mApplyAirlineTo;
    /**
     * Spinner shown while a route or fare request is pending; hideFareProgress hides it on every
     * outcome.
     */
    @BindView(R.id.progressETA) public View mETAProgressView;
    @BindView(R.id.spnMeetGreet) public Spinner mSpinnerMeetGreet;
    @BindView(R.id.spnHourly) public Spinner mSpinnerHourly;
    @BindView(R.id.cbHourly) public CheckBox mCbHourly;
    @BindView(R.id.cbRoundTrip) public CheckBox mCbRoundTrip;
    @BindView(R.id.cbRideSharing) public CheckBox mCbRideSharing;
    @BindView(R.id.containHourly) public View mViewHourly;
    /**
     * Ride sharing is only sent when this view is visible, which onVehicleChanged allows only for
     * types that support it.
     */
    @BindView(R.id.llRideSharing) public View mViewRideSharing;

    /**
     * Built on first use; an auth error drops it so the next call reads the new map token.
     */
    public MapProvider mapProvider;
    public QUpMap map;
    public SqlPersistentStore store;
    /**
     * The booking being built and finally sent; resetBooking replaces it with a new one that keeps
     * only the pickup.
     */
    public Book book;
    /**
     * Null means now.
     */
    public Date pickupTime;
    /**
     * The last vehicle-list reply; it is null when the reply had a bad code or no type list, and
     * that empties the picker.
     */
    public VehicleDriverNear vehicleDriverNear;
    /**
     * Id of the type chosen in RequestView; it stays null while the area has no types, which makes
     * canBook refuse and requestFare do nothing.
     */
    public String selectedVehicle;
    /**
     * The geolocations reply for the current trip; it supplies the airport flags, package rates
     * and additional services, and is null after an error.
     */
    public FlatRateResponse.Response flatRate;
    /**
     * Set by updateOptions from flatRate's flight info; fillBook turns them into the from-airport
     * or to-airport mode.
     */
    public boolean pickupAirport, destinationAirport;
    /**
     * Null means cash, both in setSelectedCard's label and in fillBook's payment type.
     */
    public CreditCard selectedCard;
    /**
     * Ensures the default card is picked only once per fragment, after the first usable vehicle
     * reply, so a later reply does not override the user's choice.
     */
    public boolean cardLoaded;
    public PackageRateAdapter packageRateAdapter;
    /**
     * Kept so onPromoResponse can tell whether a checked code belongs in the open dialog or goes
     * straight onto the booking.
     */
    public PromoDialog promoDialog;
    /**
     * Which flight section the last flight-schedule request came from.
     */
    public boolean flightToAirport;
    /**
     * The airline field that sent the latest search; onAirlineResponse fills its dropdown only.
     */
    public AutoCompleteTextView airlineView;

    @Override
    public int getLayoutId() {
        return R.layout.new_book_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The store and a new booking must exist before any map or listener callback below can
        // fire.
        store = SqlPersistentStore.getInstance(getActivity());
        book = new Book();
        String heading = store.getHomeHeading();
        if (TextUtils.isEmpty(heading)) {
            actionBar.setTitle(R.string.menu_book);
        } else {
            actionBar.setTitle(heading);
        }
        String[] labels = store.getTextButtonBook();
        // Two labels are needed: index 0 renames the book-now button and index 1 the book-later
        // button, each only when non-empty.
        if (labels != null && labels.length > 1) {
            if (!TextUtils.isEmpty(labels[0])) mButtonRequestCab.setText(labels[0]);
            if (!TextUtils.isEmpty(labels[1])) btnPreBook.setText(labels[1]);
        }
        mRequestView.setListener(this);
        mTextViewTimePickup.setText(R.string.now);

        packageRateAdapter = new PackageRateAdapter(getActivity());
        mSpinnerHourly.setAdapter(packageRateAdapter);
        // Picking another package or another meet-and-greet item changes the price, so either one
        // asks for a new fare.
        AdapterView.OnItemSelectedListener optionListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                requestFare();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        mSpinnerHourly.setOnItemSelectedListener(optionListener);
        mSpinnerMeetGreet.setOnItemSelectedListener(optionListener);
        // Hourly changes the vehicle list and the fare; round trip only changes the route, so it
        // just reprices.
        mCbHourly.setOnCheckedChangeListener((buttonView, isChecked) -> onHourlyChanged(isChecked));
        mCbRoundTrip.setOnCheckedChangeListener((buttonView, isChecked) -> requestFare());
        // Each airline field has its own watcher, so the search reply can be sent back to the
        // field that asked.
        edtAirline.addTextChangedListener(new AirlineWatcher(edtAirline));
        edtAirlineToAirport.addTextChangedListener(new AirlineWatcher(edtAirlineToAirport));

        map = ButterKnife.findById(view, R.id.map);
        // Passing this fragment as listener starts the map callbacks (load, location, pin
        // settled), which drive the first pickup.
        map.initialize(getChildFragmentManager(), this, store.isSwitchMap());

        // The reply arrives as a RateEvent, handled by onRateEvent below.
        sendRequest(new RequestEvent("getListForceRating"));
        setupAds();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map follows the fragment's lifecycle; on pause it is stopped before the fragment
        // itself.
        map.onResume();
    }

    @Override
    public void onPause() {
        map.onPause();
        super.onPause();
    }

    public MapProvider getMapProvider() {
        if (mapProvider == null) {
            // The China flag comes from LocationDB; the server location, fleet and map token come
            // from DeviceDB at build time, so later changes need a rebuild.
            mapProvider = new MapProvider(
                    LocationDB.getInstance(getActivity()).isInChina()
                    , DeviceDB.getInstance(getActivity()).getServerLocation()
                    , DeviceDB.getInstance(getActivity()).getFleetId()
                    , DeviceDB.getInstance(getActivity()).getTokenMap()
                    , "android_v3_taxigroup"
                    , null);
        }
        return mapProvider;
    }

    /**
     * Shows the time the nearest car needs to the pickup, scaled by the vehicle type's ratio.
     */
    public static void displayEtaFor(NewBookFragment fragment, Long durationSeconds) {
        // The ETA reply can arrive after the view is gone or the fragment is detached; in that
        // case it is dropped.
        if (fragment.mPinView == null || fragment.getActivity() == null) {
            return;
        }
        VehicleNear vehicleNear = fragment.selectedVehicleNear();
        // Example: the nearest car is 300 s away and the type's ratio is 1.5, so 450 s goes to
        // DateUtils.getMin; with no type selected the ratio is 1.
        float ratio = vehicleNear != null ? vehicleNear.getFt() : 1f;
        fragment.mPinView.setText(DateUtils.getMin((long) (durationSeconds * ratio), 0L, fragment.getActivity()));
    }

    // ==, map

    @Override
    public void requestPermission() {
        // Only fine location is asked for; the answer comes to onRequestPermissionsResult with
        // this code.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A single permission was asked for, so the first result decides; a denial or an empty
        // result leaves the map as it is.
        if (requestCode == LOCATION_PERMISSION_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            map.locationAccept();
        }
    }

    /**
     * The pin has settled: the address under it becomes the pickup.
     */
    @Override
    public void onRequest() {
        LatLng target = map.target();
        // In the confirmation panel the map gestures are off and the pickup is fixed, so a settle
        // there must not replace it.
        if (target != null && !mRequestView.isConfirmationView()) {
            geoCoding(target);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Device location moves the pin only until a pickup exists; after that the user's pickup
        // stays even if the device moves.
        if (book.getPickup() == null) {
            moveTo(location);
        }
    }

    /**
     * Dragging the map holds the booking buttons until the pin settles.
     */
    @Override
    public void onEnableClick(boolean enable) {
        // Both booking buttons follow the map's state, so a booking cannot start from a pin still
        // in motion.
        mButtonRequestCab.setEnabled(enable);
        btnPreBook.setEnabled(enable);
    }

    @Override
    public void onMapLoaded() {
        map.setRotateGesturesEnabled(false);
        Location location = map.getCurrentLocation();
        // Same rule as onLocationChanged: the first known location becomes the pickup only when
        // none is set yet.
        if (location != null && book.getPickup() == null) {
            moveTo(location);
        }
    }

    private void moveTo(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        map.newLatLngZoom(latLng, false);
        // Geocoding the new center is what sets the pickup; moving the map alone does not.
        geoCoding(latLng);
    }

    private void geoCoding(LatLng latLng) {
        // The point is sent as "lat,lng", for example "10.77,106.69". The reply is used only while
        // the pickup text view field is non-null.
        getMapProvider().geoCoding(latLng.latitude + "," + latLng.longitude, new MapProviderCallBack() {
            @Override
            public void onResponse(MapProviderResponse response) {
                BookingLocation location = ((PlaceDetailResponse) response).getSearchDetail();
                if (location != null && mTextViewPickUpLocation != null) {
                    // The location is marked with the map's China flag, as onActivityResult does
                    // for searched places.
                    location.setFrom(map.isInChina());
                    setPickup(location);
                }
            }

            @Override
            public void onFailure(String message) {
                Messages.showToast(getActivity(), getString(R.string.google_location_error) + " " + message, false);
            }

            @Override
            public void onAuthError() {
                Messages.showToast(getActivity(), getString(R.string.server_unavailable), false);
                ((QUpMainActivity) getActivity()).getMapToken();
                mapProvider = null;
            }

            @Override
            public void onNetworkError() {
                Messages.showToast(getActivity(), R.string.no_connection, false);
            }
        }, bindUntilEvent(com.trello.rxlifecycle2.android.FragmentEvent.DESTROY));
    }

    // ==, locations

    @OnClick(R.id.tvAddFromPickUp)
    public void onSearchFromClick() {
        openSearch(SearchLocationActivity.SearchType.from, REQUEST_FROM);
    }

    @OnClick(R.id.tvAddToPickUp)
    public void onSearchToClick() {
        openSearch(SearchLocationActivity.SearchType.to, REQUEST_TO);
    }

    private void openSearch(SearchLocationActivity.SearchType type, int requestCode) {
        Intent intent = new Intent(getActivity(), SearchLocationActivity.class);
        // The search screen is opened with its type; the chosen place comes back under
        // "searchResult" in onActivityResult.
        intent.putExtra("searchType", type);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search, a missing intent or an extra of another type is ignored without
        // touching the booking.
        if (resultCode != Activity.RESULT_OK || data == null || !(data.getSerializableExtra("searchResult") instanceof SearchDetailResponse)) {
            return;
        }
        BookingLocation location = ((SearchDetailResponse) data.getSerializableExtra("searchResult")).getSearchDetail();
        location.setFrom(map.isInChina());
        if (requestCode == REQUEST_FROM) {
            // A searched pickup also recenters the map; a searched destination leaves the map
            // where it is.
            map.newLatLngZoom(location.getLatLng(), false);
            setPickup(location);
        } else if (requestCode == REQUEST_TO) {
            setDestination(location);
        }
    }

    @OnClick(R.id.imClearDestination)
    public void onClearDestinationClick() {
        // A round trip needs a destination, so it is unchecked before the destination is cleared.
        mCbRoundTrip.setChecked(false);
        setDestination(null);
    }

    public void setPickup(BookingLocation location) {
        book.setPickup(location);
        mTextViewPickUpLocation.setText(location.getAddress());
        // A new pickup may have other vehicle types, so the list is asked for again; on the panel
        // the options and fare are refreshed too.
        requestVehicles();
        refreshConfirmation();
    }

    public void setDestination(BookingLocation location) {
        book.setDestination(location);
        mTextViewDestination.setText(location != null ? location.getAddress() : null);
        // The clear button exists only while there is a destination to clear.
        mIMCLearDestination.setVisibility(location != null ? View.VISIBLE : View.GONE);
        refreshConfirmation();
    }

    // ==, vehicles and ETA

    private void requestVehicles() {
        try {
            JSONObject json = new JSONObject();
            // Action "re" sends the fleet and the pickup serialized by Gson; the reply comes back
            // as ListVehicleResponse.
            json.put("fleetId", store.getFleetId());
            json.put("pickup", new JSONObject(new Gson().toJson(book.getPickup())));
            sendRequest(new RequestEvent(json, "re"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onListVehicleResponse(ListVehicleResponse response) {
        // Only code 1 with a type list is usable; anything else sets the field to null, which
        // showVehicles turns into the no-service state.
        if (response.getCode() == 1 && response.getResult() != null && response.getResult().vehicleType != null) {
            vehicleDriverNear = response.getResult();
        } else {
            vehicleDriverNear = null;
        }
        showVehicles();
        // The first usable reply also needs the cross-zone flag that loadDefaultCard reads, so the
        // card is chosen here and not at start.
        if (vehicleDriverNear != null && !cardLoaded) {
            cardLoaded = true;
            loadDefaultCard();
        }
    }

    private void showVehicles() {
        // Hourly bookings list the hourly vehicle types and other bookings the regular ones, so
        // toggling hourly re-runs this method.
        List<VehicleNear> vehicleNears = vehicleDriverNear == null ? new ArrayList<>()
                : isHourly() ? vehicleDriverNear.getVehicleTypeHourly() : vehicleDriverNear.getVehicleType();
        // RequestView needs at least one vehicle type.
        if (vehicleNears.isEmpty()) {
            // Clearing the selection makes canBook refuse and requestFare return; clearing the map
            // removes the previous type's cars.
            selectedVehicle = null;
            tvNoSupArea.setVisibility(View.VISIBLE);
            mRequestView.setVisibility(View.INVISIBLE);
            mPinView.setText(null);
            map.clear();
            return;
        }
        tvNoSupArea.setVisibility(View.GONE);
        mRequestView.setVisibility(View.VISIBLE);
        mRequestView.setVehicleNears(vehicleNears, false);
    }

    public VehicleNear selectedVehicleNear() {
        if (vehicleDriverNear == null || selectedVehicle == null) {
            return null;
        }
        // Looks up the full type entry by the selected id in the last reply.
        return vehicleDriverNear.getVehicleNearByType(selectedVehicle);
    }

    @Override
    public void onVehicleChanged(String vehicleId, boolean online) {
        // The id is stored first because selectedVehicleNear, which the following steps use, reads
        // it.
        selectedVehicle = vehicleId;
        VehicleNear vehicleNear = selectedVehicleNear();
        mViewRideSharing.setVisibility(vehicleNear != null && vehicleNear.isRideSharing() ? View.VISIBLE : View.GONE);
        showDrivers(vehicleNear);
        if (isHourly()) {
            // Package rates depend on the vehicle type, so an hourly booking fetches them again
            // for the new type.
            requestPackageRates();
        }
        requestFare();
    }

    /**
     * Puts the nearby cars of the type on the map and asks how long the nearest needs to the
     * pickup. Each car in the reply's drivers is {userId, vehicleType, geo [lng, lat]}.
     */
    private void showDrivers(VehicleNear vehicleNear) {
        // Clears the previous type's cars before adding markers for the new one.
        map.clear();
        JsonElement drivers = vehicleDriverNear != null ? vehicleDriverNear.getDrivers() : null;
        StringBuilder origins = new StringBuilder();
        // Markers need a type, an array of drivers and a pickup; without any of them no origin is
        // collected and the no-car label is shown.
        if (vehicleNear != null && drivers != null && drivers.isJsonArray() && book.getPickup() != null) {
            String iconUrl = DeviceDB.getInstance(getActivity()).getImageUrl() + vehicleNear.getIcMap();
            for (JsonElement element : drivers.getAsJsonArray()) {
                JsonObject driver = element.getAsJsonObject();
                // The reply lists cars of all types; only those of the selected type are drawn and
                // measured.
                if (!selectedVehicle.equals(driver.get("vehicleType").getAsString())) {
                    continue;
                }
                // Geo is ordered [lng, lat], so index 1 is the latitude and index 0 the longitude.
                JsonArray geo = driver.getAsJsonArray("geo");
                QUpMarker marker = new QUpMarker.Builder<>()
                        .resId(R.drawable.ic_driver)
                        .lat(geo.get(1).getAsDouble())
                        .lon(geo.get(0).getAsDouble())
                        .build();
                Object mapMarker = map.addMarker(marker);
                // When the type has its own map icon, VehicleMarker swaps the default driver
                // drawable for it through Glide.
                if (mapMarker != null && !TextUtils.isEmpty(vehicleNear.getIcMap())) {
                    new VehicleMarker(driver.get("userId").getAsString(), mapMarker).setUrl(iconUrl, Glide.with(this));
                }
                // Origins form a "lat,lng|lat,lng" list; two cars give for example
                // "10.1,106.2|10.3,106.4".
                if (origins.length() > 0) {
                    origins.append('|');
                }
                origins.append(geo.get(1).getAsDouble()).append(',').append(geo.get(0).getAsDouble());
            }
        }
        if (origins.length() == 0) {
            mPinView.setText(R.string.no_car_available);
            return;
        }
        // One distance-matrix request measures every listed car against the pickup;
        // DriverEtaCallBack handles the reply.
        getMapProvider().distancematrix(origins.toString(), book.getPickup().getLatLngString(), new DriverEtaCallBack(this),
                bindUntilEvent(com.trello.rxlifecycle2.android.FragmentEvent.DESTROY));
    }

    // ==, booking now or later

    @OnClick(R.id.btnRequestCab)
    public void onRequestCabClick() {
        // First tap, from the picker: check the pickup and vehicle, set the time to now and open
        // the panel. Only a tap inside the panel sends the booking.
        if (!mRequestView.isConfirmationView()) {
            if (canBook()) {
                setPickupTime(null);
                showConfirmation();
            }
            return;
        }
        // fillBook sets isDestRequired from the chosen type, so it must run before this check.
        fillBook();
        if (book.isDestRequired() && book.getDestination() == null) {
            Messages.showMessage(getActivity(), R.string.destination_required);
            return;
        }
        Messages.showProgress(getActivity());
        // Action "rq"; the reply, RequestBookResponse or ErrorNetwork, closes the progress.
        sendRequest(new RequestEvent(bookJson(), "rq"));
    }

    @OnClick(R.id.btnPreBook)
    public void onPreBookClick() {
        if (canBook()) {
            // The panel opens only after a valid date and time were picked.
            pickReservationTime(true);
        }
    }

    @OnClick(R.id.tvTimePickup)
    public void onTimePickupClick() {
        // The second choice reuses the book-later button's text, which may be the stored custom
        // label.
        String[] items = {getString(R.string.now), btnPreBook.getText().toString()};
        new AlertDialog.Builder(getActivity()).setItems(items, (dialog, which) -> {
            if (which == 0) {
                setPickupTime(null);
            } else {
                // Called from inside the panel, so only the time changes and the panel stays open.
                pickReservationTime(false);
            }
        }).show();
    }

    private boolean canBook() {
        if (book.getPickup() == null) {
            Messages.showMessage(getActivity(), R.string.pickup_required);
            return false;
        }
        if (selectedVehicle == null) {
            Messages.showMessage(getActivity(), R.string.no_support_area);
            return false;
        }
        return true;
    }

    /**
     * Reservation days are limited to the maximum book ahead (days) of the vehicles' affiliation,
     * else of the fleet; 0 means no limit.
     */
    public long maximumBookAhead() {
        long days = vehicleDriverNear != null ? vehicleDriverNear.getMaximumBookAhead() : 0;
        // Example: an affiliation limit of 3 days gives 3 even when the fleet allows 30; an
        // affiliation value of 0 falls back to the fleet's limit.
        return days > 0 ? days : store.getMaximumBookAhead();
    }

    private void pickReservationTime(boolean openConfirmation) {
        Calendar now = Calendar.getInstance();
        // The time picker opens only after a date is chosen; DatePicker months start at 0, which
        // is what Calendar.set expects.
        DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), (datePicker, year, month, day) ->
                new TimePickerDialog(getActivity(), (timePicker, hour, minute) -> {
                    Calendar time = Calendar.getInstance();
                    // Seconds are set to 0, and the result still goes through setPickupTime, which
                    // rejects past times and times beyond the limit.
                    time.set(year, month, day, hour, minute, 0);
                    if (setPickupTime(time.getTime()) && openConfirmation) {
                        showConfirmation();
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), store.is24h()).show(),
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        // The earliest day offered is today; whether the chosen hour is in the future is checked
        // later.
        dateDialog.getDatePicker().setMinDate(now.getTimeInMillis() - 1000);
        if (maximumBookAhead() > 0) {
            // The limit in days is turned into milliseconds, so 7 days allow up to 604,800,000 ms
            // from now.
            dateDialog.getDatePicker().setMaxDate(now.getTimeInMillis() + maximumBookAhead() * 86400000L);
        }
        dateDialog.show();
    }

    /**
     * Null books now. A later time must lie in the future and within the maximum book ahead.
     */
    public boolean setPickupTime(Date time) {
        long now = System.currentTimeMillis();
        // Example with a 7-day limit: a time 8 days ahead or one minute ago is rejected; with a
        // limit of 0 only past times are rejected.
        if (time != null && (time.getTime() <= now || (maximumBookAhead() > 0 && time.getTime() > now + maximumBookAhead() * 86400000L))) {
            // Shows the limit in the message; a rejected time leaves pickupTime and the label
            // unchanged.
            Messages.showToast(getActivity(), getString(R.string.invalid_pickup_time, maximumBookAhead()), true);
            return false;
        }
        pickupTime = time;
        if (time == null) {
            mTextViewTimePickup.setText(R.string.now);
        } else {
            // Shows year-month-day and the time, in 24-hour form or in 12-hour form with AM/PM,
            // following the store's 24h setting.
            mTextViewTimePickup.setText(new SimpleDateFormat(store.is24h() ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd hh:mm aa", Locale.getDefault()).format(time));
        }
        // The fare depends on the pickup time; requestFare itself does nothing unless the panel is
        // open.
        requestFare();
        return true;
    }

    // ==, confirmation panel

    private void showConfirmation() {
        mRequestView.showConfirmationView(!store.isShowPromo());
        mHeaderConfirm.setVisibility(View.VISIBLE);
        btnPreBook.setVisibility(View.GONE);
        mButtonRequestCab.setText(R.string.request_cab);
        // The map is locked so the pickup cannot change while the booking is confirmed.
        map.setGestureEnable(false);
        bus.post(new ToolBarNavigationEvent(ToolBarNavigationEvent.UP));
        // Runs after the panel is shown, because refreshConfirmation acts only in the confirmation
        // view.
        refreshConfirmation();
    }

    /**
     * Back from the confirmation panel to the vehicle picker.
     */
    @Override
    public void backToHome() {
        // Posting DOWN at the end of this method comes back here through onToolBarNavigation; this
        // check ends that second pass because the panel is closed by then.
        if (mRequestView == null || !mRequestView.isConfirmationView()) {
            return;
        }
        mRequestView.showRequestView();
        mHeaderConfirm.setVisibility(View.GONE);
        btnPreBook.setVisibility(View.VISIBLE);
        // Restores the book-now label the same way onViewCreated does, with the built-in text as
        // fallback.
        String[] labels = store.getTextButtonBook();
        if (labels != null && labels.length > 0 && !TextUtils.isEmpty(labels[0])) {
            mButtonRequestCab.setText(labels[0]);
        } else {
            mButtonRequestCab.setText(R.string.book_now);
        }
        map.setGestureEnable(true);
        bus.post(new ToolBarNavigationEvent(ToolBarNavigationEvent.DOWN));
    }

    @Subscribe
    public void onToolBarNavigation(ToolBarNavigationEvent event) {
        if (event.getAction() == ToolBarNavigationEvent.DOWN) {
            backToHome();
        }
    }

    private void refreshConfirmation() {
        // Options, geolocations and fare matter only on the panel, so pickup or destination
        // changes made elsewhere skip them.
        if (mRequestView.isConfirmationView()) {
            updateOptions();
            requestGeolocations();
            requestFare();
        }
    }

    private void requestGeolocations() {
        // The destination is optional; the vehicle type is included so the server can answer for
        // that type.
        Map<String, Object> body = new HashMap<>();
        body.put("fleetId", store.getFleetId());
        body.put("pickup", book.getPickup());
        if (book.getDestination() != null) {
            body.put("destination", book.getDestination());
        }
        body.put("vehicleTypeRequest", selectedVehicle);
        QUpRestAdapter.createApi(getActivity(), QUpWebServiceApi.class).geolocations(body)
                .compose(Observables.apply(bindUntilEvent(com.trello.rxlifecycle2.android.FragmentEvent.DESTROY)))
                .subscribe(response -> {
                    // Only a 200 reply with a body is used, and only while the panel views still
                    // exist.
                    if (response.getReturnCode() == 200 && response.getResponse() != null && mHeaderConfirm != null) {
                        flatRate = response.getResponse();
                        // Package rates are taken from here only when the adapter is still empty,
                        // so they do not duplicate or replace the list from getPackageRate.
                        if (flatRate.getPackageRates() != null && packageRateAdapter.isEmpty()) {
                            packageRateAdapter.addAll(flatRate.getPackageRates());
                        }
                        updateOptions();
                    }
                }, error -> {
                    // On error the trip is treated as non-airport, so updateOptions hides the
                    // flight sections.
                    flatRate = null;
                    if (mHeaderConfirm != null) {
                        updateOptions();
                    }
                    error.printStackTrace();
                });
    }

    private FleetInfo.AdditionalService additionalService() {
        // Precedence: the vehicle reply's services, then the geolocations reply's, then the
        // services stored in the store.
        if (vehicleDriverNear != null && vehicleDriverNear.getAdditionalService() != null) {
            return vehicleDriverNear.getAdditionalService();
        }
        return flatRate != null && flatRate.getAdditionalService() != null ? flatRate.getAdditionalService() : store.getAdditionalService();
    }

    /**
     * Shows the options the fleet offers for this trip: flight info at an airport pickup or
     * destination, meet & greet, hourly packages and a round trip.
     */
    private void updateOptions() {
        FleetInfo.AdditionalService service = additionalService();
        boolean active = service != null && service.isActive();
        FlatRateResponse.FlightInfo flightInfo = flatRate != null ? flatRate.getFlightInfo() : null;
        pickupAirport = flightInfo != null && flightInfo.isFromAirport();
        destinationAirport = flightInfo != null && flightInfo.isToAirport();
        // Airport options appear only if the fleet's service is active and the trip starts or ends
        // at an airport; each flight section also needs its own flight-info switch.
        FleetInfo.FromAirport fromAirport = active && pickupAirport ? service.getFromAirport() : null;
        FleetInfo.ToAirport toAirport = active && destinationAirport ? service.getToAirport() : null;
        mContainFlight.setVisibility(fromAirport != null && fromAirport.isActive() && fromAirport.isFlightInfo() ? View.VISIBLE : View.GONE);
        mContainFlightToAirport.setVisibility(toAirport != null && toAirport.isActive() && toAirport.isFlightInfo() ? View.VISIBLE : View.GONE);

        FleetInfo.MeetDriver meetDriver = fromAirport != null && fromAirport.isActive() ? fromAirport.getMeetDriver() : null;
        if (meetDriver != null && meetDriver.isActive()) {
            String currency = currencyISO();
            // The spinner is rebuilt only when the section was hidden, so a refresh keeps the
            // user's choice. Position 0 is meet and greet, position 1 is on curb.
            if (containMeetGreet.getVisibility() != View.VISIBLE) {
                String[] items = {getString(R.string.meet_greet_fee, NumberUtils.roundNumber(currency, meetDriver.getMeetDrv(currency))),
                        getString(R.string.on_curb_fee, NumberUtils.roundNumber(currency, meetDriver.getOnCurb(currency)))};
                mSpinnerMeetGreet.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_spinner_on_cub, R.id.spinnerTextCab, items));
            }
            containMeetGreet.setVisibility(View.VISIBLE);
        } else {
            containMeetGreet.setVisibility(View.GONE);
        }
        mContainHourly.setVisibility(active && service.getHourly() != null && service.getHourly().isActive() ? View.VISIBLE : View.GONE);
        // A round trip needs a destination and cannot be combined with hourly.
        mContainRoundTrip.setVisibility(book.getDestination() != null && !isHourly() ? View.VISIBLE : View.GONE);
    }

    public boolean isHourly() {
        // Both the visible container and the checked box are required, so hiding the hourly option
        // turns hourly off in every reader.
        return mContainHourly.getVisibility() == View.VISIBLE && mCbHourly.isChecked();
    }

    private void onHourlyChanged(boolean checked) {
        mViewHourly.setVisibility(checked ? View.VISIBLE : View.GONE);
        if (checked) {
            // Hourly and round trip exclude each other; unchecking round trip also fires its
            // listener, which reprices.
            mCbRoundTrip.setChecked(false);
            requestPackageRates();
        }
        mContainRoundTrip.setVisibility(book.getDestination() != null && !checked ? View.VISIBLE : View.GONE);
        // Hourly uses its own vehicle type list, so the picker is rebuilt.
        showVehicles();
    }

    private void requestPackageRates() {
        try {
            JSONObject json = new JSONObject();
            json.put("fleetId", store.getFleetId());
            // Rates are fetched per fleet and vehicle type; onPackageRateResponse replaces the
            // adapter's items.
            json.put("vehicleType", selectedVehicle);
            sendRequest(new RequestEvent(json, "getPackageRate"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onPackageRateResponse(PackageRateResponse response) {
        // The previous type's packages are removed even when the reply has no items, and the fare
        // is then asked for again for the new selection.
        packageRateAdapter.clear();
        if (response.getItems() != null) {
            packageRateAdapter.addAll(response.getItems());
        }
        requestFare();
    }

    @OnClick(R.id.btnIntroPk)
    public void onPackageInfoClick() {
        // Fees come in the booking currency; duration and covered distance are rounded to one
        // decimal for the message.
        PackageRate packageRate = (PackageRate) mSpinnerHourly.getSelectedItem();
        if (packageRate != null) {
            String currency = currencyISO();
            PackageRate.FeeByCurrency fee = packageRate.feeByCurrencies(currency);
            Messages.showMessage(getActivity(), getString(R.string.package_info, packageRate.getName(),
                    NumberUtils.roundNumber(packageRate.getDuration(), 1), NumberUtils.roundNumber(packageRate.getCoveredDistance(), 1),
                    NumberUtils.roundNumber(currency, fee.getBasedFee()), NumberUtils.roundNumber(currency, fee.getExtraDuration()),
                    NumberUtils.roundNumber(currency, fee.getExtraDistance())));
        }
    }

    // ==, flight

    /**
     * Searches airlines as the user types in one of the airline fields.
     */
    public class AirlineWatcher implements TextWatcher {
        public final AutoCompleteTextView view;

        public AirlineWatcher(AutoCompleteTextView view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Searches only while the user is typing in this field, not while a dropdown choice is
            // being filled in, and only from two characters on.
            if (view.hasFocus() && !view.isPerformingCompletion() && s.length() > 1) {
                // Remembers the asking field for onAirlineResponse.
                airlineView = view;
                try {
                    JSONObject json = new JSONObject();
                    json.put("str", s.toString());
                    sendRequest(new RequestEvent(json, "searchAirlines"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Subscribe
    public void onAirlineResponse(AirlineResponse response) {
        // If the user has left the field, the result list is not shown.
        if (airlineView != null && airlineView.hasFocus()) {
            airlineView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, response.getItems()));
            airlineView.showDropDown();
        }
    }

    /**
     * Both apply buttons land here: the to-airport section is meant when it is the only one shown
     * or when one of its fields has the focus.
     */
    @OnClick({R.id.btnApplyAirline, R.id.btnApplyAirlineTo})
    public void onApplyAirlineClick() {
        // Example: both sections visible and the cursor in the to-airport flight field gives true;
        // only the from-airport section visible gives false.
        flightToAirport = mContainFlightToAirport.getVisibility() == View.VISIBLE
                && (mContainFlight.getVisibility() != View.VISIBLE || edtAirlineToAirport.hasFocus() || edtFlightToAirport.hasFocus());
        String airline = (flightToAirport ? edtAirlineToAirport : edtAirline).getText().toString().trim();
        String flight = (flightToAirport ? edtFlightToAirport : edtFlight).getText().toString().trim();
        if (TextUtils.isEmpty(airline) || TextUtils.isEmpty(flight)) {
            Messages.showToast(getActivity(), R.string.flight_required, false);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("airline", airline);
            json.put("flightNumber", flight);
            // Flight schedules are checked against the pickup time, or Book.BOOK_NOW for an
            // immediate booking; the reply arrives in onAirportInfo.
            json.put("pickUpTime", pickupTime == null ? Book.BOOK_NOW : DateUtils.formatDatePickUpTime(pickupTime));
            Messages.showProgress(getActivity());
            sendRequest(new RequestEvent(json, "airlineFlightSchedules"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onAirportInfo(AirportInfo airportInfo) {
        Messages.closeMessage();
        new FlightDialog(this, airportInfo.getInfoAirs()).show();
    }

    public void setAirportInfo(AirportInfo.InfoAir infoAir) {
        // The chosen flight's ident replaces the flight number in the section that asked, as
        // recorded in flightToAirport.
        book.setInfoAir(infoAir);
        (flightToAirport ? edtFlightToAirport : edtFlight).setText(infoAir.getIdent());
    }

    // ==, fare

    /**
     * The route distance and time (there and back for a round trip) go with the fare request.
     */
    public void requestFare() {
        // A fare needs the panel, a pickup and a vehicle type; otherwise the current label stays
        // as it is.
        if (mRequestView == null || !mRequestView.isConfirmationView() || book.getPickup() == null || selectedVehicle == null) {
            return;
        }
        mETAProgressView.setVisibility(View.VISIBLE);
        // The old fare and ETA are cleared so a stale price is not shown or opened while the new
        // one loads.
        mETAView.setText(null);
        book.setBookETA(null);
        BookingLocation destination = book.getDestination();
        // Without a destination, or when booking by the hour, there is no route: distance and time
        // are zeroed and the server prices the trip alone.
        if (destination == null || isHourly()) {
            book.setDistance(null);
            book.setDistanceValue(0);
            book.setEstimateValue(0);
            book.setTime(null);
            sendEta();
            return;
        }
        String pickup = book.getPickup().getLatLngString();
        String drop = destination.getLatLngString();
        MapProviderCallBack routeCallBack = new MapProviderCallBack() {
            @Override
            public void onResponse(MapProviderResponse response) {
                // If the destination changed while the route was loading, this result belongs to
                // the old trip and is dropped.
                if (mETAView == null || book.getDestination() != destination) {
                    return;
                }
                double distance;
                long duration;
                // A round trip answers with distance-matrix totals for both legs; a one-way trip
                // answers with a single direction.
                if (response instanceof DistanceMatrixResponse) {
                    distance = ((DistanceMatrixResponse) response).getTotalDistance();
                    duration = ((DistanceMatrixResponse) response).getTotalDuration();
                } else {
                    distance = ((DirectionResponse) response).getDistance();
                    duration = ((DirectionResponse) response).getDuration();
                }
                book.setDistanceValue(distance);
                // Distance is in metres, so 12345 m becomes 12.345 km, rounded to two places and
                // shown with " km".
                book.setDistance(NumberUtils.roundNumber(distance / 1000, 2) + " km");
                book.setEstimateValue(duration);
                book.setTime(DateUtils.getMin(duration, 0L, getActivity()));
                sendEta();
            }

            @Override
            public void onFailure(String message) {
                hideFareProgress();
                // ZERO_RESULTS means no route was found and gets its own message; any other
                // failure shows the provider's message as the error code.
                Messages.showToast(getActivity(), "ZERO_RESULTS".equals(message) ? getString(R.string.caculate_distance_error)
                        : getString(R.string.server_unavailable) + " Error Code: " + message, false);
            }

            @Override
            public void onAuthError() {
                hideFareProgress();
                Messages.showToast(getActivity(), getString(R.string.server_unavailable), false);
                ((QUpMainActivity) getActivity()).getMapToken();
                mapProvider = null;
            }

            @Override
            public void onNetworkError() {
                hideFareProgress();
                Messages.showToast(getActivity(), R.string.no_connection, false);
            }
        };
        // The round trip is measured as two legs: origins "P|D" and destinations "D|P", so each
        // leg is pickup to drop and drop to pickup.
        if (mCbRoundTrip.isChecked() && mContainRoundTrip.getVisibility() == View.VISIBLE) {
            getMapProvider().roundtrip(pickup + "|" + drop, drop + "|" + pickup, routeCallBack,
                    bindUntilEvent(com.trello.rxlifecycle2.android.FragmentEvent.DESTROY));
        } else {
            getMapProvider().direction(pickup, drop, false, routeCallBack,
                    bindUntilEvent(com.trello.rxlifecycle2.android.FragmentEvent.DESTROY));
        }
    }

    private void hideFareProgress() {
        if (mETAProgressView != null) {
            mETAProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * The fare request carries the booking as it would be sent, plus the route distance (m) and
     * duration (s).
     */
    private void sendEta() {
        // The fare is priced on the booking exactly as it would be sent, so the screen's choices
        // are copied into it first.
        fillBook();
        try {
            JSONObject json = bookJson();
            json.put("distance", book.distanceValue);
            json.put("duration", book.estimateValue);
            sendRequest(new RequestEvent(json, "eta"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onBookETAResponse(BookETAResponse response) {
        // The spinner is hidden for success and failure alike.
        hideFareProgress();
        BookETA eta = response.getETA();
        // This reply's return code is compared as the string "200".
        if ("200".equals(response.getReturnCode()) && eta != null) {
            book.setBookETA(eta);
            // The reply's currency is used when present, otherwise the fleet's currency, with USD
            // as the last fallback.
            mETAView.setText(NumberUtils.roundNumber(TextUtils.isEmpty(eta.getCurrencyISO()) ? currencyISO() : eta.getCurrencyISO(), eta.getEtaFare()));
        } else {
            mETAView.setText(R.string.fare_unavailable);
        }
    }

    @OnClick(R.id.tvETAFare)
    public void onETAFareClick() {
        BookETA eta = book.bookETA;
        if (eta == null) {
            return;
        }
        String currency = TextUtils.isEmpty(eta.getCurrencyISO()) ? currencyISO() : eta.getCurrencyISO();
        String[] labels = getResources().getStringArray(R.array.fare_details);
        // Values follow the order of the R.array.fare_details labels; the promo is negated so it
        // reads as a deduction.
        double[] values = {eta.basicFare, eta.airportFee, eta.meetDriverFee, eta.bookingFee, eta.rushHourFee, eta.tollFee,
                eta.otherFees, eta.techFee, eta.tax, eta.tip, -eta.promoAmount, eta.etaFare};
        StringBuilder details = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // Zero items are skipped and the total, the last entry, is always shown; basic 10, tax
            // 1 and total 11 give three lines.
            if (values[i] != 0 || i == values.length - 1) {
                details.append(labels[i]).append(": ").append(NumberUtils.roundNumber(currency, values[i])).append('\n');
            }
        }
        Messages.showMessage(getActivity(), details.toString().trim());
    }

    // ==, promo

    @OnClick(R.id.containPromo)
    public void onPromoCodeClick() {
        Messages.showProgress(getActivity());
        // Action "listPromos"; the reply opens the dialog in onListPromoResponse.
        sendRequest(new RequestEvent("listPromos"));
    }

    @Subscribe
    public void onListPromoResponse(ListPromoResponse response) {
        Messages.closeMessage();
        promoDialog = new PromoDialog(this, response, currencyISO());
        promoDialog.show();
        // A promo already on the booking is preselected in the dialog.
        if (!TextUtils.isEmpty(book.getPromo())) {
            promoDialog.setDefaults(book.getPromo());
        }
    }

    /**
     * "Add" in the promo dialog: a code typed here is checked, then listed in the dialog.
     */
    public void showAddPromo() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_promo, null, false);
        EditText edtCode = view.findViewById(R.id.edtPromo);
        view.findViewById(R.id.imvClearCode).setOnClickListener(v -> edtCode.setText(""));
        // Apply sends the trimmed code to checkPromoCode; a blank code does nothing there.
        Messages.showMessageConfirm(getActivity(), view, R.string.cancel, R.string.apply, () -> checkPromoCode(edtCode.getText().toString().trim()));
    }

    public void callSocketPromo(Promo promo) {
        // A promo picked from the list is checked with the server like a typed one.
        checkPromoCode(promo.getPromotionCode());
    }

    private void checkPromoCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            Messages.showProgress(getActivity());
            // Action "checkPromotionCode"; the reply comes to onPromoResponse.
            sendRequest(new RequestEvent(ServiceUtils.getJSONPromotionCode(code), "checkPromotionCode"));
        }
    }

    /**
     * A valid code joins the open promo dialog, or, with the dialog closed, applies to the booking.
     */
    @Subscribe
    public void onPromoResponse(PromoResponse response) {
        // The same response type can arrive for other actions; only this check's reply is handled
        // here.
        if (!"checkPromotionCode".equals(response.getAction())) {
            return;
        }
        Messages.closeMessage();
        // Return code 1 means the code is valid; anything else shows the server's message and
        // changes nothing.
        if (response.getReturnCode() != 1) {
            Messages.showToast(getActivity(), response.getMessageCode(), false);
            return;
        }
        Promo promo = new Gson().fromJson(response.getResponse(), Promo.class);
        if (promoDialog != null && promoDialog.isShowing()) {
            promoDialog.add(promo);
            promoDialog.setDefaults(promo.getPromotionCode());
        } else {
            // Applying a promo changes the price, so the fare is asked for again.
            book.setPromo(promo.getPromotionCode());
            book.setPromoValue(promo.getValue(currencyISO()));
            mTextViewPromo.setText(promo.getPromotionCode());
            requestFare();
        }
    }

    // ==, card

    private boolean isCrossZone() {
        return vehicleDriverNear != null && vehicleDriverNear.isCrossZone();
    }

    private void loadDefaultCard() {
        // Cards depend on the cross-zone flag of the vehicle reply: the default card is used
        // first, then the first card, then none, which means cash.
        CreditCard card = store.getCreditCardDefault(isCrossZone());
        if (card == null) {
            List<CreditCard> cards = store.getCreditCards(isCrossZone());
            card = cards != null && !cards.isEmpty() ? cards.get(0) : null;
        }
        setSelectedCard(card);
    }

    @OnClick(R.id.tvCreditCard)
    public void onCreditCardClick() {
        // The dialog gets the cross-zone flag so it offers matching cards; its choice returns
        // through setSelectedCard or onCardChanged.
        new AddNewCardDialog(this, isCrossZone(), null).show();
    }

    /**
     * No card means cash.
     */
    public void setSelectedCard(CreditCard card) {
        selectedCard = card;
        // A card with a mask shows the mask; any other choice shows a label for its type, with
        // cash as the fallback for null or unlisted types.
        if (card != null && !TextUtils.isEmpty(card.getCardMask())) {
            mRequestView.setSelectedCard(card.getCardMask());
            return;
        }
        int label = R.string.cash;
        if (card != null) {
            switch (card.getType()) {
                case CreditCard.DIRECT_BILLING:
                    label = R.string.direct_billing;
                    break;
                case CreditCard.FLEET_CARD:
                    label = R.string.fleet_card;
                    break;
                case CreditCard.PRE_PAID:
                    label = R.string.corp_pre_paid;
                    break;
                case CreditCard.AIR_PAY:
                    label = R.string.air_pay;
                    break;
            }
        }
        mRequestView.setSelectedCard(label);
    }

    public void callSocketSetDefaultCard(String cardId) {
        // An empty id sends nothing; otherwise the server is told which card is default.
        if (!TextUtils.isEmpty(cardId)) {
            try {
                JSONObject json = new JSONObject();
                json.put("cardId", cardId);
                RequestEvent requestEvent = new RequestEvent(json, "setCardDefault");
                requestEvent.setMode(RequestEvent.WITH_OUT_ERROR);
                sendRequest(requestEvent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A card added or made default from the card picker's "add new card" becomes the booking's.
     */
    @Subscribe
    public void onCardChanged(CreditCard card) {
        // Other card actions leave the booking's card unchanged.
        if (card.getAction() == CreditCard.ACTION_ADD || card.getAction() == CreditCard.ACTION_DEFAULT) {
            setSelectedCard(card);
        }
    }

    // ==, request

    private String currencyISO() {
        String currency = store.getCurrencyISO();
        // USD is used when the store has no currency.
        return TextUtils.isEmpty(currency) ? "USD" : currency;
    }

    /**
     * Copies the screen's choices into the booking.
     */
    public void fillBook() {
        book.setFleetId(store.getFleetId());
        book.setBookFrom("paxApp");
        book.setTip(store.getTip());
        // Null pickup time sends the booking as immediate.
        book.setPickUpTime(pickupTime == null ? null : DateUtils.formatDatePickUpTime(pickupTime));
        book.setNote(edtNote.getText().toString().trim());

        VehicleNear vehicleNear = selectedVehicleNear();
        JsonArray vehicleTypes = new JsonArray();
        // The type is sent twice: as a one-element JSON array string, for example ["abc"], and as
        // the plain id.
        vehicleTypes.add(selectedVehicle);
        book.setVehicleType(vehicleTypes.toString());
        book.setVehicleTypeRequest(selectedVehicle);
        book.setIsDestRequired(vehicleNear != null && vehicleNear.isDestRequired());
        book.setRideSharing(mViewRideSharing.getVisibility() == View.VISIBLE && mCbRideSharing.isChecked());
        // The pricing type and affiliate id are set only when the store's third-party dispatch
        // flag is on and a type entry is found.
        if (store.isDispatch3rd() && vehicleNear != null) {
            book.setPricingType(1);
            book.setTypeAffiliateId(vehicleNear.getTypeAffiliateId());
        }

        // Mode precedence: hourly, then round trip, then from airport, then to airport, then one
        // way; an airport pickup with round trip checked is sent as ROUND_TRIP.
        boolean roundTrip = mContainRoundTrip.getVisibility() == View.VISIBLE && mCbRoundTrip.isChecked();
        book.setMode(isHourly() ? Book.Mode.HOURLY : roundTrip ? Book.Mode.ROUND_TRIP
                : pickupAirport ? Book.Mode.FROM_AIRPORT : destinationAirport ? Book.Mode.TO_AIRPORT : Book.Mode.ONE_WAY);
        // Package fields are filled only for hourly bookings and cleared otherwise.
        PackageRate packageRate = isHourly() ? (PackageRate) mSpinnerHourly.getSelectedItem() : null;
        book.setPackageRateId(packageRate != null ? packageRate.get_id() : null);
        book.setPackageRateName(packageRate != null ? packageRate.getName() : null);
        book.setHourly(packageRate != null ? (int) packageRate.getDuration() : 0);

        // If both flight sections are visible the from-airport one wins; if none is, the flight
        // data and the chosen flight are cleared.
        if (mContainFlight.getVisibility() == View.VISIBLE) {
            book.setAirline(edtAirline.getText().toString().trim());
            book.setFlightNumber(edtFlight.getText().toString().trim());
        } else if (mContainFlightToAirport.getVisibility() == View.VISIBLE) {
            book.setAirline(edtAirlineToAirport.getText().toString().trim());
            book.setFlightNumber(edtFlightToAirport.getText().toString().trim());
        } else {
            book.setAirline("");
            book.setFlightNumber("");
            book.setInfoAir(null);
        }
        book.setType(containMeetGreet.getVisibility() == View.VISIBLE ? mSpinnerMeetGreet.getSelectedItemPosition() : -1);

        CreditCard card = selectedCard;
        int paymentType = Book.CASH;
        // Each card type maps to its payment type; a type not listed keeps CASH, and the card's
        // tokens and billing data are still copied.
        if (card != null) {
            switch (card.getType()) {
                case CreditCard.PERSONAL:
                    paymentType = Book.PERSONAL;
                    break;
                case CreditCard.CORPORATE:
                    paymentType = Book.CORPORATE;
                    break;
                case CreditCard.DIRECT_BILLING:
                    paymentType = Book.DIRECT_BILLING;
                    break;
                case CreditCard.FLEET_CARD:
                    paymentType = Book.FLEET_CARD;
                    break;
                case CreditCard.PRE_PAID:
                    paymentType = Book.PRE_PAID;
                    break;
                case CreditCard.AIR_PAY:
                    paymentType = Book.AIR_PAY;
                    break;
            }
            book.setLocalToken(card.getLocalToken());
            book.setCrossToken(card.getCrossToken());
            book.setGateway(card.getGateway());
            book.setCardMask(card.getCardMask());
            book.setClientId(card.getClientId());
            book.setChargeCode(card.getChargeCode());
        }
        book.setPaymentType(paymentType);
    }

    private JSONObject bookJson() {
        // Book is written by its own BookingTypeAdapter and turned into a JSONObject so callers
        // can add fields; if that fails, an empty object is returned.
        Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookingTypeAdapter()).create();
        try {
            return new JSONObject(gson.toJson(book));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * Success stores the trip's places among the recent ones and opens My bookings on the tab of
     * the booking; a refusal shows why.
     */
    @Subscribe
    public void onRequestBookResponse(RequestBookResponse response) {
        Messages.closeMessage();
        Book result = response.getBook();
        // A refusal keeps the panel and the booking so the user can change something and retry.
        if (!response.isCode()) {
            Messages.showMessage(getActivity(), requestError(result));
            return;
        }
        // Read before resetBooking, which sets pickupTime back to null.
        boolean reservation = pickupTime != null;
        // The sent booking's places are stored as recent locations, and the server's booking is
        // stored when it has an id.
        store.addRecentLocation(book);
        if (result != null && !TextUtils.isEmpty(result.getBookId())) {
            store.addBook(result);
        }
        Messages.showToast(getActivity(), reservation ? R.string.request_reservation_success : R.string.request_success, false);
        resetBooking();
        // Posted after the reset so the next screen opens on the tab for a reservation or an
        // immediate booking.
        bus.post(new FragmentEvent(3, reservation));
    }

    public String requestError(Book result) {
        // The first failing flag decides the message, so the order of these checks sets which
        // reason is shown when several apply.
        if (result == null) {
            return getString(R.string.error_connection);
        } else if (!result.isActive()) {
            return getString(R.string.account_inactive);
        } else if (!result.notBlackList()) {
            return getString(R.string.account_black_list);
        } else if (!result.isCredit()) {
            return getString(R.string.card_not_accepted);
        } else if (!result.isLimit()) {
            return getString(R.string.booking_limit);
        } else if (!result.isSameZone()) {
            return getString(R.string.not_same_zone);
        } else if (!result.isTimePickUp()) {
            // The allowed range comes from the reply's minimum and maximum book ahead.
            return getString(R.string.pickup_time_out_of_range, result.getMinimumBookAhead(), result.getMaximumBookAhead());
        } else if (!result.isPreAuthorized()) {
            return getString(R.string.pre_authorized_failed, NumberUtils.roundNumber(currencyISO(), result.getPreAuthorizedAmount()),
                    getString(ErrorCode.getErrorAddCard(result.getPreAuthorizedCode())));
        }
        return getString(R.string.request_failed);
    }

    /**
     * Back to a new booking from the same pickup.
     */
    public void resetBooking() {
        // Leaving the panel first means the setters below do not start option, geolocation or fare
        // requests.
        backToHome();
        BookingLocation pickup = book.getPickup();
        // A new Book drops the promo, flight and payment data; the pickup, vehicle type and card
        // choice are kept.
        book = new Book();
        book.setPickup(pickup);
        setDestination(null);
        setPickupTime(null);
        edtNote.setText(null);
        mTextViewPromo.setText(null);
        // Unchecking hourly fires onHourlyChanged, which hides the package views and rebuilds the
        // vehicle list.
        mCbHourly.setChecked(false);
        mCbRoundTrip.setChecked(false);
        edtFlight.setText(null);
        edtFlightToAirport.setText(null);
    }

    @Subscribe
    public void onResetRequest(ResetRequestEvent event) {
        // Other screens can ask for the same reset through the bus.
        resetBooking();
    }

    /**
     * Trips waiting for a rating are stored; the payment-completed screen asks for it.
     */
    @Subscribe
    public void onRateEvent(RateEvent event) {
        navigateTo(PaymentCompletedActivity.class);
    }

    @Subscribe
    public void onErrorNetwork(ErrorNetwork error) {
        // Any network error closes the progress dialog and the fare spinner, whichever request it
        // came from.
        Messages.closeMessage();
        hideFareProgress();
    }
}
