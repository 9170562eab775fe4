/*
 * Carries a toolbar navigation direction, UP or DOWN, as an int code read back through getAction.
 */
package com.mivitra.taxi.client.feature.trip.event;

public class ToolBarNavigationEvent {
    public static final int UP = 0;
    public static final int DOWN = 1;
    public int action;

    public ToolBarNavigationEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

}
