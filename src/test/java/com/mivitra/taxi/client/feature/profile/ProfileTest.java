package com.mivitra.taxi.client.feature.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.feature.AccountTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AccountTest {

    @Test
    public void profileShowsTheStoredPassengerAndOpensEdit() throws Exception {
        user = new JSONObject(user).put("firstName", "Ann").put("lastName", "Lee").put("email", "ann@example.com").toString();
        signedIn();
        ProfileFragment profile = openMenu(0);
        assertEquals("Ann Lee", profile.tvFullName.getText().toString());
        assertEquals("+14155550142", profile.mEditTextPhone.getText().toString());
        assertEquals("ann@example.com", profile.mEditTextEmail.getText().toString());

        shadowOf(profile.getActivity()).clickMenuItem(R.id.actionEdit);
        Intent edit = shadowOf(profile.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(ProfileEditActivity.class.getName(), component(edit));
        assertEquals("Lee", edit.getStringExtra("ln"));
    }

    @Test
    public void editRefusesAnInvalidEmailAndSavesToServerAndStore() throws Exception {
        connected();
        ProfileEditActivity edit = host.launch(ProfileEditActivity.class, new Intent(host.app, ProfileEditActivity.class)
                .putExtra("from", "ProfileActivity").putExtra("fn", "Ann").putExtra("ln", "Lee").putExtra("tip", "15%")).get();
        edit.mEditTextEmail.setText("ann@");
        shadowOf(edit).clickMenuItem(R.id.actionSave);
        assertEquals(edit.getString(R.string.invalidate_email), toast());
        assertNull(dispatch.lastRequest("editProfile"));

        edit.mEditTextEmail.setText("ann@example.com");
        shadowOf(edit).clickMenuItem(R.id.actionSave);
        waitFor("saved", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Ann", dispatch.lastRequest("editProfile").path("firstName").asText());
        UserInfo stored = SqlPersistentStore.getInstance(host.app).getUser();
        assertEquals("ann@example.com", stored.getEmail());
        assertTrue(stored.isEditedProfile());
    }

    @Test
    public void cropReturnsA96PixelPng() throws Exception {
        File source = new File(host.app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropActivity crop = host.launch(CropActivity.class, CropActivity.callingIntent(host.app, Uri.fromFile(source))).get();
        idle();
        shadowOf(crop).clickMenuItem(R.id.actionDone);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Uri result = shadowOf(crop).getResultIntent().getParcelableExtra("data");
        try (InputStream in = host.app.getContentResolver().openInputStream(result)) {
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(host.app.getContentResolver().openInputStream(result), null, bounds);
        assertEquals(96, bounds.outWidth);
        assertEquals(96, bounds.outHeight);
    }
}
