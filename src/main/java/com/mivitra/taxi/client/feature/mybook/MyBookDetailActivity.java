/*
 * Shows one booking's details and keeps the screen and map in step with it while the activity
 * lives. The booking is chosen by id from the intent or saved state and loaded from the local
 * store. showBook sets the title, picks one bind method by status, and asks for fleet info; once
 * the map has loaded, refreshMarkers places the pickup or destination marker and subscribes to
 * driver tracking. Requests go out through callSocket as RequestEvent objects, and their replies
 * arrive as @Subscribe handlers that update `book`, the local store and the views. Driver location
 * events move or create the driver marker and redraw the route, but only while lifecycleState is 2
 * (resumed).
 */
package com.mivitra.taxi.client.feature.mybook;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.internal.LinkedTreeMap;
import com.mivitra.mapprovider.MapProvider;
import com.mivitra.mapprovider.api.MapProviderCallBack;
import com.mivitra.mapprovider.database.LocationDB;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.mapprovider.map.QUpMarker;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.MapProviderResponse;
import com.mivitra.mapprovider.model.SearchDetailResponse;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.control.RoundedImageView;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.response.CancelAmountResponse;
import com.mivitra.taxi.client.core.model.response.DriverInfoResponse;
import com.mivitra.taxi.client.core.model.response.EditNoteResponse;
import com.mivitra.taxi.client.core.model.response.ErrorNetwork;
import com.mivitra.taxi.client.core.model.response.FleetInfoResponse;
import com.mivitra.taxi.client.core.model.response.NotMeResponse;
import com.mivitra.taxi.client.core.model.response.UpdateDestinationResponse;
import com.mivitra.taxi.client.core.model.vehicle.VehicleMarker;
import com.mivitra.taxi.client.core.network.QUpWebServiceApi;
import com.mivitra.taxi.client.core.service.event.SocketEvent;
import com.mivitra.taxi.client.core.util.AnimationUtils;
import com.mivitra.taxi.client.core.util.DateUtils;
import com.mivitra.taxi.client.core.util.DirectionUtils;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.core.util.Observables;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxi.client.feature.trip.event.CancelResponseEvent;
import com.mivitra.taxi.client.feature.trip.event.FinishEvent;
import com.mivitra.taxi.client.feature.trip.event.ResetRequestEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateBookEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateLocationEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateReceiptEvent;
import com.mivitra.taxi.library.app.LocationUtils;
import com.mivitra.taxi.library.network.QUpRestAdapter;
import com.mivitra.taxi.library.ui.PulsatorLayout;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Subscribe;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBookDetailActivity extends PsgActivity {

	/**
	 * The booking on screen. showBook and onDriverInFoResponse replace it, and most event handlers
	 * compare an incoming booking id against its id before acting.
	 */
	public Book book;
	/**
	 * Destination picked in onActivityResult and held until onUpdateDestinationResponse applies
	 * it. If it is still null when that reply arrives, a server-unavailable toast is shown
	 * instead.
	 */
	public BookingLocation newDestination;
	/**
	 * Found in initMap. Markers and polylines are added only after onMapLoaded has set mapLoaded.
	 */
	public QUpMap map;
	/**
	 * Created by the first accepted location event in onUpdateLocation. refreshMarkers removes it
	 * for drop-off and for the default (dispatching) statuses.
	 */
	public QUpMarker<Object> driverMarker;
	/**
	 * A single marker reused for either the pickup or the destination. Its icon and position
	 * follow the booking status in refreshMarkers.
	 */
	public QUpMarker<Object> locationMarker;
	/**
	 * Animation wrapper around driverMarker's map object. It is reset to null whenever a new
	 * driver marker is built, so animateVehicle wraps the new object.
	 */
	public VehicleMarker vehicleMarker;
	/**
	 * Booking status when the last route request was sent. The direction reply is dropped if the
	 * status has changed since then.
	 */
	public int routeStatus;
	/**
	 * Built lazily by getMapProvider. It is set back to null on an auth error so the next route
	 * request builds a fresh one.
	 */
	public MapProvider mapProvider;
	/**
	 * Route lines on the map. Entries may be Google or Tencent polyline objects, and
	 * clearPolylines removes each according to its type.
	 */
	public ArrayList<Object> polylines;
	public boolean mapLoaded;

	// hold data when Edit note
	public String pendingNote;

	// driver marker icon from fleet info
	public String iconOnMap;

	/**
	 * Values passed to RequestEvent.setMode. Cancel requests use modeOne and tracking
	 * subscriptions use modeTwo; requestFleetInfo passes the literal 2, the same value as modeTwo.
	 */
	public final int modeOne = 1;
	public final int modeTwo = 2;
	/**
	 * Request codes matched in onRequestPermissionsResult to resume the call or the map location
	 * setup.
	 */
	public final int callPermissionCode = 102;
	public final int locationPermissionCode = 1180;

	@BindView(R.id.btnCall)
	public Button mBtnCall;
	@BindView(R.id.btnMessage)
	public Button mBtnMessage;
	@BindView(R.id.btnCancelBook)
	public Button mBtnCancel;
	@BindView(R.id.btnLinkTrack)
	public Button btnLinkTrack;
	@BindView(R.id.containerButton)
	public LinearLayout mContentButton;
	@BindView(R.id.containerDriver)
	public LinearLayout mContentInfo;
	@BindView(R.id.llScroll)
	public LinearLayout mScrollView;
	@BindView(R.id.tvDestination)
	public TextView tvDestination;
	@BindView(R.id.tvEditToBook)
	public ImageButton tvEditToBook;
	@BindView(R.id.tvDiscount)
	public TextView tvDiscount;

	/**
	 * Previous driver position and the metres accumulated since the last route draw.
	 * onUpdateLocation redraws the route once the sum passes 30, then resets it to 0.
	 */
	public Location lastLocation = null;
	public double distanceTravelled = 0;
	/**
	 * Returns the booking currently shown, or null before onCreate has found one.
	 */
	public Book getBook() {
		return book;
	}
	/**
	 * Static, so it is shared by every instance of this screen. Set from the fleet info field ft
	 * and multiplied with the route duration to make the driver ETA; while it is negative
	 * (initially -1), drawRoute sets no ETA title.
	 */
	public static float durationRatio = -1;
	/**
	 * -1 before the first pause or resume, 1 after onPause, 2 after onResume. It is saved under
	 * "state" so a recreated screen still knows it was paused.
	 */
	public int lifecycleState = -1;

	@Override
	public int getLayoutResId() {
		return R.layout.my_book_detail_activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startServiceIfNeeded();

		String bookId;
		// Restores the booking id and lifecycle state written by onSaveInstanceState under the
		// keys "book" and "state".
		if (savedInstanceState != null) {
			Log.d(logTag, "savedInstanceState != null");

			bookId = savedInstanceState.getString("book");
			lifecycleState = savedInstanceState.getInt("state");

		} else {
			bookId = getIntent().getStringExtra("book");

			// Opening from a notification posts ResetRequestEvent carrying this booking id on the
			// bus.
			if (getIntent().getBooleanExtra("is_from_notification", false)) {
				bus.post(new ResetRequestEvent(bookId));
			}
		}

		Log.d(logTag, "bookId : " + bookId);

		Book book = SqlPersistentStore.getInstance(this).getBook(bookId);

		// An id that is absent from the store sends the user to the main screen. The notification
		// cancel on the other branch parses the id as an int, so a non-numeric id throws
		// NumberFormatException there.
		if (book == null) {
			openMainScreen();
			finish();

		} else {
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel("direct_tag", Integer.parseInt(bookId));
			// initMap only starts map setup. mapLoaded stays false until onMapLoaded, so showBook
			// below skips refreshMarkers and the markers are drawn from onMapLoaded instead.
			runOnUiThread(() -> {
				initMap();
			});
			showBook(book);
			// setupAds runs only for status 5 and 0.
			if(book.getStatus() == Book.CONFIRM_PRE || book.getStatus() == Book.PENDING){
				setupAds();
			}
			// The discount label appears only when the store's promo flag is set and the booking
			// carries a promo value.
			if(SqlPersistentStore.getInstance(this).isShowPromo() && book.getPromoValue() != null)
			{
				tvDiscount.setVisibility(View.VISIBLE);
				tvDiscount.setText(book.getPromoValue());
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_scroll, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Home and the back key both go through exitScreen; actionScroll slides the details panel.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				exitScreen();
				return true;

			case R.id.actionScroll:
				toggleScrollView();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Log.d(logTag, "onNewIntent");

		// Kept as this screen's intent, so a later driver-info reply is applied to this booking.
		setIntent(intent);
		// Reloads the booking for the new id. Markers and subscriptions left from the previous
		// booking are not reset here; showBook refreshes the markers only if the map is loaded.
		String bookId = intent.getStringExtra("book");

		Book book = SqlPersistentStore.getInstance(this).getBook(bookId);

		if (book == null) {
			openMainScreen();
			finish();
			return;
		}

		showBook(book);
	}

	@Override
	public void onBackPressed() {
		exitScreen();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only a resume that follows a pause (state 1) re-requests tracking. This matches onPause,
		// which unsubscribes. On the first resume, refreshMarkers subscribes instead. Tracking is
		// restored for statuses 1, 2 and 6, and only when a driver is assigned.
		if (lifecycleState == 1) {
			int status = book.getStatus();
			if ((status == 1 || status == 2 || status == 6) && !TextUtils.isEmpty(book.getDriverUserId())) {
				sendSubscription("getTrackingDrv", book.getDriverUserId());
				sendSubscription("subscribe", book.getDriverUserId());
			}
		}

		lifecycleState = 2;
	}

	@Override
	public void onPause() {
		super.onPause();

		lifecycleState = 1;

		if (book != null && !TextUtils.isEmpty(book.getDriverUserId()))
			sendSubscription("unSubscribe", book.getDriverUserId());
	}

	@OnClick(R.id.btnMessage)
	public void onMessageClick() {
		Intent i = new Intent(this, MessagesActivity.class);
		i.putExtra("book", book.getBookId());
		startActivityForResult(i, 1001);
	}

	@OnClick(R.id.btnCall)
	public void onCallClick() {

		try {
			// A missing phone shows a toast. Without CALL_PHONE permission, the method asks for
			// it; onRequestPermissionsResult calls this method again on grant, and that second
			// call places the call. Any exception is printed and swallowed.
			String phone = book.getDriverPhone();

			if (TextUtils.isEmpty(phone)) {
				Messages.showToast(this, R.string.none_phone, false);

				return;
			}

			int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE);

			if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.CALL_PHONE},
						callPermissionCode);
			}
			else {
				String uri = "tel: " + phone;
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse(uri));
				startActivity(callIntent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.btnCancelBook)
	public void onCancelClick() {
		JSONObject json = new JSONObject();

		try {
			json.put("bookId", book.getBookId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Messages.showProgress(this);

		callSocket(new RequestEvent(json, "getCancelAmount"));
	}

	@OnClick(R.id.btnLinkTrack)
	public void onLinkTrackClick() {
		// Fetches a tracking base URL for the fleet and appends the booking token to it. The link
		// is shared only when returnCode is 200; Gson maps JSON numbers in a LinkedTreeMap to
		// Double, hence the 200.0 comparison. A network failure shows a retry toast.
		String fleetId = DeviceDB.getInstance(this).getFleetId();
		QUpWebServiceApi apiService = QUpRestAdapter.createApi(this, QUpWebServiceApi.class);
		apiService.getLinkTrack(fleetId)
				.compose(Observables.apply(bindUntilEvent(ActivityEvent.DESTROY)))
				.subscribe(response -> {
					if(response instanceof LinkedTreeMap)
					{
						LinkedTreeMap<String,Object> result = (LinkedTreeMap<String, Object>) response;
						double code = (double) result.get("returnCode");
						String strUrl = result.get("response") + book.getToken();
						if(code == 200.0)
						{
							Intent share = new Intent();
							share.setAction(Intent.ACTION_SEND);
							share.putExtra(Intent.EXTRA_TEXT, strUrl);
							share.setType("text/plain");
							startActivity(Intent.createChooser(share, getString(R.string.share_to)));
						}
					}
				}, throwable -> Messages.showToast(this, getString(R.string.no_connection_try_again), true));
	}

	@OnClick(R.id.btnWrongPsg)
	public void onWrongPsgClick() {
		// Asks for confirmation first; only the confirming button runs requestNotMe.
		Messages.showMessageConfirm(this, R.string.confirm_wrong_psg,
				R.string.no_thank, R.string.yes_wrong_psg, this::requestNotMe);
	}

	@OnClick({R.id.tvEditToBook})
	public void onEditDestinationClick(){
		// Request code 2 is handled in onActivityResult, which sends the chosen place as the new
		// destination.
		Intent intent = new Intent(this, SearchLocationActivity.class);
		intent.putExtra("searchType", SearchLocationActivity.SearchType.to);
		startActivityForResult(intent, 2);
	}

	@OnClick(R.id.tvEditNote)
	public void onEditNoteClick(){
		// The note is capped at 100 characters. It is sent only when it is non-empty and differs
		// from the current note, so clearing the field changes nothing.
		EditText edtNote = new EditText(this);
		edtNote.setFilters(new InputFilter[] {new InputFilter.LengthFilter(100)});
		edtNote.setText(book.getNote());
		edtNote.setSelection(edtNote.length());
		Messages.showMessageConfirm(this, edtNote, () -> {
			String note = edtNote.getText().toString();
			if(!TextUtils.isEmpty(note) && !note.equals(book.getNote()))
				sendNoteEdit(note);
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results for request code 2 are handled, and only when the returned
		// search type is "to". The place is serialized with Gson, tagged with the map's in-China
		// flag and the booking and fleet ids, and sent as updateDestinationPsg. The store and the
		// screen are updated only when onUpdateDestinationResponse reports success.
		if(resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
				case 2: //To
					SearchLocationActivity.SearchType searchType = (SearchLocationActivity.SearchType) data.getSerializableExtra("searchType");
					if(searchType == SearchLocationActivity.SearchType.to) {
						SearchDetailResponse searchDetailResponse = (SearchDetailResponse) data.getSerializableExtra("searchResult");
						newDestination = searchDetailResponse.getSearchDetail();
						newDestination.setFrom(map.isInChina());
						try {
							JSONObject json = new JSONObject(new Gson().toJson(newDestination));
							json.put("bookId", book.getBookId());
							json.put("fleetId", book.getFleetId());
							callSocket(new RequestEvent(json, "updateDestinationPsg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default: break;
			}

		}
	}

	/**
	 * Sets up the map view. Once it loads, my-location and rotation are turned off, mapLoaded is
	 * set and the markers are drawn. A location permission request uses locationPermissionCode,
	 * and its grant is passed to map.locationAccept. The final argument is the store's map-switch
	 * flag.
	 */
	private void initMap() {
		map = ButterKnife.findById(this, R.id.map);
		map.initialize(getSupportFragmentManager(), new QUpMap.Listener() {
			@Override
			public void onMapLoaded() {
				map.setMyLocationEnabled(false);
				map.setRotateGesturesEnabled(false);
				map.setOnMarkerClickListener();
				mapLoaded = true;
				refreshMarkers();
			}

			@Override
			public void requestPermission() {
				LocationUtils.requestPermission(MyBookDetailActivity.this, locationPermissionCode, android.Manifest.permission.ACCESS_FINE_LOCATION, false);
			}

			@Override
			public void onEnableClick(boolean enabled) {
			}

			@Override
			public void onLocationChanged(Location location) {
			}

			@Override
			public void onRequest() {
			}

		}, SqlPersistentStore.getInstance(this).isSwitchMap());
	}

	/**
	 * Sets the pickup or destination marker and the driver subscription to match the booking
	 * status. Every geo array is read as [longitude, latitude], so index 1 is passed as latitude.
	 * The camera then moves to whichever point was chosen. Any exception, such as a missing
	 * pickup, is printed and leaves the map partly updated.
	 */
	private void refreshMarkers() {

		try {
			double[] geo = null;

			switch (book.getStatus()) {
				case Book.CONFIRM:
				case Book.ARRIVED:

					if (!TextUtils.isEmpty(book.getDriverUserId())) {
						sendSubscription("getTrackingDrv", book.getDriverUserId());
						sendSubscription("subscribe", book.getDriverUserId());
					}

					// While the driver is on the way or has arrived, the marker shows the pickup
					// point.
					geo = book.getPickup().getGeo();

					if (locationMarker != null) {
						locationMarker.setPosition(geo[1], geo[0]);

					} else {
						locationMarker = new QUpMarker.Builder<>()
								.resId(R.drawable.ic_psg)
								.lat(geo[1])
								.lon(geo[0])
								.build();
						Object marker = map.addMarker(locationMarker);
						locationMarker.setObject(marker);
					}
					break;

				case Book.IN_CAR:

					if (!TextUtils.isEmpty(book.getDriverUserId())) {
						sendSubscription("getTrackingDrv", book.getDriverUserId());
						sendSubscription("subscribe", book.getDriverUserId());
					}
					// In the car with a destination, the destination marker is rebuilt each time.
					// Without one, the route and marker are removed, the ETA title is cleared, and
					// geo stays null, so the camera does not move.
					if (book.getDestination() !=null && !TextUtils.isEmpty(book.getDestination().getAddress())) {
						geo = book.getDestination().getGeo();
						if (locationMarker != null) {
							locationMarker.remove();
						}
						locationMarker = new QUpMarker.Builder<>()
								.resId(R.drawable.ic_des)
								.lat(geo[1])
								.lon(geo[0])
								.build();
						Object marker = map.addMarker(locationMarker);
						locationMarker.setObject(marker);
					}else{
						clearPolylines();
						if(locationMarker!=null){
							locationMarker.remove();
							locationMarker = null;
						}
						if (driverMarker != null) {
							driverMarker.setTitle("");
						}
					}
					break;

				case Book.DROP_OFF:

					// Drop-off ends tracking and removes the route and the driver marker. The
					// remaining marker shows the destination if one exists, otherwise the pickup.
					if (!TextUtils.isEmpty(book.getDriverUserId())) {
						sendSubscription("unSubscribe", book.getDriverUserId());
					}

					clearPolylines();

					if (driverMarker != null) {
						driverMarker.remove();
						driverMarker = null;
					}

					int resId;

					if ((book.getDestination() != null) && !TextUtils.isEmpty(book.getDestination().getAddress())) {
						geo = book.getDestination().getGeo();
						resId = R.drawable.ic_des;

					} else {
						geo = book.getPickup().getGeo();
						resId = R.drawable.ic_psg;
					}

					if (locationMarker != null) {
						locationMarker.setPosition(geo[1], geo[0]);
						locationMarker.setIcon(resId);
					} else {
						locationMarker = new QUpMarker.Builder<>()
								.resId(resId)
								.lat(geo[1])
								.lon(geo[0])
								.build();
						Object marker = map.addMarker(locationMarker);
						locationMarker.setObject(marker);
					}
					break;
				default:
					// Any other status, such as dispatching, shows only the pickup and removes a
					// leftover driver marker.
					geo = book.getPickup().getGeo();

					if (locationMarker != null) {
						locationMarker.setPosition(geo[1], geo[0]);
					} else {
						locationMarker = new QUpMarker.Builder<>()
								.resId(R.drawable.ic_psg)
								.lat(geo[1])
								.lon(geo[0])
								.build();
						Object marker = map.addMarker(locationMarker);
						locationMarker.setObject(marker);
					}
					if (driverMarker != null) {
						driverMarker.remove();
						driverMarker = null;
					}
					break;
			}

			if (geo != null) {
				LatLng latLng = new LatLng(geo[1], geo[0]);

				moveCamera(latLng);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateCallButton() {
		// The call button is dimmed to 35% opacity and made unclickable unless the SIM reports
		// READY.
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		if (manager.getSimState() != TelephonyManager.SIM_STATE_READY) {
			mBtnCall.setClickable(false);
			mBtnCall.setAlpha(0.35f);

		} else {
			mBtnCall.setClickable(true);
			mBtnCall.setAlpha(1f);
		}
	}

	private void sendNoteEdit(String note){
		JSONObject json = new JSONObject();
		// The note is kept in pendingNote because the editNoteBooking reply carries only a code;
		// onEditNoteResponse applies it.
		pendingNote = note;
		try {
			json.put("note", note);
			json.put("bookId", book.getBookId());
			callSocket(new RequestEvent(json, "editNoteBooking"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends notMe for this booking with a progress dialog. The reply is handled in onNotMeResponse
	 * and a network error in onErrorNetwork.
	 */
	private void requestNotMe() {
		try {
			JSONObject json = new JSONObject();
			json.put("bookId", book.getBookId());

			Messages.showProgress(this);

			callSocket(new RequestEvent(json, "notMe"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * data is the masked phone array from fleet info. When it is empty or its first entry is
	 * blank, the listed statuses show the booking's own driver phone, and every other status falls
	 * through to hide the phone row. When a masked number exists, it is stored into book and the
	 * view is left unchanged; for CONFIRM_PRE the fleet phone is stored instead. Example: ["X"]
	 * with IN_CAR sets the driver phone to "X".
	 */
	private void updateDriverPhone(JsonArray data) {
		try {
			if(data.isJsonNull() || data.size() <= 0 || TextUtils.isEmpty(data.get(0).getAsString())) {
				switch (book.getStatus()) {
					case Book.CONFIRM:
					case Book.IN_CAR:
					case Book.DROP_OFF:
					case Book.CONFIRM_PRE:
					case Book.ARRIVED:
						runOnUiThread(() -> {
							((TextView) findById(R.id.tvPhone)).setText(book.getDriverPhone());
							findById(R.id.tvPhone).setVisibility(View.VISIBLE);
						});
						return;
				}
			} else {
				if (book.getStatus() == Book.CONFIRM_PRE) {
					book.setDriverPhone(SqlPersistentStore.getInstance(this).getFleetPhone());
				} else {
					book.setDriverPhone(data.get(0).getAsString());
				}
				return;
			}
			runOnUiThread(() -> findById(R.id.tvPhone).setVisibility(View.GONE));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void showBook(Book book) {
		this.book = book;
		String textForWaiting = SqlPersistentStore.getInstance(this).getTextWaitingStatus();
		// A status string id of 0 means the status has no string of its own. The title then uses
		// the store's waiting text, or status_pending if that text is empty.
		int strResId = book.getStatusString();
		if(strResId == 0) {
			if(!TextUtils.isEmpty(textForWaiting)) {
				setTitle(WordUtils.capitalize(textForWaiting));
			} else {
				strResId  = R.string.status_pending;
				setTitle(WordUtils.capitalize(getString(strResId)));
			}
		} else {
			setTitle(WordUtils.capitalize(getString(strResId)));
		}

		// Hidden first on every call; bindDispatchingState shows them again, so they stay visible
		// only while dispatching.
		findById(R.id.tvEditNote).setVisibility(View.GONE);
		ButterKnife.findById(this, R.id.rlDispatching).setVisibility(View.GONE);

		switch (book.getStatus()) {
			case Book.CONFIRM:
			case Book.ARRIVED:
				bindConfirmedState(book);
				break;
			case Book.CONFIRM_PRE:
				bindAssignedState(book);
				break;
			case Book.IN_CAR:
				bindInCarState(book);
				break;
			case Book.DROP_OFF:
				bindCompletedState(book);
				tvEditToBook.setVisibility(View.GONE);
				break;
			default:
				bindDispatchingState(book);
				break;
		}

		String type = book.getVehicleTypeRequest();
		// For pricing type 1 the vehicle type is stored as a JSON array string, and its first
		// element is used. For example, ["Sedan"] gives Sedan. If parsing fails, the raw string is
		// sent.
		if (book.getPricingType() == 1) {
			try {
				JSONArray arr = new JSONArray(book.getVehicleType());
				type = (String) arr.get(0);
			} catch (Exception e) {
				type = book.getVehicleType();
			}
		}
		// Fleet info is requested on every showBook, so each booking update refreshes the driver
		// icon, ETA ratio, phone and edit-destination rule.
		requestFleetInfo(book.getFleetId(), type, book.getPricingType());

		// Before the map has loaded, markers are drawn later by onMapLoaded.
		if (mapLoaded) {
			refreshMarkers();
		}
	}

	/**
	 * Fills the driver card. Avatar URLs are the device's image base URL plus the stored path.
	 * Each spinner is hidden whether the load succeeds or fails, and the listeners return false so
	 * Glide still handles the result itself.
	 */
	private void bindDriverInfo(Book book) {
		((TextView) findById(R.id.tvDriverNameCA)).setText(book.getDriverFirstName());
		((TextView) findById(R.id.tvNumLikeCA)).setText(book.getLiked());
		((TextView) findById(R.id.vehicleType)).setText(book.getPlateNumber());
		((TextView) findById(R.id.vehicleModel)).setText(book.getVehicleModelAndMake());

		if (!TextUtils.isEmpty(book.getDriverAvatar())) {
			String url = DeviceDB.getInstance(this).getImageUrl() + book.getDriverAvatar();

			Glide.with(this).asBitmap()
					.load(url).listener(new RequestListener<Bitmap>() {
				@Override
				public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
					findById(R.id.pbAvatarDriver).setVisibility(View.GONE);
					return false;
				}

				@Override
				public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
					findById(R.id.pbAvatarDriver).setVisibility(View.GONE);
					return false;
				}
			}).into((ImageView) findById(R.id.avatarDriver));

		} else {
			ButterKnife.findById(this, R.id.pbAvatarDriver).setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(book.getVehicleAvatar())) {
			String url = DeviceDB.getInstance(this).getImageUrl() + book.getVehicleAvatar();

			Glide.with(this).asBitmap()
					.load(url).listener(new RequestListener<Bitmap>() {
				@Override
				public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
					findById(R.id.progressVehicle).setVisibility(View.GONE);
					return false;
				}

				@Override
				public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
					findById(R.id.progressVehicle).setVisibility(View.GONE);
					return false;
				}
			}).into((ImageView) findById(R.id.imVehicle));
		} else {
			((RoundedImageView)findById(R.id.imVehicle)).setImageResource(R.drawable.image_default);
			findById(R.id.progressVehicle).setVisibility(View.GONE);
		}
	}

	/**
	 * Completed trips show driver info only; every action button is hidden.
	 */
	private void bindCompletedState(Book book) {
		mContentButton.setVisibility(View.GONE);
		mBtnCancel.setVisibility(View.GONE);
		btnLinkTrack.setVisibility(View.GONE);
		findById(R.id.btnWrongPsg).setVisibility(View.GONE);

		showDriverInfo();
		drawTextFields(book);
	}

	private void bindInCarState(Book book) {
		mContentButton.setVisibility(View.VISIBLE);

		// Index 0 controls the share-tracking button and index 1 the wrong-passenger button.
		boolean[] showTrackAndWrongPsg = SqlPersistentStore.getInstance(this).isShowTrackAndWrongPsg();

		if(showTrackAndWrongPsg[0])
			btnLinkTrack.setVisibility(View.VISIBLE);
		else
			btnLinkTrack.setVisibility(View.GONE);

		if(showTrackAndWrongPsg[1])
			findById(R.id.btnWrongPsg).setVisibility(View.VISIBLE);
		else
			findById(R.id.btnWrongPsg).setVisibility(View.GONE);

		// In the car, call, cancel and message are always hidden, whatever the store flags say.
		mBtnCall.setVisibility(View.GONE);
		mBtnCancel.setVisibility(View.GONE);
		mBtnMessage.setVisibility(View.GONE);

		showDriverInfo();
		drawTextFields(book);
	}

	/**
	 * Assigned but not yet confirmed: call and cancel are shown, message, tracking and
	 * wrong-passenger are hidden, and the call button still depends on the SIM state.
	 */
	private void bindAssignedState(Book book) {
		mContentButton.setVisibility(View.VISIBLE);
		mBtnCall.setVisibility(View.VISIBLE);
		mBtnCancel.setVisibility(View.VISIBLE);
		mBtnMessage.setVisibility(View.GONE);
		btnLinkTrack.setVisibility(View.GONE);
		findById(R.id.btnWrongPsg).setVisibility(View.GONE);

		updateCallButton();

		showDriverInfo();
		drawTextFields(book);
	}

	/**
	 * Driver on the way or arrived: message, call and cancel are shown, and the tracking link
	 * follows the store flag.
	 */
	private void bindConfirmedState(Book book) {
		mContentButton.setVisibility(View.VISIBLE);
		mBtnMessage.setVisibility(View.VISIBLE);
		mBtnCall.setVisibility(View.VISIBLE);
		mBtnCancel.setVisibility(View.VISIBLE);
		findById(R.id.btnWrongPsg).setVisibility(View.GONE);

		if(SqlPersistentStore.getInstance(this).isShowButtonTrack())
			btnLinkTrack.setVisibility(View.VISIBLE);
		else
			btnLinkTrack.setVisibility(View.GONE);

		showDriverInfo();
		updateCallButton();
		drawTextFields(book);
	}

	/**
	 * While dispatching, only cancel and the note editor are offered and the driver card is
	 * hidden.
	 */
	private void bindDispatchingState(Book book) {
		mContentButton.setVisibility(View.GONE);
		mBtnCancel.setVisibility(View.VISIBLE);
		findById(R.id.tvEditNote).setVisibility(View.VISIBLE);

		hideDriverInfo();
		drawTextFields(book);

		// The pulsing search animation runs only while dispatch has not been stopped.
		if(!book.isStoppedDispatch()) {
			ButterKnife.findById(this, R.id.rlDispatching).setVisibility(View.VISIBLE);
			((PulsatorLayout) ButterKnife.findById(this, R.id.imvDispatching)).start();
		}
	}

	/**
	 * Writes the address, time, note and flight fields shared by every status. The destination
	 * text is set only when a destination address exists, so otherwise the previous text stays.
	 */
	private void drawTextFields(Book book) {
		((TextView) findById(R.id.tvPickupLocation)).setText(book.getPickup().getAddress());

		if ((book.getDestination() != null) && !TextUtils.isEmpty(book.getDestination().getAddress())) {
			((TextView) findById(R.id.tvDestination)).setText(book.getDestination().getAddress());
		}

		String bookTime = DateUtils.formatDate(book.getPickUpTime(), book.getPickup().getTimezone(), this);
		((TextView) findById(R.id.bookTime)).setText(bookTime);
		((TextView) findById(R.id.tvNote)).setText(book.getNote());

		// The flight row shows "airline - number", just one of them, or is hidden along with its
		// divider when both are empty.
		if (!TextUtils.isEmpty(book.getAirline())) {
			if (!TextUtils.isEmpty(book.getFlightNumber())) {
				((TextView) findById(R.id.tvFlight2)).setText(String.format("%s - %s", book.getAirline(), book.getFlightNumber()));
			} else {
				((TextView) findById(R.id.tvFlight2)).setText(book.getAirline());
			}
		} else if (!TextUtils.isEmpty(book.getFlightNumber())) {
			((TextView) findById(R.id.tvFlight2)).setText(book.getFlightNumber());
		} else {
			findById(R.id.tvFlight2).setVisibility(View.GONE);
			findById(R.id.viewF2).setVisibility(View.GONE);
		}

		// A plate number means the driver details are already stored. Otherwise drvInfo is
		// requested for the assigned driver, and onDriverInFoResponse binds the reply.
		if (!TextUtils.isEmpty(book.getPlateNumber())) {
			bindDriverInfo(book);
		} else {
			if (!TextUtils.isEmpty(book.getDriverUserId())) {
				try {
					JSONObject json = new JSONObject();
					json.put("userId", book.getDriverUserId());
					//get driver Info
					callSocket(new RequestEvent(json, "drvInfo"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void exitScreen() {
		// No calling activity means the screen was not started for a result, so the main screen is
		// brought forward with clear-top. Otherwise the main screen is opened only when the
		// intent's "from" flag is true. The screen finishes in both cases.
		if (getCallingActivity() == null) {
			startActivityClearTop(QUpMainActivity.class);

		} else if ((getIntent() != null) && getIntent().getBooleanExtra("from", false)) {
			openMainScreen();
		}

		finish();
	}

	private void goToMainAndFinish() {
		// Returns to the main activity, clearing activities above it, with fragment event 2, then
		// closes this screen. Used after a cancel succeeds.
		FragmentEvent event = new FragmentEvent(2);

		Intent i = new Intent(this, QUpMainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("event", event);

		startActivity(i);

		finish();
	}

	private void openMainScreen() {
		// Opens the main activity with fragment event 3 but does not finish; each caller calls
		// finish itself.
		FragmentEvent event = new FragmentEvent(3, false);

		Intent i = new Intent(this, QUpMainActivity.class);
		i.putExtra("event", event);

		startActivity(i);
	}

	private void toggleScrollView() {
		// Slides the details panel up when hidden and down when shown.
		if (!mScrollView.isShown())
			AnimationUtils.slideUp(this, mScrollView, mScrollView);
		else
			AnimationUtils.slideDown(this, mScrollView, mScrollView);
	}

	private void hideDriverInfo() {
		mContentInfo.setVisibility(View.GONE);
	}

	private void showDriverInfo() {
		mContentInfo.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends a tracking request for the driver in modeTwo. The event name selects getTrackingDrv,
	 * subscribe or unSubscribe.
	 */
	private void sendSubscription(String event, String driverId) {
		JSONObject json = ServiceUtils.getSubscribe(driverId);
		RequestEvent event1 = new RequestEvent(json, event);
		event1.setMode(modeTwo);
		callSocket(event1);
	}

	/**
	 * Asks for the fleet's map icon and rules for this vehicle and pricing type; the reply arrives
	 * in onGetFleetInfoResponse. The method is synchronized on the activity.
	 */
	private synchronized void requestFleetInfo(String fleetId, String type, int pricingType) {
		JSONObject json = ServiceUtils.getJSONGetIconOnMap(fleetId, type, pricingType);
		RequestEvent item = new RequestEvent(json, "getFleetInfo");
		item.setMode(2);
		callSocket(item);
	}

	/**
	 * Second step of cancel, run after the user confirms the amount. The reply arrives in
	 * onCancelResponse.
	 */
	private void requestCancel() {
		Messages.showProgress(this);

		JSONObject json = ServiceUtils.getJSONCancelJob(book.getFleetId(), book.getBookId());

		RequestEvent item = new RequestEvent(json, "cancel");
		item.setMode(modeOne);
		callSocket(item);
	}

	/**
	 * Does nothing until initMap has set map.
	 */
	private void moveCamera(LatLng position) {
		if (map != null)
			map.newLatLngZoom(position, false);
	}

	@Subscribe
	public void onReconnected(SocketEvent event) {
		// Only "reconnect" is handled. It re-subscribes to the driver so location events resume
		// after the socket drops.
		switch (event.status) {
			case "reconnect":
				if (!TextUtils.isEmpty(book.getDriverUserId())) {
					sendSubscription("subscribe", book.getDriverUserId());
				}
				break;
		}
	}

	@Subscribe
	public void onUpdateBook(UpdateBookEvent event) {
		// Ignores updates for other bookings, updates that arrive before a booking is shown, and
		// updates whose updateStatus is -1.
		Book book = event.getBook();

		if (book != null) {
			if (this.book == null)
				return;

			if (book.getBookId().equals(this.book.getBookId())) {
				if (book.getUpdateStatus() != -1) {

					showBook(book);
				}
			}
		}
	}

	@Subscribe
	public void onUpdateReceipt(UpdateReceiptEvent event) {
		Log.e(logTag, "onUpdateReceipt :" + event.getReceipt().getBookId());

		// When this booking's receipt arrives, the message is shown, and dismissing it opens the
		// receipt and closes this screen.
		if (event.getReceipt().getBookId().equals(book.getBookId())) {
			Messages.showMessage(this, event.getMessage(), () -> {
				Intent intent = new Intent(MyBookDetailActivity.this, ReceiptDetailActivity.class);
				intent.putExtra("receipt", event.getReceipt());

				startActivity(intent);
				finish();
			});
		}
	}

	@Subscribe
	public void onUpdateLocation(UpdateLocationEvent event) {

		// Location events are dropped until the map is loaded, when their user id names a driver
		// other than this booking's, and while the screen is not resumed. A null user id is
		// treated as this booking's driver.
		if(!mapLoaded) return;

		if ((event.getUserId() != null) && !event.getUserId().equals(book.getDriverUserId())) {
			return;
		}

		if (lifecycleState != 2) return;

		if (driverMarker != null) {
			// The camera follows the driver only when the map centre is already within 0.002
			// degrees of the new position in both latitude and longitude, so a user who has panned
			// away is not pulled back.
			LatLng center = map.target();
			if (center != null && Math.abs(center.latitude - event.getLat()) < 0.002
					&& Math.abs(center.longitude - event.getLon()) < 0.002) {
				map.newLatLngZoom(new LatLng(event.getLat(), event.getLon()), true);
			}

			animateVehicle(new LatLng(event.getLat(), event.getLon()));
			// The stored coordinates are updated after the animation starts;
			// onUpdateDestinationResponse reads them as the route origin.
			driverMarker.lat = event.getLat();
			driverMarker.lon = event.getLon();

		} else {
			// The first accepted event builds the driver marker with a centred anchor.
			// vehicleMarker is cleared so the next animation wraps this new object. The fleet icon
			// is applied if it is already known, and the camera jumps to the driver.
			driverMarker = new QUpMarker.Builder<>()
					.resId(R.drawable.ic_driver)
					.lat(event.getLat())
					.lon(event.getLon())
					.u(0.5f)
					.v(0.5f).build();
			Object marker = map.addMarker(driverMarker);
			driverMarker.setObject(marker);
			vehicleMarker = null;
			loadIconOnMap(iconOnMap);
			moveCamera(new LatLng(event.getLat(), event.getLon()));
		}

		// draw route when 30m
		Location myLocation = new Location("");
		// Distance is summed between successive events. For example, three updates 12 m apart give
		// 12, then 24, then 36 m; the third passes 30, so the route is redrawn and the sum resets.
		// The first event, or one marked focus-direction, always draws.
		myLocation.setLatitude(event.getLat());
		myLocation.setLongitude(event.getLon());
		if(lastLocation != null){
			distanceTravelled = distanceTravelled + myLocation.distanceTo(lastLocation);
		}
		if (lastLocation == null || (distanceTravelled > 30) || event.isFocusDirection()) {
			try {
				distanceTravelled = 0;
				// Other statuses, and IN_CAR without a destination, leave both ends null, so
				// drawRoute does nothing.
				String origin = null;
				String destination = null;
				if (book.getStatus() == Book.CONFIRM
						|| book.getStatus() == Book.ARRIVED) {
					origin = event.getLat() + "," + event.getLon();
					destination = book.getPickup().getLatLngString();
				} else if (book.getStatus() == Book.IN_CAR) {
					if (book.getDestination() != null) {
						origin = event.getLat() + "," + event.getLon();
						destination = book.getDestination().getLatLngString();
					}
				}
				drawRoute(origin, destination, true);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		lastLocation = myLocation;
	}

	@Subscribe
	public void onErrorNetwork(ErrorNetwork errorNetwork) {
		// A request that got no reply (cancel, wrong passenger, cancel amount) closes its progress.
		Messages.closeMessage();
	}

	@Subscribe
	public void onGetCancelAmount(CancelAmountResponse response) {
		// A charged cancel names the fee, rounded for its currency, in the confirmation.
		// Confirming calls requestCancel.
		String msg = getString(R.string.confirm_cancel_book);

		if (response.isCharge()) {
			double value = response.getValue();
			msg = getString(R.string.confirm_cancel_book_charge, NumberUtils.roundNumber(response.getCurrencyISO(), value));
		}

		Messages.showMessageConfirm(this, msg, this::requestCancel);
	}

	@Subscribe
	public void onDriverInFoResponse(DriverInfoResponse response) {
		// The booking is read again from the store by the intent's id. The reply's driver fields
		// are copied onto it, saved, and made the current booking.
		String bookId = getIntent().getStringExtra("book");

		Book book = SqlPersistentStore.getInstance(this).getBook(bookId);
		book.setPlateNumber(response.getPlateNumber());
		book.setLiked(response.getLiked());
		book.setDriverFirstName(response.getFirstName());
		book.setDriverLastName(response.getLastName());
		book.setDriverAvatar(response.getAvatar());
		book.setDriverPhone(response.getPhone());
		book.setVhcId(response.getVhcId());

		SqlPersistentStore.getInstance(this).updateBook(book);

		this.book = book;

		bindDriverInfo(book);
	}

	@Subscribe
	public void onCancelResponse(CancelResponseEvent event) {
		// Code 1 for this booking leaves the screen, showing the charged total first when charge
		// is true; the total arrives as a string and is parsed to a double. Code 1 for another
		// booking is ignored, and any other code shows a failure message.
		Messages.closeMessage();

		JSONObject response = (JSONObject) event.getObject();

		try {
			int code = response.getInt("code");

			if (code == 1) {
				String bookId = response.getString("bookId");

				if (book.getBookId().equals(bookId)) {
					boolean charge = response.getBoolean("charge");

					if (charge) {
						double total = Double.parseDouble(response.getString("total"));
						String currencyISO = response.getString("currencyISO");
						Messages.showMessage(this, getString(R.string.inform_cancel_charged, NumberUtils.roundNumber(currencyISO, total)),
								this::goToMainAndFinish);

					} else {

						goToMainAndFinish();
					}
				}

			} else {

				Messages.showMessage(this, R.string.cancel_failed);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Subscribe
	public void onNotMeResponse(NotMeResponse response) {
		// After the user acknowledges, the route is cleared and the booking is reloaded. If it is
		// gone from the store, the user is sent to the main screen; otherwise it is shown again.
		Messages.showMessage(this, R.string.request_success, () -> {

			clearPolylines();

			Book book = SqlPersistentStore.getInstance(MyBookDetailActivity.this).getBook(response.getBookId());

			if (book == null) {
				openMainScreen();
				finish();

			} else {
				showBook(book);
			}
		});
	}

	@Subscribe
	public void onEditNoteResponse(EditNoteResponse event) {
		// Only code "1" applies pendingNote to the booking, the store and the note view. Any other
		// code leaves the old note in place.
		if("1".equals(event.getCode())) {
			book.setNote(pendingNote);
			SqlPersistentStore.getInstance(this).updateNote(book.getBookId(), pendingNote);
			((TextView) findById(R.id.tvNote)).setText(pendingNote);
		}
	}

	@Subscribe
	public void onFinishBookDetailActivity(FinishEvent finishEvent) {
		Log.e(logTag, "onFinishBookDetailActivity :" + finishEvent.getBookId());

		// Closes the screen only when the event names this booking.
		if (finishEvent.getBookId().equals(book.getBookId())) {
			finish();
		}
	}

	@Subscribe
	public void onUpdateDestinationResponse(UpdateDestinationResponse event) {
		if(newDestination == null) {
			Messages.showToast(this, R.string.server_unavailable, true);
			return;
		}
		// On success, the text, booking and store all take the new destination. While in the car
		// the destination marker is moved and the route is redrawn from the driver marker; with no
		// driver marker the origin is null, so only the marker moves.
		if("1".equals(event.getCode())) {
			tvDestination.setText(newDestination.getAddress());
			book.setDestination(newDestination);
			SqlPersistentStore.getInstance(this).updateDestination(book.getBookId(), newDestination);
			if(book.getStatus() == Book.IN_CAR) {
				String origin = driverMarker != null ? driverMarker.getLat() + "," + driverMarker.getLon() : null;
				String destination = book.getDestination().getLatLngString();
				double[] geo = book.getDestination().getGeo();
				if (locationMarker != null) {
					locationMarker.setPosition(geo[1], geo[0]);
				} else {
					locationMarker = new QUpMarker.Builder<>().lat(geo[1])
							.resId(R.drawable.ic_des)
							.lon(geo[0]).build();
					Object marker = map.addMarker(locationMarker);
					locationMarker.setObject(marker);
				}
				drawRoute(origin, destination, true);
			}
		}
	}

	@Subscribe
	public void onGetFleetInfoResponse(FleetInfoResponse event){
		// ft becomes the ETA multiplier for drawRoute. The icon is applied now if the driver
		// marker exists, and again when the marker is created. Editing the destination is allowed
		// when the fleet permits it and the trip is not dropped off.
		durationRatio = event.getFt();
		iconOnMap = event.getIconOnMap();
		//load map Icon
		loadIconOnMap(iconOnMap);
		updateDriverPhone(event.getMaskedPhoneNumber().getAsJsonArray());
		findById(R.id.tvEditToBook).setVisibility(book.getStatus() != Book.DROP_OFF && event.isEditDestination() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys are read back in onCreate when the activity is recreated.
		outState.putString("book", book.getBookId());
		outState.putInt("state", lifecycleState);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Requests directions only when both ends are known. The route is drawn only if the booking
	 * status is unchanged when the reply arrives, which keeps a late reply from drawing a stale
	 * route.
	 */
	private void drawRoute(String origin, String destination, boolean focusDirection) {
		if (origin != null && destination != null) {

			routeStatus = book.getStatus();

			getMapProvider().direction(origin, destination, false, new MapProviderCallBack() {
				@Override
				public void onResponse(MapProviderResponse response) {

					try {
						if(routeStatus == book.getStatus()) {
							DirectionResponse directionResponse = (DirectionResponse) response;
							long durationVlr = directionResponse.getDuration();
							Log.e("TAG", "directions22 " + directionResponse.getDistance() + " - " + durationVlr);
							clearPolylines();
							List<LatLng> decodePath = new ArrayList<>();
							decodePath.addAll(DirectionUtils.decodePolyLineDirection(directionResponse.getOverview_polyline()));
							// The ETA title is the route duration times durationRatio; for
							// example, a duration of 600 with a ratio of 1.5 passes 900 to getMin.
							// It is set only while the driver is on the way, arrived, or in the
							// car.
							if(durationRatio >= 0) {
								if (book.getStatus() == Book.CONFIRM
										|| book.getStatus() == Book.ARRIVED) {
									Log.d(logTag, "onPostExecute CONFIRM");
									driverMarker.setTitle(DateUtils.getMin((long) (durationVlr * durationRatio), 0L, MyBookDetailActivity.this));
									driverMarker.showInfoWindow();
								} else if (book.getStatus() == Book.IN_CAR) {
									Log.d(logTag, "onPostExecute IN_CAR");
									driverMarker.setTitle(DateUtils.getMin((long) (durationVlr * durationRatio), 0L, MyBookDetailActivity.this));
									driverMarker.showInfoWindow();
								}
							}
							// The list is created on first use; otherwise earlier lines are
							// removed from the map before the new line is added.
							if (polylines == null) {
								polylines = new ArrayList<>();
							} else {
								clearPolylines();
							}
							PolylineOptions lineOptions = new PolylineOptions().addAll(decodePath);
							Object polyline = map.addPolyline(lineOptions);
							if (polyline != null) {
								polylines.add(polyline);
							}
							LatLng ne = directionResponse.getBounds().northeast;
							LatLng sw = directionResponse.getBounds().southwest;
							// When focus is asked for, the camera fits the route bounds.
							// Zero-width or zero-height bounds are skipped, and an
							// IllegalStateException from the bounds call is ignored.
							if (focusDirection) {
								// skip zero-size bounds
								if (ne.latitude != sw.latitude && ne.longitude != sw.longitude) {
									try {
										map.newLatLngBounds(directionResponse.getBounds());
									}
									catch (IllegalStateException ex)
									{
									}

								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String message) {
					// ZERO_RESULTS means no route exists and gets its own message; other failures
					// show the provider's code.
					if (message.equals("ZERO_RESULTS")) {
						Messages.showToast(MyBookDetailActivity.this, R.string.caculate_distance_error, false);
					} else {
						Messages.showToast(MyBookDetailActivity.this, getString(R.string.server_unavailable) + " Error Code: " + message, false);
					}
				}

				@Override
				public void onAuthError() {
					// On an auth error a new map token is requested and the provider is dropped,
					// so the next route call rebuilds it with the token then stored.
					Messages.showToast(MyBookDetailActivity.this, getString(R.string.server_unavailable), false);
					getMapToken();
					mapProvider = null;
				}

				@Override
				public void onNetworkError() {
					Messages.showToast(MyBookDetailActivity.this, R.string.error_connection, false);
				}
			}, bindUntilEvent(ActivityEvent.DESTROY));
		}
	}

	/**
	 * Built once from the stored region, server location, fleet id and map token, then reused
	 * until an auth error clears it.
	 */
	private MapProvider getMapProvider() {
		if (mapProvider == null) {
			mapProvider = new MapProvider(
					LocationDB.getInstance(this).isInChina()
					, DeviceDB.getInstance(this).getServerLocation()
					, DeviceDB.getInstance(this).getFleetId()
					, DeviceDB.getInstance(this).getTokenMap()
					, "android_v3_taxigroup"
					, null);
		}
		return mapProvider;
	}

	/**
	 * Called only when driverMarker exists. It animates the marker's map object toward the target
	 * position.
	 */
	private void animateVehicle(LatLng target) {
		// The wrapper around the driver marker's map object is created on first use and kept until
		// a new driver marker is added.
		if (vehicleMarker == null) {
			vehicleMarker = new VehicleMarker(driverMarker.getObject());
		}

		vehicleMarker.animate(target);
	}

	/**
	 * Removes each stored line from the map according to its type. Entries stay in the list.
	 */
	private void clearPolylines() {
		if (polylines != null) {
			for (Object polyline : polylines) {
				if (polyline instanceof Polyline) {
					((Polyline) polyline).remove();

				} else if (polyline instanceof com.tencent.mapsdk.raster.model.Polyline) {
					((com.tencent.mapsdk.raster.model.Polyline) polyline).remove();
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String permissions[], @NonNull int[] grantResults) {
		// Only the first grant result is checked. A granted call permission retries onCallClick,
		// which now places the call; a granted location permission tells the map. Denials and
		// other codes go to the superclass.
		if(permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
				case callPermissionCode: {
					onCallClick();
					break;
				}
				case locationPermissionCode: {
					map.locationAccept();
					break;
				}
				default:
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
		else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Loads the fleet's driver icon from the image base URL and sets it on the driver marker. With
	 * no icon name, the marker keeps ic_driver. If the image arrives before any driver marker
	 * exists, it is dropped, but onUpdateLocation calls this again when it creates the marker.
	 */
	private void loadIconOnMap(String iconOnMap){
		//set icon on map
		if(!TextUtils.isEmpty(iconOnMap)) {
			String mapResource = DeviceDB.getInstance(this).getImageUrl() + iconOnMap;
			runOnUiThread(() -> {
				Glide.with(this)
						.asBitmap()
						.load(mapResource)
						.into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
								if(driverMarker != null) {
									try {
										driverMarker.setIcon(resource);
										driverMarker.showInfoWindow();
									} catch(Exception ex){}
								}
							}
						});
			});
		}
	}
}
