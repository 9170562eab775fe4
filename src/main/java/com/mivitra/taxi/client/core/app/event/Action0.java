package com.mivitra.taxi.client.core.app.event;

/**
 * A callback that takes nothing and returns nothing.
 */
public interface Action0 {
    void call();
}
