/*
 * Launch screen that starts the background service about half a second after resuming, then routes
 * the user according to the sign-in response delivered to its subscriber method. Success leads to
 * the update screen, profile editing, a pending receipt or the main screen. Listed error codes
 * close the socket and show a message, a toast or the update screen. Any other code falls back to
 * the intro, fleet-code or sign-in screen, decided by the intro flag and the stored fleet id. If
 * another screen of the app is already tracked on creation, the splash finishes instead.
 */
package com.mivitra.taxi.client.feature.launch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.response.SignInResponse;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.service.QUPService;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.intro.IntroActivity;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.update.UpdateActivity;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;

public class SplashActivity extends PsgActivity
{
    /**
     * Uses a main-looper handler, so the service start runs on the UI thread and onPause can
     * cancel it.
     */
    public Handler handler2 = new Handler(Looper.getMainLooper());
    public Runnable startServiceTask = () -> {
        Intent intent = new Intent(SplashActivity.this, QUPService.class);
        intent.putExtra("startByUser", true);
        startService(intent);
    };

    @Override
    public int getLayoutResId() {
        return R.layout.splash_activity;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If another screen of the app is already running, bring it back instead of showing the splash
        Context other = lifecycleTracker.getContext();
        // A tracked context that is itself a SplashActivity does not count, so that case continues
        // normally.
        if (other != null && !(other instanceof SplashActivity)) {
            PsgActivity existingActivity = (PsgActivity) other;
            // The existing screen's intent is relaunched only in state 3, but the splash finishes
            // whenever another screen was found.
            if (existingActivity.getState() == 3) {
                startActivity(existingActivity.getIntent());
            }
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the activity pauses within 500 ms, onPause cancels the post and this resume does not
        // start the service.
        handler2.postDelayed(startServiceTask, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler2.removeCallbacks(startServiceTask);
    }

    private void disconnectSocket() {
        // Sends a "disconnect" request through callSocket; every error branch below except -1
        // calls this before reacting.
        RequestEvent event = new RequestEvent("disconnect", 4);
        callSocket(event);
    }

    @Subscribe
    public void onSignInResponse(SignInResponse response) {
        switch (response.getReturnCode()) {
            case 1:
                // Opens the update screen only when NumberUtils.isOlderVersion reports the server
                // revision against the fixed version string and the user has not yet been
                // reminded.
                if (NumberUtils.isOlderVersion(response.getCurrentRev(), "4.6.1406") && !DeviceDB.getInstance(this).isUpdateAppReminded()) {
                    Intent intent1 = new Intent(this, UpdateActivity.class);
                    intent1.putExtra("from", 2);
                    startActivity(intent1);
                }
                else {
                    UserInfo userInfo = SqlPersistentStore.getInstance(this).getUser();
                    // For an unedited profile, opens profile editing pre-filled from the stored
                    // user. The tip is sent as text, so tips of 15 becomes "15%", and the full
                    // name is first and last name joined by a space.
                    if (!userInfo.isEditedProfile()) {
                        String firstName = userInfo.getFirstName();
                        String lastName = userInfo.getLastName();
                        String email = userInfo.getEmail();
                        String urlImage = userInfo.getAvatar();
                        int tip = userInfo.getTips();
                        Intent intent = new Intent(SplashActivity.this, ProfileEditActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("from", "FROM_SIGNIN");
                        intent.putExtra("email", email);
                        intent.putExtra("ln", lastName);
                        intent.putExtra("fn", firstName);
                        intent.putExtra("tip", tip + "%");
                        intent.putExtra("fullN", firstName + " " + lastName);
                        intent.putExtra("url", urlImage);
                        startActivity(intent);
                    } else {
                        // A stored receipt takes precedence over the main screen.
                        if (SqlPersistentStore.getInstance(this).getReceiptOnTop() != null) {
                            startActivityClearTop(PaymentCompletedActivity.class);
                        } else {
                            startActivityClearTop(QUpMainActivity.class);
                        }
                    }


                }
                // The splash closes after any of the three success routes.
                finish();
                break;
            case 0:
                // Server unavailable
                disconnectSocket();
                Messages.showMessage(SplashActivity.this, R.string.server_unavailable, this::finish);
                break;
            case 12:
                // Inactive Fleet
                disconnectSocket();
                // Unlike the other error branches, this one leaves the splash open after the
                // toast.
                Messages.showToast(this, R.string.error_fleet_inactive, false);
                break;
            case 6:
                // Maintenance
                disconnectSocket();
                Messages.showMessage(SplashActivity.this, R.string.server_maintenance, this::finish);
                break;
            case 10:
                //show popup dialog
                disconnectSocket();
                Messages.showMessage(SplashActivity.this, response.getMsg(), this::finish);
                break;
            case 7:
                //open update app screen
                disconnectSocket();
                startActivityClearTop(UpdateActivity.class);
                finish();
                break;
            case -1:
                // Cancel disconnects and closes the splash. Try again rebuilds the authorisation
                // parameters from the stored user and sends a "register" request in mode 3,
                // without disconnecting.
                Messages.showMessageConfirm(this, R.string.error_connection,
                        R.string.cancel, R.string.try_again,
                        () -> {
                            disconnectSocket();
                            finish();
                        },
                        () -> {
                            UserInfo userInfo = SqlPersistentStore.getInstance(this).getUser();
                            JSONObject params = ServiceUtils.getJSONAuthorise(userInfo, this);
                            RequestEvent event = new RequestEvent(params, "register");
                            event.setMode(3);
                            callSocket(event);
                        });
                break;
            // Any return code not listed above, for example 2, lands here.
            default:
                disconnectSocket();
                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                // The intro keeps showing until IntroActivity stores "IS_SKIP". After that, the
                // stored fleet id chooses between fleet-code entry and sign-in, the same rule
                // finishIntro applies.
                if (!Boolean.valueOf(mPrefs.getBoolean("IS_SKIP", false))) {
                    startActivityClearTop(IntroActivity.class);
                } else {
                    if (TextUtils.isEmpty(DeviceDB.getInstance(SplashActivity.this).getFleetId())) {
                        startActivityClearTop(FleetCodeActivity.class);
                    } else {
                        startActivityClearTop(SignInActivity.class);
                    }
                }
                finish();
        }
    }
}
