/*
 * Checks the passenger profile: the profile page opened from the menu, its editor, and the avatar
 * photo flow. The first test rewrites the passenger's names and email before signing in, so the
 * page has values to show. The editor test saves three times. A bad email or tip must be refused
 * without any editProfile request, and a valid save must reach both the server and the local
 * store. The photo test drives the gallery result, the crop screen and the editor's result
 * handling by hand, then decodes the uploaded avatar.
 */
package com.mivitra.taxi.client.feature.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.feature.AccountTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AccountTest {

    @Test
    public void profileShowsTheStoredPassengerAndOpensEdit() throws Exception {
        // The shared user JSON is extended before signing in, so the stored passenger carries
        // these names and this email.
        user = new JSONObject(user).put("firstName", "Ann").put("lastName", "Lee").put("email", "ann@example.com").toString();
        signedIn();
        ProfileFragment profile = openMenu(0);
        assertEquals("Ann Lee", profile.tvFullName.getText().toString());
        assertEquals("+14155550142", profile.mEditTextPhone.getText().toString());
        assertEquals("ann@example.com", profile.mEditTextEmail.getText().toString());

        shadowOf(profile.getActivity()).clickMenuItem(R.id.actionEdit);
        // The edit screen is started for a result and receives the last name as the ln extra.
        Intent edit = shadowOf(profile.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(ProfileEditActivity.class.getName(), component(edit));
        assertEquals("Lee", edit.getStringExtra("ln"));
    }

    @Test
    public void editRefusesAnInvalidEmailOrTipAndSavesToServerAndStore() throws Exception {
        connected();
        ProfileEditActivity edit = host.launch(ProfileEditActivity.class, new Intent(host.app, ProfileEditActivity.class)
                .putExtra("from", "ProfileActivity").putExtra("fn", "Ann").putExtra("ln", "Lee").putExtra("tip", "15%")).get();
        // An address with nothing after the @ is refused with a toast, and no request is sent.
        edit.mEditTextEmail.setText("ann@");
        shadowOf(edit).clickMenuItem(R.id.actionSave);
        assertEquals(edit.getString(R.string.invalidate_email), toast());
        assertNull(dispatch.lastRequest("editProfile"));

        edit.mEditTextEmail.setText("ann@example.com");
        // A tip with a decimal part is refused with the update-failure toast, again before any
        // request goes out.
        edit.mEditTextTip.setText("12.5%");
        shadowOf(edit).clickMenuItem(R.id.actionSave);
        assertEquals(edit.getString(R.string.update_profile_fail), toast());
        assertNull(dispatch.lastRequest("editProfile"));

        edit.mEditTextTip.setText("15%");
        shadowOf(edit).clickMenuItem(R.id.actionSave);
        // The valid save sends editProfile and finishes the editor with RESULT_OK; the stored user
        // then holds the new email and the edited flag.
        waitFor("saved", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Ann", dispatch.lastRequest("editProfile").path("firstName").asText());
        UserInfo stored = SqlPersistentStore.getInstance(host.app).getUser();
        assertEquals("ann@example.com", stored.getEmail());
        assertTrue(stored.isEditedProfile());
    }

    @Test
    public void pickedPhotoIsCroppedPreviewedAndUploaded() throws Exception {
        connected();
        ProfileFragment profile = openMenu(0);
        shadowOf(profile.getActivity()).clickMenuItem(R.id.actionEdit);
        ActivityController<? extends Activity> controller = host.launch(shadowOf(profile.getActivity()).getNextStartedActivityForResult().intent);
        ProfileEditActivity edit = (ProfileEditActivity) controller.get();
        File source = new File(host.app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            // A 300 by 200 PNG written to app storage serves as the gallery pick.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the gallery hands back the photo; the crop screen opens over the editor
        edit.onActivityResult(edit.REQUEST_GALLERY, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        Intent cropIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The editor is paused and stopped while the crop screen covers it. It is then restarted,
        // given the result and resumed, which is the order in which Android delivers a result to
        // an activity that was covered.
        controller.pause().stop();
        CropActivity crop = host.launch(CropActivity.class, cropIntent).get();
        idle();
        shadowOf(crop).clickMenuItem(R.id.actionDone);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        controller.restart();
        shadowOf(edit).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        controller.resume();
        host.run(2000);
        // The preview holds the cropped bitmap, 96 pixels wide, rather than the 300-pixel-wide
        // source.
        assertEquals(96, ((BitmapDrawable) edit.mAvatarProfile.getDrawable()).getBitmap().getWidth());

        edit.mEditTextFirstName.setText("Ann");
        edit.mEditTextLastName.setText("Lee");
        edit.mEditTextEmail.setText("ann@example.com");
        shadowOf(edit).clickMenuItem(R.id.actionSave);
        // Waits for an editProfile request whose avatar field is not empty, so a save without the
        // photo would not satisfy it.
        waitFor("uploaded", () -> dispatch.lastRequest("editProfile") != null
                && !dispatch.lastRequest("editProfile").path("avatar").asText().isEmpty());
        // The avatar arrives as Base64 text, and the MIME decoder also accepts it when it is
        // broken into lines.
        byte[] sent = Base64.getMimeDecoder().decode(dispatch.lastRequest("editProfile").path("avatar").asText());
        // A PNG file begins with one signature byte followed by the ASCII letters PNG, so bytes 1
        // to 3 identify the format.
        assertEquals("PNG", new String(sent, 1, 3, "US-ASCII"));
        Bitmap uploaded = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        // The upload is the square crop, 96 by 96, not the 300 by 200 source.
        assertEquals(96, uploaded.getWidth());
        assertEquals(96, uploaded.getHeight());
    }
}
