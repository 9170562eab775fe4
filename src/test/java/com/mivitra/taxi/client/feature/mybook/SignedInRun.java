package com.mivitra.taxi.client.feature.mybook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.gson.Gson;
import com.mivitra.taxi.AppHost;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.service.QUPService;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowDialog;

import stubs.maps.MapServer;
import stubs.server.DispatchServer;

/**
 * The app signed in as one passenger against the dispatch and map stand-ins, for the trip tests:
 * bookings are made on the server as another client would, and the app's socket service is started
 * the way a screen starts it.
 */
public abstract class SignedInRun {

    public static DispatchServer dispatch;
    public static MapServer maps;
    public static String user;

    public AppHost host;
    public SqlPersistentStore store;

    @BeforeClass
    public static void servers() throws Exception {
        dispatch = DispatchServer.start();
        maps = MapServer.start();
        System.setProperty("mapprovider.googleHost", maps.url());
        JSONObject register = new JSONObject("{fleetId:'taxigroup', phone:{country:'US', number:'4155550199'}}");
        emit("register", register);
        register.put("verifyCode", dispatch.getLastCode());
        user = ((JSONObject) emit("register", register)).getJSONObject("info").toString();
    }

    @AfterClass
    public static void stop() {
        dispatch.stop();
        maps.stop();
    }

    /** Sends one action from a client of its own and returns the server's reply. */
    public static Object emit(String action, JSONObject payload) throws Exception {
        return AppHost.emit(dispatch, action, payload);
    }

    /** Books from Union Square to the Ferry Building, now or for a later time; returns its id. */
    public static String book(String pickUpTime) throws Exception {
        JSONObject request = new JSONObject("{request:{vehicleTypeRequest:'Sedan', note:'gate 2',"
                + " pickup:{address:'Union Square, San Francisco', geo:[-122.4075, 37.788], timezone:'UTC'},"
                + " destination:{address:'Ferry Building, San Francisco', geo:[-122.3937, 37.7955]}}}");
        request.getJSONObject("request").put("pickUpTime", pickUpTime);
        return ((JSONObject) emit("rq", request)).getString("bookId");
    }

    @Before
    public void signIn() throws Exception {
        host = new AppHost();
        // The stores outlive a test in the sandbox: each test opens its own, empty ones.
        store = new SqlPersistentStore(host.app);
        new DeviceDB(host.app).addTestingInfo(dispatch.getUrl(), "taxigroup", maps.url());
        store.addUser(new Gson().fromJson(user, UserInfo.class));
        host.shadow.grantPermissions(host.app.getPackageManager()
                .getPackageInfo(host.app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** This test's app leaves the server, so later pushes reach the next test's app alone. */
    @After
    public void disconnect() {
        host.socketService().disconnect();
    }

    /** Starts the socket service as sign-in does and waits until it has the user's bookings. */
    public void connect() throws Exception {
        host.service(new Intent(host.app, QUPService.class).putExtra("startByUser", true)).startCommand(0, ++host.startId);
        waitFor("registered", () -> host.socketService().registered && store.getFleetPhone() != null);
        host.run(500);
    }

    public void waitFor(String what, BooleanSupplier check) throws Exception {
        for (int i = 0; i < 150 && !check.getAsBoolean(); i++) host.run(100);
        assertTrue(what, check.getAsBoolean());
    }

    /** ButterKnife's click handlers take one click per main-looper turn. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the latest dialog with its positive button. */
    public static void confirm() {
        Object dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
