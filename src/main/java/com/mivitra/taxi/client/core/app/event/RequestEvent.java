/*
 * Holds one request as a string action plus an optional payload object, a mode code and a
 * listener, with integer constants for mode values and connection actions. Events compare and hash
 * by their action alone.
 */
package com.mivitra.taxi.client.core.app.event;

import com.mivitra.taxi.client.core.service.QUpListener;

import org.json.JSONObject;

public class RequestEvent {

    public static final int WITH_OUT_ON = 1;
    public static final int WITH_OUT_ERROR = 2;

    public static final int CONNECT = 3;
    public static final int DISCONNECT = 4;
    public static final int REGISTRATION = 5;
    public static final int LOG_OUT = 6;
    public static final String ACTION_DISCONNECT = "disconnect";
    public int mode = 0;
    public String action;
    public Object object;
    public QUpListener listener;

    public RequestEvent(Object ob, String ac) {
        this.object = ob;
        this.action = ac;
    }

    public RequestEvent(String ac, int mode) {
        this.action = ac;
        this.mode = mode;
    }

    public RequestEvent(String ac) {
        this.action = ac;
    }

    /**
     * Creates an empty JSONObject the first time the payload is read while null, so callers never
     * get null; that empty object is then kept in the field.
     */
    public Object getObject() {
        if (object == null) {
            object = new JSONObject();
        }
        return object;
    }

    /**
     * Only the action counts, so two events with the same action but a different payload or mode
     * are equal, and one stands for the other in a set; both methods need a non-null action.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof RequestEvent
                && action.equals(((RequestEvent) o).getAction());
    }

    @Override
    public int hashCode() {
        return action.hashCode();
    }

    public String getAction() {
        return action;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public QUpListener getListener() {
        return listener;
    }

    public void setListener(QUpListener listener) {
        this.listener = listener;
    }
}
