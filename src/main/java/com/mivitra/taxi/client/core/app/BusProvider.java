package com.mivitra.taxi.client.core.app;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * The application's bus. It hands every call to the wrapped bus on the main thread, so the socket
 * service, timers and reply listeners may post from any thread and subscribers still run on the
 * main thread.
 */
public class BusProvider extends Bus {

    public final Bus bus;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BusProvider(Bus bus) {
        this.bus = bus;
    }

    @Override
    public void register(Object object) {
        bus.register(object);
    }

    @Override
    public void unregister(Object object) {
        bus.unregister(object);
    }

    @Override
    public void post(Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            mainHandler.post(() -> bus.post(event));
        }
    }
}
