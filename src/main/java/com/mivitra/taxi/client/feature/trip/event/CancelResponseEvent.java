package com.mivitra.taxi.client.feature.trip.event;

/**
 * Event carrying the server's reply to a cancel request.
 */
public class CancelResponseEvent {

    public Object object;

    public CancelResponseEvent(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
