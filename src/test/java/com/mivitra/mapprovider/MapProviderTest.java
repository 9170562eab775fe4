/*
 * Runs MapProvider's route, ETA and reverse-geocoding calls against a local MapServer and checks
 * which callback each one ends in. The server starts once per class, and its URL reaches the
 * provider both as the base URL and through the GOOGLE_HOST_PROPERTY system property, which one
 * test points at a stopped server. Outcome records the callback, and await drives the main looper
 * until one arrives.
 */
package com.mivitra.mapprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.mivitra.mapprovider.api.MapProviderCallBack;
import com.mivitra.mapprovider.api.ServiceGenerator;
import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.DistanceMatrixResponse;
import com.mivitra.mapprovider.model.MapProviderResponse;
import com.mivitra.mapprovider.model.PlaceDetailResponse;
import com.trello.rxlifecycle2.RxLifecycle;

import io.reactivex.subjects.PublishSubject;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.maps.MapServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapProviderTest {
    static MapServer server;

    /** Records the one outcome of a request. */
    static class Outcome implements MapProviderCallBack {
        String what;
        MapProviderResponse response;

        public void onResponse(MapProviderResponse r) { what = "response"; response = r; }
        public void onFailure(String message) { what = "failure " + message; }
        public void onAuthError() { what = "auth"; }
        public void onNetworkError() { what = "network"; }

        Outcome await() throws InterruptedException {
            // At most 200 rounds of 50 ms, about ten seconds: idling runs posted callbacks and the
            // sleep gives network threads real time. On timeout, what stays null and the caller's
            // assertion fails.
            for (int i = 0; i < 200 && what == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            return this;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = MapServer.start();
        // The maps web service is the stand-in too: it denies requests without a key.
        System.setProperty(ServiceGenerator.GOOGLE_HOST_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(ServiceGenerator.GOOGLE_HOST_PROPERTY);
    }

    private static <T> com.trello.rxlifecycle2.LifecycleTransformer<T> lifecycle() {
        // The subject never emits, so the bound transformer never cuts a request short.
        return RxLifecycle.bind(PublishSubject.<String>create());
    }

    private MapProvider provider(String token) {
        return new MapProvider(false, server.url(), "taxigroup", token, "YOUR_MAP_PROVIDER_KEY", null);
    }

    @Test
    public void aDeniedFirstAttemptIsAnsweredByTheProxyForRouteEtaAndAddress() throws Exception {
        MapProvider mapProvider = provider("map-token");

        Outcome route = new Outcome();
        mapProvider.direction("1.3644,103.9915", "1.2834,103.8607", false, route, lifecycle());
        assertEquals("response", route.await().what);
        assertTrue(MapProvider.directionsRetried);
        DirectionResponse direction = (DirectionResponse) route.response;
        // The duration must match the distance at a steady 30 km/h: for 17104, 17104 × 3.6 / 30 =
        // 2052.48, rounded to 2052, so anything from 2051 to 2053 passes.
        assertEquals(17104, direction.getDistance(), 50);
        assertEquals(Math.round(direction.getDistance() * 3.6 / 30), direction.getDuration(), 1);
        // The bounds box both ends: the south-west latitude comes from the destination and the
        // north-east longitude from the origin.
        assertEquals(1.2834, direction.getBounds().southwest.latitude, 1e-6);
        assertEquals(103.9915, direction.getBounds().northeast.longitude, 1e-6);

        Outcome eta = new Outcome();
        // Two destinations are joined by '|'; the distance must equal the total and exceed the
        // single route's, so it covers both.
        mapProvider.distancematrix("1.3644,103.9915", "1.2834,103.8607|1.3048,103.8318", eta, lifecycle());
        assertEquals("response", eta.await().what);
        DistanceMatrixResponse matrix = (DistanceMatrixResponse) eta.response;
        assertEquals(matrix.getTotalDistance(), matrix.getDistance(), 0);
        assertTrue(matrix.getDistance() > direction.getDistance());

        Outcome address = new Outcome();
        mapProvider.geoCoding("10.7726,106.6981", address, lifecycle());
        assertEquals("response", address.await().what);
        PlaceDetailResponse place = (PlaceDetailResponse) address.response;
        assertEquals("Le Loi, Ben Thanh Ward, Ho Chi Minh City 700000", place.getSearchDetail().getAddress());
        // The city value joins postal code, city, province and country with underscores.
        assertEquals("700000_Ho Chi Minh City_Ho Chi Minh_Vietnam", place.getSearchDetail().getCity());
    }

    @Test
    public void aRejectedMapTokenIsAnAuthError() throws Exception {
        Outcome outcome = new Outcome();
        // Only the token differs from the first test, so an empty token yields onAuthError.
        provider("").direction("1.3644,103.9915", "1.2834,103.8607", false, outcome, lifecycle());
        assertEquals("auth", outcome.await().what);
    }

    @Test
    public void anUnreachableMapsHostIsANetworkError() throws Exception {
        // A server that was started and then stopped gives a URL nothing listens on; the finally
        // block restores the shared property for the other tests.
        MapServer gone = MapServer.start();
        gone.stop();
        System.setProperty(ServiceGenerator.GOOGLE_HOST_PROPERTY, gone.url());
        try {
            Outcome outcome = new Outcome();
            provider("map-token").distancematrix("1.3644,103.9915", "1.2834,103.8607", outcome, lifecycle());
            assertEquals("network", outcome.await().what);
        } finally {
            System.setProperty(ServiceGenerator.GOOGLE_HOST_PROPERTY, server.url());
        }
    }
}
