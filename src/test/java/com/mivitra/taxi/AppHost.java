package com.mivitra.taxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mivitra.mapprovider.database.LocationDB;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.service.QUPService;
import com.mivitra.taxi.client.core.util.Messages;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import org.json.JSONObject;

import io.socket.client.IO;
import io.socket.client.Socket;

import stubs.server.DispatchServer;

/**
 * The host's part of running the app under Robolectric, for the start command and the tests:
 * services are created when bound or started and given their start commands; started activities
 * are brought up on request; the main looper runs while the app waits on its servers.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public final ShadowApplication shadow = shadowOf(app);
    public final Map<String, ServiceController<?>> services = new HashMap<>();
    public int startId;
    public int bindsSeen;

    /** The app binds its socket service from every screen: it is created before the first one. */
    public AppHost() throws Exception {
        // The app's stores and the token stand-in keep one instance: each run starts them on its own app.
        DeviceDB.instance = null;
        SqlPersistentStore.instance = null;
        LocationDB.INSTANCE = null;
        ReflectionHelpers.setStaticField(FirebaseInstanceId.class, "instance", null);
        ReflectionHelpers.setStaticField(Messages.class, "dialog", null);
        service(new Intent(app, QUPService.class));
    }

    public QUPService socketService() {
        return (QUPService) services.get(QUPService.class.getName()).get();
    }

    public ServiceController<?> service(Intent intent) throws Exception {
        ComponentName name = intent.getComponent();
        if (name == null) {
            // An implicit start (Firebase's INSTANCE_ID_EVENT) goes to the service the manifest declares for it.
            ServiceInfo info = app.getPackageManager().resolveService(intent, 0).serviceInfo;
            name = new ComponentName(info.packageName, info.name);
            intent = new Intent(intent).setComponent(name);
        }
        ServiceController<?> controller = services.get(name.getClassName());
        if (controller == null) {
            Class<? extends Service> type = Class.forName(name.getClassName()).asSubclass(Service.class);
            controller = Robolectric.buildService(type, intent).create();
            // each created service answers the binds of its own component only
            shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
                    controller.get().onBind(intent));
            services.put(name.getClassName(), controller);
        }
        return controller.withIntent(intent);
    }

    /** Runs the main looper for about this long (app and real time) and serves started services. */
    public void run(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            // Robolectric also records each bindService as a started service: that many records are binds.
            int binds = shadow.getBoundServiceConnections().size() + shadow.getUnboundServiceConnections().size();
            Intent started;
            while ((started = shadow.getNextStartedService()) != null) {
                if (bindsSeen < binds && started.getComponent() != null && started.getExtras() == null) {
                    bindsSeen++;
                    continue;
                }
                service(started).startCommand(0, ++startId);
            }
        }
    }

    /**
     * Runs until the app starts one of its activities (null if none within the time), without
     * launching it. Intents for other apps are passed over.
     */
    public Intent nextActivity(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            Intent started = shadow.getNextStartedActivity();
            if (started != null && started.getComponent() != null) return started;
            if (started != null) System.out.println("(intent for another app: " + started + ")");
            run(50);
        }
        return null;
    }

    public <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    public ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /**
     * Signs a new passenger up through the socket service as the sign-in screen does (register,
     * then register with the code the server sent) and waits until the user is stored.
     */
    public UserInfo signUp(DispatchServer server, String number) throws Exception {
        DeviceDB deviceDB = DeviceDB.getInstance(app);
        deviceDB.addTestingInfo(server.getUrl(), deviceDB.getFleetId(), null);
        JSONObject register = new JSONObject()
                .put("phone", new JSONObject().put("country", "US").put("number", number))
                .put("fleetId", deviceDB.getFleetId()).put("deviceToken", "device-token")
                .put("appType", "passenger").put("platform", "android").put("rv", "4.6.1406");
        socketService().connect(register, true);
        for (int t = 0; t < 100 && server.getLastCode() == null; t++) run(100);
        run(500);
        socketService().registration(new JSONObject(register.toString()).put("verifyCode", server.getLastCode()), "register");
        SqlPersistentStore store = SqlPersistentStore.getInstance(app);
        for (int t = 0; t < 100 && store.getUser() == null; t++) run(100);
        return store.getUser();
    }

    /**
     * Sends one action to the dispatch stand-in from a client of its own and returns its reply. Each
     * call takes a new manager: a cached one taken up again as the last one closes can stay in its
     * handshake.
     */
    public static JSONObject emit(DispatchServer server, String action, JSONObject payload) throws Exception {
        CompletableFuture<JSONObject> reply = new CompletableFuture<>();
        IO.Options options = new IO.Options();
        options.forceNew = true;
        Socket socket = IO.socket(server.getUrl(), options);
        socket.on(action, args -> reply.complete((JSONObject) args[0]));
        socket.connect();
        socket.emit(action, payload);
        try {
            return reply.get(10, TimeUnit.SECONDS);
        } finally {
            socket.close();
        }
    }
}
