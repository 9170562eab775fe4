// Stand-in for Google Play services' fused location provider. It hands on the fixes of the
// platform LocationManager: its freshest last known fix at once, then each new fix of its
// providers (the passive one aside), on the main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    /**
     * Unlike the real call, this needs no connected client and returns nothing rather than a
     * PendingResult.
     */
    @SuppressWarnings({"MissingPermission"})
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        final LocationManager manager = getManager(client);
        removeLocationUpdates(client, listener);
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        listeners.put(listener, platformListener);
        Location last = null;
        for (String provider : manager.getProviders(false)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            // Only the interval and smallest displacement reach the platform; the request's
            // priority and fastest interval are ignored, while the real fused provider uses them.
            manager.requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(),
                    platformListener, Looper.getMainLooper());
            Location known = manager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
        }
        if (last != null) {
            final Location fix = last;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listeners.get(listener) == platformListener) {
                    listener.onLocationChanged(fix);
                }
            });
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = listeners.remove(listener);
        if (platformListener != null) {
            getManager(client).removeUpdates(platformListener);
        }
    }

    private static LocationManager getManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
