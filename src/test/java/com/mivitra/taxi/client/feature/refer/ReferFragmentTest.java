/*
 * Checks that, for a signed-in account, the refer screen's share control launches a system
 * chooser. The send intent wrapped inside that chooser must carry the fleet's invitation subject
 * and text. The screen is opened through the inherited menu helper, and the test polls until an
 * activity is started.
 */
package com.mivitra.taxi.client.feature.refer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.feature.AccountTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferFragmentTest extends AccountTest {

    @Test
    public void shareSendsTheFleetsInvitation() throws Exception {
        signedIn();
        ReferFragment refer = openMenu(5);
        click(refer.getView().findViewById(R.id.llShare));
        Intent[] chooser = new Intent[1];
        // The one-slot array lets the lambda keep the first intent it finds; once it is set, later
        // polls short-circuit instead of taking another started activity.
        waitFor("share", () -> chooser[0] != null || (chooser[0] = nextActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the real share intent under EXTRA_INTENT, so the subject and text are
        // read from that inner intent.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("A ride for you", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Ride with Taxi Group: use my code when you sign up.", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
