package com.mivitra.taxi.client.core.util;

import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Threading of the app's streams: the work runs in the background and its results reach the main
 * thread.
 */
public class Observables {

    public static <T> ObservableTransformer<T, T> apply() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Also ends the stream with the given lifecycle event of its screen.
     */
    public static <T> ObservableTransformer<T, T> apply(LifecycleTransformer<T> lifecycle) {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(lifecycle);
    }
}
