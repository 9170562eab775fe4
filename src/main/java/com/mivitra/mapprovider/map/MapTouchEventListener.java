/*
 * Receives raw map touches split into down, up and move events.
 */
package com.mivitra.mapprovider.map;

import android.view.MotionEvent;

public interface MapTouchEventListener {
    void onMapTouchDown();

    void onMapTouchUp();

    void onMapTouchMove(MotionEvent ev);
}
