/*
 * Tests QUpMap set as an activity's content view: which map fragment initialize installs, when
 * onMapLoaded fires, how a pan reaches onRequest, and the China polygon that MathUtils.contains
 * checks. Each test gets a fresh activity, a fresh map and a cleared LocationDB singleton. The
 * listener counts requests and flags loading, while run and dragDown drive the looper and touch
 * input by hand.
 */
package com.mivitra.mapprovider.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.mivitra.mapprovider.database.LocationDB;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QUpMapTest {
    FragmentActivity activity;
    QUpMap map;
    boolean loaded;
    int requests;

    final QUpMap.Listener listener = new QUpMap.Listener() {
        public void requestPermission() {}
        public void onRequest() { requests++; }
        public void onLocationChanged(Location location) {}
        public void onEnableClick(boolean enable) {}
        public void onMapLoaded() { loaded = true; }
    };

    @Before
    public void hostMap() {
        // LocationDB keeps one static instance; clearing it keeps an earlier test's China result
        // out.
        LocationDB.INSTANCE = null;
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        map = new QUpMap(activity);
        map.setId(View.generateViewId());
        activity.setContentView(map);
    }

    private void run(long millis) throws InterruptedException {
        // Each step idles the looper 50 ms and sleeps 50 ms, so run(1500) takes 30 steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private void dragDown(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        // Down, a move dy pixels lower, then up, all at x=100 within 100 ms: a purely vertical
        // drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
    }

    @Test
    public void googleMapIsInstalledAtOnceAndAPanAlongOneAxisAsksForANewPlace() throws Exception {
        map.initialize(activity.getSupportFragmentManager(), listener, false);
        // With the switch off, the fragment is in place as soon as initialize returns.
        assertTrue(map.mapInterface instanceof QUpSupportMapFragment);
        run(200);
        assertTrue(loaded);

        View mapView = ((Fragment) map.mapInterface).getView();
        dragDown(mapView, 200);
        run(1500);
        assertEquals(1, requests);
        LatLng before = map.target();
        dragDown(mapView, 200);
        run(1500);
        // The drag is vertical, so the second pan must leave the longitude unchanged and still
        // raise a second request.
        assertEquals(before.longitude, map.target().longitude, 1e-9);
        assertEquals(2, requests);
    }

    @Test
    public void withTheSwitchOnAFixInsideChinaInstallsTheTencentMap() throws Exception {
        // A fine-location grant and a GPS fix at 39.9055, 116.3976, inside China, give the map a
        // position to choose from.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9055);
        fix.setLongitude(116.3976);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(fix);

        map.initialize(activity.getSupportFragmentManager(), listener, true);
        // With the switch on, nothing is installed until the fix is seen; within 300 ms
        // QUpMapBoxFragment is in place and LocationDB marks the device as in China.
        assertNull(map.mapInterface);
        run(300);
        assertTrue(map.mapInterface instanceof QUpMapBoxFragment);
        assertTrue(LocationDB.getInstance(activity).isInChina());
        run(200);
        assertTrue(loaded);
    }

    @Test
    public void chinaPolygonHoldsItsCitiesAndNotItsNeighbours() {
        // One point inside and three outside: two just beyond the northern and southern borders
        // and one far off.
        assertTrue(MathUtils.contains(activity, new LatLng(31.23, 121.47)));
        assertFalse(MathUtils.contains(activity, new LatLng(47.92, 106.91)));
        assertFalse(MathUtils.contains(activity, new LatLng(21.03, 105.85)));
        assertFalse(MathUtils.contains(activity, new LatLng(51.53, -0.12)));
    }
}
