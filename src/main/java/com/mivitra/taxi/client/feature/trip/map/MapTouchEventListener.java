package com.mivitra.taxi.client.feature.trip.map;

import android.view.MotionEvent;

/**
 * A Listener to send a message when the map is touched
 */
public interface MapTouchEventListener {
  public void onMapTouchDown();
  public void onMapTouchUp();
  /**
   * Only move receives the MotionEvent. Down and up carry no event data.
   */
  public void onMapTouchMove(MotionEvent event);
}
