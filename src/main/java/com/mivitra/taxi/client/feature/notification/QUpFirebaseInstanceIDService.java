/*
 * Reacts to Firebase token refreshes. On the first call it injects the Otto Bus through a child
 * graph built from FirebaseModule. It then reads the current token, stores it in the local
 * database and posts it as a TokenEvent. The injected flag makes injection happen once per
 * instance, and that injection must come before bus.post.
 */
package com.mivitra.taxi.client.feature.notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.mivitra.taxi.client.core.app.ActivityModule;
import com.mivitra.taxi.client.core.app.PsgApplication;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.service.event.TokenEvent;
import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * This class present logic for getting updated token from Firebase.
 */
public class QUpFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Inject
    public Bus bus;

    public boolean injected;

    private Object createModule() {
        return new FirebaseModule();
    }

    @Override
    public void onTokenRefresh() {
        if (!injected) {
            PsgApplication app = (PsgApplication) getApplicationContext();
            app.getAppGraph().plus(createModule()).inject(this);
            injected = true;
        }

        // The token is saved before the event is posted, so the stored value already matches the
        // posted one when Otto dispatches to subscribers.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Save current token
        SqlPersistentStore.getInstance(this).updateToken(refreshedToken);
        bus.post(new TokenEvent(refreshedToken));
        super.onTokenRefresh();
    }
    /**
     * Declares only the injection entry for this service on top of ActivityModule's bindings.
     */
    @dagger.Module (injects = QUpFirebaseInstanceIDService.class, addsTo = ActivityModule.class)
    public static class FirebaseModule {
        public FirebaseModule() {
        }
    }
}
