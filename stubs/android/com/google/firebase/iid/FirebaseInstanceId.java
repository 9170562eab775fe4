// Stand-in for Firebase's instance id (token service, not reachable here): the token is a random
// id made once per install and kept in the app's preferences. When it is made, the app's
// INSTANCE_ID_EVENT service is started so the app learns of it, as Firebase does.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;

    private final Application application;

    private FirebaseInstanceId(Application application) {
        this.application = application;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(ActivityThread.currentApplication());
        }
        return instance;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = application.getSharedPreferences(PREFS, 0);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
            application.startService(new Intent(INSTANCE_ID_EVENT).setPackage(application.getPackageName()));
        }
        return token;
    }
}
