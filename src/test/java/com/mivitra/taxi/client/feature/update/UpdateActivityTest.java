/*
 * Checks the update prompt for three values of its "from" extra. With 0 it is a forced update that
 * hides the remind and no buttons and opens the store page. With 2, "remind later" goes on to the
 * main screen without storing anything. With 1 and a signed-in account, "no thanks" is stored and
 * the prompt continues to the profile editor as a sign-in would.
 */
package com.mivitra.taxi.client.feature.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.feature.AccountTest;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest extends AccountTest {

    UpdateActivity open(int from) {
        // The int extra "from" selects the prompt's mode, and each call launches a new screen.
        return host.launch(UpdateActivity.class, new Intent(host.app, UpdateActivity.class).putExtra("from", from)).get();
    }

    @Test
    public void forcedUpdateOffersOnlyTheStore() {
        UpdateActivity update = open(0);
        assertEquals(View.GONE, update.btnRemind.getVisibility());
        assertEquals(View.GONE, update.btnNo.getVisibility());
        assertEquals(update.getString(R.string.inform_force_update), update.txtUpdate.getText().toString());
        click(update.findViewById(R.id.btn_update_now));
        Intent store = nextActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link opens the details page for the app's own package id.
        assertEquals("market://details?id=com.mivitra.taxi", store.getDataString());
    }

    @Test
    public void remindLaterContinuesToMainWithoutRemembering() {
        click(open(2).btnRemind);
        assertEquals(QUpMainActivity.class.getName(), component(nextActivity()));
        // "Remind later" must leave the reminded flag unset, unlike "no thanks".
        assertFalse(DeviceDB.getInstance(host.app).isUpdateAppReminded());
    }

    @Test
    public void noThanksIsRememberedAndContinuesSignInToProfile() {
        signedIn();
        click(open(1).btnNo);
        assertTrue(DeviceDB.getInstance(host.app).isUpdateAppReminded());
        Intent next = nextActivity();
        assertEquals(ProfileEditActivity.class.getName(), component(next));
        assertEquals("FROM_SIGNIN", next.getStringExtra("from"));
    }
}
