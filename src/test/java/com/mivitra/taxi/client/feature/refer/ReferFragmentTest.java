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
        Intent chooser = host.nextActivity(5000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("A ride for you", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Ride with Taxi Group: use my code when you sign up.", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
