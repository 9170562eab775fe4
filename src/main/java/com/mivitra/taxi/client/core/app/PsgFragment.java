package com.mivitra.taxi.client.core.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mivitra.taxi.client.core.app.event.Action0;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.util.Observables;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Bus;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import javax.inject.Inject;

/**
 * Base fragment attached to a {@link PsgActivity}.
 * <p>
 * Subclasses implement {@link #getLayoutId()} to supply their own layout.
 */
public abstract class PsgFragment extends RxFragment {

    @Inject
    public Bus bus;

    public PsgActivity activity;
    /**
     * Taken from the runtime class, so each subclass gets its own name. onResume also builds the
     * analytics screen name from it.
     */
    public final String TAG = getClass().getSimpleName();
    public Unbinder unbinder;

    /**
     * @return layout id of fragment
     */
    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        // The host must be a PsgActivity, or this cast throws. Injection happens here, so bus is
        // null until onCreateView runs.
        activity = (PsgActivity) getActivity();
        activity.inject(this);
        // Registers only after inject() has set bus. It is paired with the unregister in
        // onDestroyView, so registration follows the view's lifetime, not the fragment's.
        bus.register(this);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        // Kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Adds the ads view to the host activity.
     */
    public void showAds() {
        if (activity != null)
            activity.addAdsView();
    }

    /**
     * Removes the ads view from the host activity.
     */
    public void hideAds() {
        if (activity != null)
            activity.removeAdsView();
    }

    /**
     * Does nothing while no activity is attached, like the other ads helpers.
     */
    public void setupAds() {
        if (activity != null)
            activity.setupAds();
    }

    @Override
    public void onDestroyView() {
        // Unregisters first, so no bus event reaches the fragment after its views are unbound and
        // activity is cleared.
        bus.unregister(this);
        if (unbinder != null)
            unbinder.unbind();
        // From here on, every helper that checks activity becomes a no-op.
        activity = null;
        Log.e(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            PsgApplication application = (PsgApplication) activity.getApplication();
            if (application != null) {
                Tracker mTracker = application.getTracker();
                // Removes every "Fragment" in the class name. For example, "ProfileFragment" is
                // sent as "Profile".
                String sName = TAG.replace("Fragment","");
                mTracker.setScreenName(sName);
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
    }
    /**
     * update the action bar in current fragment
     * @param rStringId is an id of string
     */
    public final void setActionBarTitle(int rStringId) {
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(rStringId);
            }
        }
    }


    /**
     * Resolves a color resource.
     *
     * @param color Determines the desired color.
     * @return the resolved color, or {@code color} itself when no activity is attached
     */
    public final int getColor(int color) {
        if (activity != null) {
            return ContextCompat.getColor(activity, color);
        }
        return color;
    }

    /**
     * Sends a request through the host activity's socket.
     * @param event is request
     */
    public final void sendRequest(RequestEvent event) {
       if (activity != null)
           activity.callSocket(event);
    }

    /**
     * Starts the given activity, clearing the activities above it.
     * @param tClass is a class
     */
    public final void navigateTo(Class<?> tClass) {
        if (activity != null) {
            Intent intent = new Intent(activity, tClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }


    /**
     * Runs the callback once, unless the fragment is destroyed first.
     *
     * @param callback Your callback
     */
    public void subscribeUntilDestroy(final Action0 callback) {
        // Emits one placeholder item and completes. Only the item's arrival matters.
        // bindUntilEvent(DESTROY) drops it if the fragment is destroyed first, and errors are only
        // printed.
        Observable.create((ObservableEmitter<Object> emitter) -> {
            emitter.onNext("value");
            emitter.onComplete();
        }).compose(Observables.apply(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(o -> callback.call(), Throwable::printStackTrace);}
}
