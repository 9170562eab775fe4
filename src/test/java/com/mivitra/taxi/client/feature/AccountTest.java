package com.mivitra.taxi.client.feature;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivitra.taxi.AppHost;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.menu.MenuAdapter;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.service.QUPService;
import com.mivitra.taxi.client.core.util.Messages;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import stubs.server.DispatchServer;

/**
 * Shared set-up of the account screens' tests: the dispatch stand-in with one registered
 * passenger, the app pointed at it with the manifest's permissions granted, and small helpers.
 */
public abstract class AccountTest {

    public static DispatchServer dispatch;
    /** The registered passenger, as the server sent it. */
    public static String user;

    public AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        dispatch = DispatchServer.start();
        JSONObject register = new JSONObject("{fleetId:'taxigroup', phone:{country:'US', number:'4155550142'}}");
        register(register);
        register.put("verifyCode", dispatch.getLastCode());
        user = register(register).getJSONObject("info").toString();
    }

    static JSONObject register(JSONObject payload) throws Exception {
        return emit("register", payload);
    }

    /** Sends one action to the dispatch stand-in from another client; returns its reply. */
    public static JSONObject emit(String action, JSONObject payload) throws Exception {
        return AppHost.emit(dispatch, action, payload);
    }

    @AfterClass
    public static void stopServer() {
        dispatch.stop();
    }

    @Before
    public void startHost() throws Exception {
        // each test is a new process: no dialog is left from the one before
        ReflectionHelpers.setStaticField(Messages.class, "dialog", null);
        host = new AppHost();
        DeviceDB.getInstance(host.app).addTestingInfo(dispatch.getUrl(), "taxigroup", dispatch.getUrl());
        host.shadow.grantPermissions(host.app.getPackageManager()
                .getPackageInfo(host.app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Stores the registered passenger, as a finished sign-in does. */
    public UserInfo signedIn() {
        UserInfo info = new Gson().fromJson(user, UserInfo.class);
        SqlPersistentStore.getInstance(host.app).addUser(info);
        return info;
    }

    /** The stored passenger with the socket service started and registered, as after the splash. */
    public UserInfo connected() throws Exception {
        UserInfo info = signedIn();
        host.service(new Intent(host.app, QUPService.class)).startCommand(0, ++host.startId);
        waitFor("registered", () -> host.socketService().registered
                && SqlPersistentStore.getInstance(host.app).getRVSSetting() != null);
        return info;
    }

    /** The main screen with the drawer item of this id tapped; returns the fragment it shows. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T openMenu(int id) throws Exception {
        QUpMainActivity main = host.launch(QUpMainActivity.class,
                new Intent(host.app, QUpMainActivity.class).putExtra("event", new FragmentEvent(-1))).get();
        main.OnItemClick(((MenuAdapter) main.mDrawerList.getAdapter()).getPositionById(id));
        waitFor("fragment", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public void waitFor(String what, BooleanSupplier check) throws Exception {
        for (int i = 0; i < 150 && !check.getAsBoolean(); i++) host.run(100);
        assertTrue(what, check.getAsBoolean());
    }

    /** ButterKnife's click handlers take one click per main-looper turn. */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AlertDialog dialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    public static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    public static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    public static void positive() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    public static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    public Intent nextActivity() {
        return host.shadow.getNextStartedActivity();
    }

    public static String component(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
