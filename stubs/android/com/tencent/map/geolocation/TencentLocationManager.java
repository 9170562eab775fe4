// Stand-in for the Tencent location SDK's TencentLocationManager: hands on the platform
// LocationManager's fixes (GPS, else network) instead of Tencent's location service.
package com.tencent.map.geolocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

public final class TencentLocationManager {
    public static final int ERROR_OK = 0;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;

    private TencentLocationManager(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A fresh manager over the current platform LocationManager each time. */
    public static TencentLocationManager getInstance(Context context) {
        return new TencentLocationManager(context);
    }

    @SuppressLint("MissingPermission")
    public TencentLocation getLastKnownLocation() {
        for (String provider : PROVIDERS) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return wrap(location);
            }
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        // Fixes from both GPS and network reach the listener, always with ERROR_OK, and ERROR_OK
        // is returned unless a platform call throws, while Tencent's SDK returns a nonzero code
        // when it cannot start.
        for (String provider : PROVIDERS) {
            locationManager.requestLocationUpdates(provider, request.interval, 0,
                    location -> listener.onLocationChanged(wrap(location), ERROR_OK, "OK"), Looper.getMainLooper());
        }
        return ERROR_OK;
    }

    private static TencentLocation wrap(Location location) {
        return new TencentLocation() {
            @Override
            public String getProvider() {
                return location.getProvider();
            }

            @Override
            public double getLatitude() {
                return location.getLatitude();
            }

            @Override
            public double getLongitude() {
                return location.getLongitude();
            }
        };
    }
}
