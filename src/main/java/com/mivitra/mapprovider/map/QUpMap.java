/*
 * A FrameLayout that tracks the device location and hosts one map fragment, which is either a
 * Google-backed QUpSupportMapFragment or the Tencent-backed QUpMapBoxFragment. The three-argument
 * initialize stores the caller's Listener and connects a GoogleApiClient. Once connected, it
 * requests fused location updates, or asks the Listener for permission. When useTencentMap is
 * false the Google fragment is installed at once. Otherwise the first fix that reaches
 * onLocationChanged installs the fragment through initialize(FragmentManager, LatLng), which uses
 * MathUtils.contains on that point to choose the fragment. awaitingLocation and state control when
 * that install may happen. Every map call is passed to mapInterface and does nothing, or returns
 * null, until a fragment is installed.
 */
package com.mivitra.mapprovider.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.mapprovider.R;
import com.mivitra.mapprovider.database.LocationDB;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

/**
 * Receives Google Play services connection callbacks and location fixes from both the fused
 * provider and the Tencent location manager; both kinds of fix end in onLocationChanged(Location).
 */
public class QUpMap extends FrameLayout implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        TencentLocationListener,
        LocationListener {

    /**
     * Only onPause and onResume change state; while it is STATE_PAUSED, neither a fix nor the
     * Google-only path of initialize installs a fragment.
     */
    public final int STATE_PAUSED      = 1;
    public final int STATE_RESUMED     = 2;

    /**
     * Fused updates arrive at most every 500 ms and normally every 700 ms, and only after the
     * device has moved 3 m; INTERVAL_MS also sets the Tencent request interval.
     */
    public final long INTERVAL_MS          = 700;
    public final long FASTEST_INTERVAL_MS  = 500;
    public final int DISPLACEMENT_M        = 3;

    /**
     * Built once per view and reused by every call to requestLocationUpdates.
     */
    public final LocationRequest locationRequest =
            LocationRequest.create()
                    .setFastestInterval(FASTEST_INTERVAL_MS)
                    .setInterval(INTERVAL_MS)
                    .setSmallestDisplacement(DISPLACEMENT_M)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    /**
     * Created only in buildGoogleApiClient, so getCurrentLocation, onConnectionSuspended and
     * onLocationChanged require the three-argument initialize to have run first.
     */
    public GoogleApiClient googleApiClient;
    /**
     * Only the Tencent paths assign this; fused fixes reach onLocationChanged(Location) without
     * storing it here.
     */
    public Location lastLocation;
    public QUpMapInterface mapInterface;
    public Listener listener;
    public FragmentManager fragmentManager;
    /**
     * True from the three-argument initialize until a fragment is installed; while it is true,
     * fixes are used to install the map instead of being forwarded to the listener.
     */
    public boolean awaitingLocation;
    public boolean useTencentMap;
    /**
     * A null value means undetermined, and isInChina reads null as false.
     */
    public Boolean inChina;
    public int state = STATE_RESUMED;

    /**
     * Host callbacks; the same instance is also handed to the installed fragment through
     * setListener.
     */
    public interface Listener {
        void requestPermission();
        void onRequest();
        void onLocationChanged(Location location);
        void onEnableClick(boolean enable);
        void onMapLoaded();
    }


    public QUpMap(Context context) {
        super(context);
        inflateLayout();
    }

    public QUpMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public QUpMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    private boolean isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Every constructor calls this, so the inflated layout exists before any fragment replaces
     * content in this view.
     */
    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.qup_map_view, this);
    }

    @SuppressWarnings({"MissingPermission"})
    private void requestLocationUpdates() {
        // Permission is requested only when neither fine nor coarse location is granted; holding
        // either one is enough to request fused updates.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (listener != null) {
                listener.requestPermission();
            }
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    /**
     * Like every delegate below, this is a no-op that returns null until a map fragment has been
     * installed.
     */
    public Object addMarker(QUpMarker marker) {
        if (mapInterface == null) {
            return null;
        }
        return mapInterface.addMarker(marker);
    }

    public Object addPolyline(PolylineOptions options) {
        if (mapInterface == null) {
            return null;
        }
        return mapInterface.addPolyline(options);
    }

    public void clear() {
        if (mapInterface == null) {
            return;
        }
        mapInterface.clear();
    }

    public LatLng fromScreenLocation(Point point) {
        if (mapInterface == null) {
            return null;
        }
        return mapInterface.fromScreenLocation(point);
    }

    /**
     * Try to get last location at the start
     * If unsuccessful request for location updates
     *
     * @return Current location of the user
     */
    public Location getCurrentLocation() {
        // A cached Tencent fix is returned at once; otherwise the method returns null and starts
        // work whose result arrives later through onLocationChanged.
        if (lastLocation != null) {
            return lastLocation;
        }
        // While a connection is pending, nothing more is started, because onConnected will request
        // updates itself.
        if (googleApiClient.isConnecting()) {
            return null;
        }
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        } else {
            requestLocationUpdates();
        }
        return null;
    }

    /**
     * Each call builds and connects a new GoogleApiClient, replacing the reference to any earlier
     * one.
     */
    public void initialize(FragmentManager fragmentManager, QUpMap.Listener listener, boolean useTencentMap) {
        this.listener = listener;
        this.fragmentManager = fragmentManager;
        this.awaitingLocation = true;
        this.useTencentMap = useTencentMap;

        // With Google maps only, the region check is unnecessary, so the fragment is installed now
        // with a null position, unless the view is paused.
        if (!useTencentMap) {
            if (state != STATE_PAUSED) {
                initialize(fragmentManager, null);
            }
        }

        // Build Google Api Client
        buildGoogleApiClient();
    }

    public boolean isInChina() {
        return inChina != null && inChina;
    }

    /**
     * Meant for the host to call after a permission grant; it repeats the permission check before
     * requesting fused updates.
     */
    public void locationAccept() {
        requestLocationUpdates();
    }

    public void newLatLngBounds(LatLngBounds bounds) {
        if (mapInterface == null) {
            return;
        }
        mapInterface.newLatLngBounds(bounds);
    }

    public void newLatLngZoom(LatLng latLng, boolean animate) {
        if (mapInterface == null) {
            return;
        }
        mapInterface.newLatLngZoom(latLng, animate);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Connected to Google Play services
        requestLocationUpdates();
    }

    /**
     * Only when useTencentMap is set and the error is not user-resolvable does location fall back
     * to the Tencent manager; any other failure is ignored here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        if (useTencentMap && !googleApiAvailability.isUserResolvableError(result.getErrorCode())) {
            TencentLocation location = TencentLocationManager.getInstance(getContext()).getLastKnownLocation();
            if (location != null) {
                // Only the provider, latitude and longitude are copied, and the other Location
                // fields keep their defaults.
                lastLocation = new Location(location.getProvider());
                lastLocation.setLatitude(location.getLatitude());
                lastLocation.setLongitude(location.getLongitude());
                onLocationChanged(lastLocation);
            } else {
                // This instance is registered as the Tencent listener, so later fixes arrive in
                // onLocationChanged(TencentLocation, int, String).
                TencentLocationRequest request = TencentLocationRequest.create().setInterval(INTERVAL_MS).setRequestLevel(0);
                TencentLocationManager.getInstance(getContext()).requestLocationUpdates(request, this);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting leads back to onConnected, which requests fused updates again.
        googleApiClient.connect();
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
        lastLocation = new Location(tencentLocation.getProvider());
        lastLocation.setLatitude(tencentLocation.getLatitude());
        lastLocation.setLongitude(tencentLocation.getLongitude());
        onLocationChanged(lastLocation);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix is stored in LocationDB first, including the one that installs the fragment.
        LocationDB.getInstance(getContext()).addLastKnowLocation(location);

        // Fixes are forwarded only after the fragment is installed, so the fix that installs it is
        // not passed on to the listener.
        if (listener != null && !awaitingLocation) {
            listener.onLocationChanged(location);
        }
        try {
            // While the view is paused, awaitingLocation stays true, so onResume can install the
            // fragment later.
            if (state != STATE_PAUSED && awaitingLocation) {
                initialize(fragmentManager, new LatLng(location.getLatitude(), location.getLongitude()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fused updates are removed after any fix, so each request yields one fix; Tencent updates
        // are not removed here.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }

        //store isChina value
        boolean isInChina = MathUtils.contains(getContext(), new LatLng(location.getLatitude(), location.getLongitude()));
        // The region flag is persisted only when it is first determined or changes; for example,
        // null to true is saved, but true to true is skipped.
        if (inChina == null || inChina != isInChina) {
            inChina = isInChina;
            LocationDB.getInstance(getContext()).setIsInChina(inChina);
        }
    }

    public void onPause() {
        state = STATE_PAUSED;
    }

    /**
     * If a fragment is still awaited, a cached fix installs it at once; otherwise
     * getCurrentLocation starts a request whose fix installs it later.
     */
    public void onResume() {
        try {
            state = STATE_RESUMED;
            if (awaitingLocation) {
                Location location = this.getCurrentLocation();
                if (location != null) {
                    initialize(fragmentManager, new LatLng(location.getLatitude(), location.getLongitude()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scrollBy(float xPixel, float yPixel) {
        if (mapInterface == null) {
            return;
        }
        mapInterface.scrollBy(xPixel, yPixel);
    }

    public void setFocus(Point point) {
        if (mapInterface == null) {
            return;
        }
        mapInterface.setFocus(point);
    }

    public void setGestureEnable(boolean isEnable) {
        if (mapInterface == null) {
            return;
        }
        mapInterface.setGestureEnable(isEnable);
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (mapInterface == null) {
            return;
        }
        mapInterface.setMyLocationEnabled(enabled);
    }

    public void setOnMarkerClickListener() {
        if (mapInterface == null) {
            return;
        }
        mapInterface.setOnMarkerClickListener();
    }

    public void setRotateGesturesEnabled(boolean enable) {
        if (mapInterface == null) {
            return;
        }
        mapInterface.setRotateGesturesEnabled(enable);
    }

    public LatLng target() {
        if (mapInterface == null) {
            return null;
        }
        return mapInterface.target();
    }

    public Point toScreenLocation(LatLng latLng) {
        if (mapInterface == null) {
            return null;
        }
        return mapInterface.toScreenLocation(latLng);
    }

    public void zoomTo(float zoom) {
        if (mapInterface == null) {
            return;
        }
        mapInterface.zoomTo(zoom);
    }

    /**
     * The listener is attached before the transaction so the fragment has it from the start.
     */
    private void setMapInterface(FragmentManager fragmentManager, QUpMapInterface fragmentMap) {
        if (fragmentMap != null && fragmentManager != null) {
            this.mapInterface = fragmentMap;
            if (listener != null) {
                mapInterface.setListener(listener);
            }
            // Replace map fragment with QUp map fragment
            fragmentManager.beginTransaction().replace(getId(), (Fragment)mapInterface).commit();
            // Runs the committed replace immediately instead of leaving it for a later main-thread
            // pass.
            fragmentManager.executePendingTransactions();
        } else {
            throw new IllegalArgumentException("Either mapInterface or fragmentManager is null");
        }
    }

    /**
     * inChina resets to undetermined, so a null latLng always selects the Google fragment and is not
     * persisted. awaitingLocation is cleared before installing, so if setMapInterface throws,
     * later fixes and onResume do not retry.
     */
    public void initialize(FragmentManager fragmentManager, LatLng latLng) {
        inChina = null;
        awaitingLocation = false;
        if (latLng != null) {
            //check if user in China
            inChina = MathUtils.contains(getContext(), latLng);
            LocationDB.getInstance(getContext()).setIsInChina(inChina);
        }
        // Both conditions are needed; with useTencentMap false, the Google fragment is chosen even
        // for a point inside the region.
        QUpMapInterface fragmentMap = useTencentMap && isInChina() ? new QUpMapBoxFragment() : new QUpSupportMapFragment();
        setMapInterface(fragmentManager, fragmentMap);
    }

    /**
     * Only LocationServices.API is added, and connect is asynchronous, ending in onConnected or
     * onConnectionFailed.
     */
    private void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(getContext()).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
    }

    /**
     * Tencent status updates are ignored.
     */
    @Override
    public void onStatusUpdate(String s, int i, String s1) {}
}
