/*
 * Receives Firebase push messages and routes each one to a HandleServerAction handler chosen by
 * its "action" key, passing the parsed "data" JSON and the injected notification manager. Messages
 * are ignored while the local store reports no saved user data. The first message that passes this
 * check makes the service inject itself through a child graph built from NotificationServiceModel,
 * and the injected flag keeps later messages from repeating that step. handleAction relies on
 * notificationManager having been set by this injection.
 */
package com.mivitra.taxi.client.feature.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mivitra.taxi.client.core.app.ActivityModule;
import com.mivitra.taxi.client.core.app.PsgApplication;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.service.HandleServerAction;
import com.mivitra.taxi.library.util.Log;

import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class present logic for receiving data from Notification Server using Firebase
 */
public class NotificationService extends FirebaseMessagingService {

    public static final String TAG = "GcmIntentService";
    @Inject
    public QUpNotificationManager notificationManager;
    /**
     * Becomes true after the first injection. It stays false while no user data exists, so
     * injection waits until a message can actually be handled.
     */
    public boolean injected;

    private void handleAction(String jsonData, String sAction) {
        try {
            Log.d(TAG, "data :" + jsonData);
            JSONObject jsonObject = new JSONObject(jsonData);
            // Action names must match exactly, including case. An unknown action reaches default
            // and does nothing.
            switch (sAction){
                case "accept":
                    // A plain accept passes a waiting time of zero, unlike the "confirmed" case
                    // below.
                    HandleServerAction.onAcceptJob(jsonObject, 0, this, notificationManager);
                    break;
                case "cancel":
                    HandleServerAction.onCancelJob(jsonObject, this, notificationManager);
                    break;
                case "arrive":
                    HandleServerAction.onArrived(jsonObject, this, notificationManager);
                    break;
                case "noShow":
                    HandleServerAction.onNoShowJob(jsonObject, this, notificationManager);
                    break;
                case "noDriver":
                    HandleServerAction.onNoDriver(jsonObject, this, notificationManager);
                    break;
                case "complete":
                    HandleServerAction.onCompleteJob(jsonObject, this, notificationManager, true);
                    break;
                case "editBooking":
                    HandleServerAction.onEditBookCC(jsonObject, this, notificationManager);
                    break;
                case "confirmed":
                    // paxAppAlert is read as a double, multiplied by 60 and truncated: 1.5 becomes
                    // 90 and 0.25 becomes 15. A missing or non-numeric value throws JSONException,
                    // so no handler runs.
                    int waitingTime = (int)(jsonObject.getDouble("paxAppAlert") * 60.0);
                    HandleServerAction.onAcceptJob(jsonObject, waitingTime, this, notificationManager);
                    break;
                case "startedTrip":
                    HandleServerAction.onStartTrips(jsonObject, this, notificationManager);
                    break;
                case "newInboxPsg":
                    HandleServerAction.onNewInbox(jsonObject, this, notificationManager);
                    break;
                case "incident":
                    HandleServerAction.onIncident(jsonObject, this, notificationManager);
                    break;
                case "stoppedDispatch":
                    HandleServerAction.stopDispatch(jsonObject, this, notificationManager);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // Malformed jsonData or a missing paxAppAlert ends here with only a stack trace, and
            // the message is dropped.
            e.printStackTrace();
        }
    }

    /**
     * Handed to plus so that the child graph gains this module's injection entry for
     * NotificationService.
     */
    private Object createModule() {
        return new NotificationServiceModel();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Log.d(TAG, "GcmIntentService");

        // no user data was saved before => no injection
        if(SqlPersistentStore.getInstance(this).isHaveUserData()) {
            if (!injected) {
                PsgApplication app = (PsgApplication) getApplicationContext();
                // plus extends the application graph with a module that adds to ActivityModule,
                // then inject fills notificationManager on this instance.
                app.getAppGraph().plus(createModule()).inject(this);
                injected = true;
            }

            Map<String, String> data = message.getData();
            String jsonData = data.get("data");
            String action = data.get("action");
            // Both keys are required, and a message lacking either one is skipped silently.
            if (jsonData != null && action != null) {
                handleAction(jsonData, action);
            }
        }
    }

    /**
     * Has no provider methods. It only declares NotificationService as injectable in a graph that
     * already holds ActivityModule's bindings.
     */
    @dagger.Module (injects = NotificationService.class, addsTo = ActivityModule.class)
    public static class NotificationServiceModel {
        public NotificationServiceModel() {
        }
    }
}
