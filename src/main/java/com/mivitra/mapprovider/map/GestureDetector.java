/*
 * Sorts a stream of MotionEvents into small integer results. It records the time of each action
 * type and the distance between the first two pointers when a second pointer goes down and when it
 * goes up. lastUpTime carries over from one gesture to the next, so handleTouch must see every
 * event in order.
 */
package com.mivitra.mapprovider.map;

import android.util.SparseArray;
import android.view.MotionEvent;

public class GestureDetector {

    public static final float TAP_DISTANCE_THRESHOLD = 10;
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;
    public static final int ACTION_MOVE = 2;
    public static final int ACTION_CANCEL = 3;
    public static final int ACTION_POINTER_DOWN = 5;
    public static final int ACTION_POINTER_UP = 6;
    public static final int RESULT_ZOOM = 4;
    public SparseArray<Long> actionTimes = new SparseArray<>();
    public Long lastUpTime;
    public float distanceOnPointerDown;
    public float distanceOnPointerUp;

    public int handleTouch(MotionEvent event) {
        int actionType = event.getActionMasked();
        int pointerCount = event.getPointerCount();
        // Because the time is recorded before the switch, ACTION_UP's own time is stored before
        // resetState copies it into lastUpTime.
        actionTimes.put(actionType, System.currentTimeMillis());
        int result = 0;
        switch (actionType) {
            case ACTION_DOWN:
                break;
            case ACTION_POINTER_DOWN:
                distanceOnPointerDown = MathUtils.distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                result = RESULT_ZOOM;
                break;
            case ACTION_MOVE:
                // moving with more than one pointer
                if (pointerCount > 1) {
                    result = 5;
                }
                break;
            case ACTION_POINTER_UP:
                distanceOnPointerUp = MathUtils.distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                break;
            case ACTION_CANCEL:
                resetState();
                break;
            case ACTION_UP:
                Long upTime = lastUpTime == null ? 0L : lastUpTime;
                // For a two-pointer gesture, a spread that changes by less than
                // TAP_DISTANCE_THRESHOLD gives 3, e.g. 200 to 205 pixels. A larger change, e.g.
                // 200 to 250, gives 6.
                if (actionTimes.get(ACTION_POINTER_DOWN) != null && actionTimes.get(ACTION_POINTER_UP) != null) {
                    boolean canTap = Math.abs(distanceOnPointerUp - distanceOnPointerDown) < TAP_DISTANCE_THRESHOLD;
                    result = canTap ? 3 : ACTION_POINTER_UP;
                } else {
                    // Time from this gesture's down to the previous up. For example, a previous up
                    // at 1000 ms and a down at 1100 ms give 100, so 2 is returned. With no
                    // previous up the base is 0, so the result stays 0.
                    long duration = actionTimes.get(ACTION_DOWN) - upTime;
                    if (duration <= 150) result = ACTION_MOVE;
                }
                resetState();
                break;
        }
        return result;
    }

    private void resetState() {
        lastUpTime = actionTimes.get(ACTION_UP);
        actionTimes.clear();
        distanceOnPointerDown = 0;
        distanceOnPointerUp = 0;
    }
}
