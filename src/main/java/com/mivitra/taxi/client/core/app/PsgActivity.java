package com.mivitra.taxi.client.core.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.Banner;
import com.mivitra.taxi.client.core.service.QUPService;
import com.mivitra.taxi.client.core.service.QUpListener;
import com.mivitra.taxi.client.core.service.event.SocketEvent;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.update.UpdateActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * Base of every screen. It shows {@link #getLayoutResId()}, binds the views, sets the toolbar (id
 * {@code toolbar}, optional) as the action bar, then injects itself from the app graph plus
 * {@link ActivityModule} and {@link FragmentModule} and registers on the bus. Requests go to the
 * bound {@link QUPService} through {@link #callSocket(RequestEvent)}.
 */
public abstract class PsgActivity extends RxAppCompatActivity {

    public static final int STATE_CREATED = 1;
    public static final int STATE_RESUMED = 2;
    public static final int STATE_STOPPED = 3;
    public static final int STATE_DESTROYED = 4;

    @Inject
    public Bus bus;
    @Inject
    public LifecycleTracker lifecycleTracker;
    @Inject
    public QUpListener listener;

    public final String logTag = getClass().getSimpleName();
    public Toolbar toolbar;
    public FirebaseAnalytics mFirebaseAnalytics;
    public ObjectGraph activityGraph;

    public QUPService service;
    public boolean bound;
    public boolean startServiceNeeded;
    /** Requests made before the service is bound; sent once it is. */
    public final List<RequestEvent> pendingEvents = new ArrayList<>();
    /** Work held back while the state is saved; run on the next resume. */
    public final List<Runnable> pendingRunnables = new ArrayList<>();
    public boolean stateSaved;
    public int state;
    public View adsView;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (!(binder instanceof QUPService.LocalService)) return;
            service = ((QUPService.LocalService) binder).getService();
            if (startServiceNeeded && !service.socket.connected()) {
                startService(new Intent(PsgActivity.this, QUPService.class));
            }
            List<RequestEvent> events = new ArrayList<>(pendingEvents);
            pendingEvents.clear();
            for (RequestEvent event : events) {
                callSocket(event);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * Socket events that end the session. The screen in front takes the user to sign in again
     * (the service has already reset the local data), or to the update screen.
     */
    public final Object sessionListener = new Object() {
        @Subscribe
        public void onSocketEvent(SocketEvent event) {
            if (lifecycleTracker.getContext() != PsgActivity.this) return;
            switch (event.status) {
                case QUPService.ACTION_DUPLICATED_ACCOUNT:
                    Messages.showMessage(PsgActivity.this, getString(R.string.duplicated_account), PsgActivity.this::signInAgain);
                    break;
                case QUPService.ACTION_DO_ANY_THING:
                    Messages.showMessage(PsgActivity.this, getString(R.string.signed_out), PsgActivity.this::signInAgain);
                    break;
                case QUPService.ACTION_SERVER_MSG:
                    Messages.showMessage(PsgActivity.this, event.msg, PsgActivity.this::signInAgain);
                    break;
                case "reconnect":
                    if (event.code == 7) {
                        startActivityClearTop(UpdateActivity.class);
                        finish();
                    } else if (event.code == 3) {
                        signInAgain();
                    }
                    break;
            }
        }
    };

    public void signInAgain() {
        startActivityClearTop(SignInActivity.class);
        finish();
    }

    /**
     * @return the layout shown by this screen
     */
    public abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = STATE_CREATED;
        setContentView(getLayoutResId());
        ButterKnife.bind(this);
        // The action bar must exist before injection: ActivityModule provides it once per graph.
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        activityGraph = ((PsgApplication) getApplication()).getAppGraph()
                .plus(new ActivityModule(this), new FragmentModule());
        activityGraph.inject(this);
        bus.register(this);
        bus.register(sessionListener);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        bound = bindService(new Intent(this, QUPService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        stateSaved = false;
        state = STATE_CREATED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        state = STATE_RESUMED;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        stateSaved = false;
        List<Runnable> runnables = new ArrayList<>(pendingRunnables);
        pendingRunnables.clear();
        for (Runnable runnable : runnables) {
            runnable.run();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        state = STATE_STOPPED;
    }

    @Override
    protected void onDestroy() {
        state = STATE_DESTROYED;
        bus.unregister(this);
        bus.unregister(sessionListener);
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
        service = null;
        super.onDestroy();
    }

    /**
     * @return one of the STATE_ values; Splash brings back a screen that is STATE_STOPPED
     */
    public int getState() {
        return state;
    }

    /**
     * Injects an object (a fragment or a view of this screen) from this screen's graph.
     */
    public void inject(Object object) {
        activityGraph.inject(object);
    }

    /**
     * Runs now, or on the next resume if the screen's state is already saved (fragment
     * transactions would fail). Dropped once the screen is destroyed.
     */
    public void runWithLifecycle(Runnable runnable) {
        if (state == STATE_DESTROYED) return;
        if (stateSaved) {
            pendingRunnables.add(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Hands a request to the socket service by its mode. The reply goes to this screen's
     * {@link QUpListener}, which posts it on the bus.
     */
    public void callSocket(RequestEvent event) {
        if (event.getListener() == null) {
            event.setListener(listener);
        }
        if (service == null) {
            pendingEvents.add(event);
            return;
        }
        switch (event.getMode()) {
            case RequestEvent.WITH_OUT_ON:
                // A chat message is marked pending, so the server's ack (or its absence) sets its status
                if (QUPService.ACTION_SEND_MESSAGE.equals(event.getAction()) && event.getObject() instanceof JSONObject) {
                    service.saveWaitingAckForChat(((JSONObject) event.getObject()).optString("id"));
                }
                service.callSocketWithoutOn(event.getObject(), event.getAction(), event.getListener());
                break;
            case RequestEvent.WITH_OUT_ERROR:
                service.callSocketWithoutError(event.getObject(), event.getAction(), event.getListener());
                break;
            case RequestEvent.CONNECT:
                service.connect(event.getObject(), true);
                break;
            case RequestEvent.DISCONNECT:
                service.disconnect();
                break;
            case RequestEvent.REGISTRATION:
                service.registration(event.getObject(), event.getAction());
                break;
            case RequestEvent.LOG_OUT:
                service.logOut(event.getListener());
                break;
            default:
                service.callSocket(event.getObject(), event.getAction(), event.getListener());
        }
    }

    /**
     * Starts the socket service when it is not connected (e.g. the screen was opened from a
     * notification after the app was closed), so it re-registers the stored user.
     */
    public void startServiceIfNeeded() {
        startServiceNeeded = true;
        if (service != null && !service.socket.connected()) {
            startService(new Intent(this, QUPService.class));
        }
    }

    /**
     * Asks the server for a new map provider token; the service stores the pushed reply.
     */
    public void getMapToken() {
        callSocket(new RequestEvent(QUPService.ACTION_GET_TOKEN, RequestEvent.WITH_OUT_ON));
    }

    public void startActivityClearTop(Class<?> tClass) {
        Intent intent = new Intent(this, tClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public View findById(int id) {
        return findViewById(id);
    }

    /**
     * Shows the stored banner, and asks the server for the current ones; the banner is shown again
     * when they arrive.
     */
    public void setupAds() {
        RequestEvent event = new RequestEvent(QUPService.ACTION_GET_BANNER_ADS, RequestEvent.WITH_OUT_ERROR);
        event.setListener((action, response) -> {
            listener.onSocketResponse(action, response);
            runOnUiThread(this::addAdsView);
        });
        callSocket(event);
        addAdsView();
    }

    /**
     * Puts the first stored banner under the screen, which gives up the room the banner takes.
     */
    public void addAdsView() {
        if (adsView != null || state == STATE_DESTROYED) return;
        List<Banner> banners = SqlPersistentStore.getInstance(this).getBanners();
        if (banners == null || banners.isEmpty()) return;
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(this).load(banners.get(0).getImage()).into(imageView);
        ViewGroup content = findViewById(android.R.id.content);
        adsView = imageView;
        // The screen moves after the pass in progress: a pager makes its pages, which ask for the
        // banner, while it is being measured.
        content.post(() -> {
            if (adsView != imageView || state == STATE_DESTROYED) return;
            View screen = content.getChildAt(0);
            content.removeView(screen);
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(screen, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            column.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.ads_height)));
            content.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        });
    }

    public void removeAdsView() {
        if (adsView != null) {
            if (adsView.getParent() != null) ((ViewGroup) adsView.getParent()).removeView(adsView);
            adsView = null;
        }
    }
}
