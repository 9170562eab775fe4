/*
 * Exercises the fleet code screen. A known code must be stored as the device's fleet id and lead
 * to sign-in. An unknown code must show the invalid-code toast, start no activity and leave the
 * stored id as it was.
 */
package com.mivitra.taxi.client.feature.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.feature.AccountTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FleetCodeActivityTest extends AccountTest {

    /**
     * Launches a fresh screen, types the code and presses continue, then returns the activity so a
     * test can read its resources afterwards.
     */
    FleetCodeActivity submit(String code) {
        FleetCodeActivity activity = host.launch(FleetCodeActivity.class, new Intent(host.app, FleetCodeActivity.class)).get();
        activity.edtFleetCode.setText(code);
        click(activity.findViewById(R.id.btnContinueFleet));
        return activity;
    }

    @Test
    public void knownCodeIsStoredAndOpensSignIn() throws Exception {
        submit("TAXIGROUP");
        assertEquals(SignInActivity.class.getName(), component(host.nextActivity(5000)));
        assertEquals("TAXIGROUP", DeviceDB.getInstance(host.app).getFleetId());
    }

    @Test
    public void unknownCodeIsRefused() throws Exception {
        FleetCodeActivity activity = submit("nofleet");
        waitFor("toast", () -> activity.getString(R.string.error_input_fleet_code_invalid).equals(toast()));
        assertNull(nextActivity());
        // The refused code must not overwrite the stored id; the expected lowercase "taxigroup"
        // differs in case from the accepted "TAXIGROUP", so any stray write would show.
        assertEquals("taxigroup", DeviceDB.getInstance(host.app).getFleetId());
    }
}
