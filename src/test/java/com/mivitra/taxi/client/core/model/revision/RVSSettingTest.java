/*
 * Checks RVSSetting.isChanged against a stored setting. Only the revisions it tracks count, and a
 * fleet counts only when it appears in both settings.
 */
package com.mivitra.taxi.client.core.model.revision;

import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RVSSettingTest {

    private final Gson gson = new Gson();

    private RVSSetting setting(String json) {
        return gson.fromJson(json, RVSSetting.class);
    }

    @Test
    public void onlyTrackedRevisionsOfCommonFleetsCountAsChanged() {
        RVSSetting stored = setting("{userInfo:1, operation:1, inbox:0, fleetInfo:[{fleetId:'f1', fleetInfo:1, fareFlat:1}]}");

        // A different inbox revision alone is not a change.
        assertFalse(setting("{userInfo:1, operation:1, inbox:5, fleetInfo:[{fleetId:'f1', fleetInfo:1, fareFlat:1}]}").isChanged(stored));
        // f2 is not in the stored setting, so its revision 9 is ignored.
        assertFalse(setting("{userInfo:1, operation:1, fleetInfo:[{fleetId:'f2', fleetInfo:9}]}").isChanged(stored));
        assertTrue(setting("{userInfo:2, operation:1, fleetInfo:[]}").isChanged(stored));
        assertTrue(setting("{userInfo:1, operation:1, fleetInfo:[{fleetId:'f1', fleetInfo:1, fareFlat:2}]}").isChanged(stored));
        // A version field the stored setting lacks counts as a change.
        assertTrue(setting("{userInfo:1, operation:1, version:'4.7', fleetInfo:[]}").isChanged(stored));

        RVSSetting twoFleets = setting("{userInfo:1, operation:1, fleetInfo:[{fleetId:'f1', fleetInfo:1}, {fleetId:'f2', fleetInfo:1}]}");
        assertTrue(setting("{userInfo:1, operation:1, fleetInfo:[{fleetId:'f1', fleetInfo:1}, {fleetId:'f2', fleetInfo:2}]}").isChanged(twoFleets));
    }
}
