/*
 * Robolectric tests of QUPService against a DispatchServer. In setUp, signing a passenger up
 * leaves the service connected and registered. tearDown disconnects, stops the server, and resets
 * RxJavaPlugins so a TestScheduler installed by a test does not reach the next one. The tests
 * cover a request queued while the socket is down, per-request timeouts, and reconnecting after
 * logout and a background-foreground cycle.
 */
package com.mivitra.taxi.client.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mivitra.taxi.AppHost;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.response.AppResponse;
import com.mivitra.taxi.client.core.model.response.ListPromoResponse;
import com.mivitra.taxi.client.core.service.event.SocketEvent;
import com.squareup.otto.Subscribe;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.socket.client.Socket;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.DispatchServer;

/**
 * The socket service: requests made while it is down, replies on the socket's thread, request
 * timeouts, and sign-in again after a logout.
 */
@RunWith(RobolectricTestRunner.class)
public class QUPServiceTest {

    DispatchServer server;
    AppHost host;
    QUPService service;

    @Before
    public void setUp() throws Exception {
        server = DispatchServer.start();
        host = new AppHost();
        host.signUp(server, "5550111");
        service = host.socketService();
    }

    @After
    public void tearDown() {
        service.disconnect();
        server.stop();
        RxJavaPlugins.reset();
    }

    /**
     * Registered on service.bus to record the promo reply, the thread that delivered it, and the
     * last socket event.
     */
    public static class Subscriber {
        ListPromoResponse promos;
        Thread thread;
        SocketEvent socketEvent;

        @Subscribe
        public void onPromos(ListPromoResponse response) {
            promos = response;
            thread = Thread.currentThread();
        }

        @Subscribe
        public void onSocketEvent(SocketEvent event) {
            socketEvent = event;
        }
    }

    @Test
    public void requestWhileDownIsSentAfterRegisterAndItsReplyReachesTheScreenOnTheMainThread() throws Exception {
        // The socket is taken down and given 300 to settle, so the next call finds it
        // disconnected.
        service.disconnect();
        host.run(300);
        // A live Activity for QUpImplement to deliver the reply through.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Subscriber subscriber = new Subscriber();
        service.bus.register(subscriber);

        service.callSocket(new JSONObject(), "listPromos", new QUpImplement(service.bus, screen));
        host.run(300);
        // Nothing reaches the server while the socket is down.
        assertNull(server.lastRequest("listPromos"));

        // The app comes back: the service re-registers the stored user, then sends the queue.
        host.service(new Intent(host.app, QUPService.class)).startCommand(0, 1);
        // Polls up to 50 times, 100 each, for the queued reply.
        for (int t = 0; t < 50 && subscriber.promos == null; t++) host.run(100);
        assertNotNull(server.lastRequest("listPromos"));
        assertNotNull(subscriber.promos);
        // The reply is posted on the main looper's thread, not the socket's.
        assertEquals(Looper.getMainLooper().getThread(), subscriber.thread);
    }

    @Test
    public void oneRequestsReplyLeavesAnotherRequestsTimeoutRunning() throws Exception {
        TestScheduler clock = new TestScheduler();
        // With the computation scheduler replaced, request timeouts fire only when the clock is
        // advanced by hand.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        Map<String, AppResponse> responses = new HashMap<>();
        QUpListener listener = (action, response) -> responses.put(action, response);

        // The stand-in answers "listPromos" and no unknown action.
        service.callSocket(new JSONObject(), "unknownAction", listener);
        // Lets unknownAction go out first, so its timeout is already pending when listPromos is
        // sent.
        host.run(500);
        service.callSocket(new JSONObject(), "listPromos", listener);
        for (int t = 0; t < 50 && !responses.containsKey("listPromos"); t++) host.run(100);
        assertTrue(responses.get("listPromos").isSuccess());

        // Moving 15 seconds ahead fires the timeout still held by unknownAction. The listPromos
        // reply must not have cancelled it.
        clock.advanceTimeBy(15, TimeUnit.SECONDS);
        host.run(300);
        assertFalse(responses.get("unknownAction").isSuccess());
    }

    @Test
    public void afterLogoutAndForegroundANewSignInStillGetsPushes() throws Exception {
        boolean[] loggedOut = {false};
        // The callback records whether the server accepted the logout.
        service.logOut((action, response) -> loggedOut[0] = response.isSuccess());
        for (int t = 0; t < 50 && !loggedOut[0]; t++) host.run(100);
        assertTrue(loggedOut[0]);

        // A background-foreground cycle reconnects the socket, polled for up to 30 rounds of 100,
        // before the passenger signs up again.
        service.onAppEnteredBackground();
        service.onAppEnteredForeground(null);
        for (int t = 0; t < 30 && !service.socket.connected(); t++) host.run(100);
        host.signUp(server, "5550111");

        SqlPersistentStore store = SqlPersistentStore.getInstance(host.app);
        // The unread count before the push, so the check is one more than this rather than a fixed
        // number.
        int unread = store.getInboxNumber();
        server.push("newInbox", "{\"title\":\"Hello\",\"content\":\"Welcome\"}");
        for (int t = 0; t < 50 && store.getInboxNumber() == unread; t++) host.run(100);
        assertEquals(unread + 1, store.getInboxNumber());

        // and a later drop is announced again
        Subscriber subscriber = new Subscriber();
        service.bus.register(subscriber);
        // Dropping the socket directly must still post a SocketEvent with EVENT_DISCONNECT on the
        // bus.
        service.socket.disconnect();
        for (int t = 0; t < 30 && subscriber.socketEvent == null; t++) host.run(100);
        assertEquals(Socket.EVENT_DISCONNECT, subscriber.socketEvent.status);
    }
}
