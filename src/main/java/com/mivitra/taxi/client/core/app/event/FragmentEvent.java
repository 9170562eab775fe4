package com.mivitra.taxi.client.core.app.event;

import java.io.Serializable;

/**
 * Asks the main screen to show one of its fragments; it travels on the bus and as the intent extra
 * "event". The model is optional: a Boolean for the bookings list (upcoming or not), an Inbox for the
 * inbox.
 */
public class FragmentEvent implements Serializable {

    public int action;
    public Object model;

    public FragmentEvent(int action) {
        this.action = action;
    }

    public FragmentEvent(int action, Object model) {
        this.action = action;
        this.model = model;
    }

    public int getAction() {
        return action;
    }

    public Object getModel() {
        return model;
    }
}
