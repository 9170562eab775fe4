/*
 * Drives the app's two push-related services directly, through start intents on the host, for a
 * signed-in and connected passenger. One test checks that an inbox push raises the stored unread
 * count and posts a notification. The other checks that a token refresh reaches both the dispatch
 * server and the locally stored user.
 */
package com.mivitra.taxi.client.feature.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.feature.AccountTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AccountTest {

    @Test
    public void newInboxPushIsCountedAndNotified() throws Exception {
        connected();
        SqlPersistentStore store = SqlPersistentStore.getInstance(host.app);
        // The assertions below compare against this count rather than a fixed number, so messages
        // already in the store do not matter.
        int unread = store.getInboxNumber();
        // a message without data is passed over
        host.service(new Intent(host.app, NotificationService.class).putExtra("action", "newInboxPsg")).startCommand(0, ++host.startId);
        assertEquals(unread, store.getInboxNumber());
        host.service(new Intent(host.app, NotificationService.class).putExtra("action", "newInboxPsg")
                .putExtra("data", "{_id:'m1', title:'Hello', content:'<p>Hi</p>'}")).startCommand(0, ++host.startId);
        assertEquals(unread + 1, store.getInboxNumber());
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two pushes were started but only one notification is expected.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void refreshedTokenIsStoredAndSentToTheServer() throws Exception {
        connected();
        host.service(new Intent(host.app, QUpFirebaseInstanceIDService.class)).startCommand(0, ++host.startId);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token update goes out asynchronously, so the test polls for the server's recorded
        // request before reading its deviceToken field.
        waitFor("token sent", () -> dispatch.lastRequest("updateDeviceToken") != null);
        assertEquals(token, dispatch.lastRequest("updateDeviceToken").path("deviceToken").asText());
        assertEquals(token, SqlPersistentStore.getInstance(host.app).getUser().getDeviceToken());
    }
}
