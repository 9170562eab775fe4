/*
 * Drives the sign-in screen through its refusals, the code exchange with the dispatch server, the
 * phone-state permission request and the hidden server switch. Each test starts from a newly
 * launched screen that already shows the "+1" country code. The main flow types a phone number and
 * ticks the terms, then confirms sending and checks what the server received. It tries a wrong
 * code and then the right one, and follows into the profile editor to save a profile and reach the
 * main screen. Server traffic is inspected through the inherited dispatch handle, which keeps the
 * last request per event name.
 */
package com.mivitra.taxi.client.feature.signin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.feature.AccountTest;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest extends AccountTest {

    SignInActivity signIn;

    @Before
    public void open() throws Exception {
        signIn = host.launch(SignInActivity.class, new Intent(host.app, SignInActivity.class)).get();
        // Waiting for "+1" lets country detection finish before a test types, so formatting and
        // request checks see the final country.
        waitFor("country", () -> "+1".equals(signIn.tvCountryCode.getText().toString()));
    }

    @Test
    public void emptyPhoneOrUntickedTermsAreRefused() {
        // The register request seen before the clicks is kept so that the final assertSame proves
        // neither refused press sent a new one.
        Object before = dispatch.lastRequest("register");
        click(signIn.findViewById(R.id.btn_send));
        // An empty phone is refused with a toast, while a phone with the terms unticked is refused
        // with a dialog message, so two different helpers read them.
        assertEquals(signIn.getString(R.string.fill_phone), toast());

        signIn.mPhoneEdit.setText("2025550143");
        click(signIn.findViewById(R.id.btn_send));
        assertEquals(signIn.getString(R.string.check_tou), message());
        assertSame(before, dispatch.lastRequest("register"));
    }

    @Test
    public void codeIsSentWrongCodeRefusedRightCodeOpensProfileOfNewUser() throws Exception {
        // typed key by key, through the field's filter
        for (char key : "2025550143".toCharArray()) signIn.mPhoneEdit.append(String.valueOf(key));
        // Appending one character at a time runs the field's input filter on every key;
        // "2025550143" ends up as "202 555-0143".
        assertEquals("202 555-0143", signIn.mPhoneEdit.getText().toString());
        // Clicking the surrounding row, not the checkbox itself, must tick the box.
        click(signIn.findViewById(R.id.llCheckbox));
        assertTrue(signIn.cbTerm.isChecked());
        click(signIn.findViewById(R.id.btn_send));
        // Confirms the dialog that the send press opens; the code pane only appears after that.
        positive();
        waitFor("code pane", () -> signIn.findViewById(R.id.l2).getVisibility() == View.VISIBLE);
        // The number reaches the server in its formatted form, with the space and dash included.
        assertEquals("202 555-0143", dispatch.lastRequest("register").path("phone").path("number").asText());

        String code = dispatch.getLastCode();
        // Picks a code that surely differs from the issued one: "1111" if the server issued
        // "0000", otherwise "0000". Setting the text alone triggers verification; no button is
        // pressed.
        signIn.mCodeVerify.setText(code.equals("0000") ? "1111" : "0000");
        waitFor("wrong code", () -> signIn.getString(R.string.incorrect_verify_code).equals(toast()));

        signIn.mCodeVerify.setText(code);
        Intent next = host.nextActivity(10000);
        assertEquals(ProfileEditActivity.class.getName(), component(next));
        assertEquals("FROM_SIGNIN", next.getStringExtra("from"));
        // The stored phone is the first element of the pair that also holds the country.
        assertEquals("202 555-0143", DeviceDB.getInstance(host.app).getPhoneNumberAndCountry()[0]);

        // the sign-in started the token service: the next screen still reaches the socket service
        ProfileEditActivity edit = (ProfileEditActivity) host.launch(next).get();
        edit.mEditTextFirstName.setText("Ann");
        edit.mEditTextLastName.setText("Lee");
        edit.mEditTextEmail.setText("ann@example.com");
        // Saving through the menu item must send editProfile and open the main screen, showing
        // that a newly launched screen still reaches the server after sign-in.
        shadowOf(edit).clickMenuItem(R.id.actionSave);
        assertEquals(QUpMainActivity.class.getName(), component(host.nextActivity(10000)));
        assertEquals("Ann", dispatch.lastRequest("editProfile").path("firstName").asText());
    }

    @Test
    public void asksForThePhoneStateItDetectsTheCountryWith() {
        // With READ_PHONE_STATE denied, a second launch must request exactly that one permission.
        host.shadow.denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SignInActivity again = host.launch(SignInActivity.class, new Intent(host.app, SignInActivity.class)).get();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(again).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void hiddenServerSwitchStoresItsSettings() {
        // A long press on the toolbar opens a pass-code dialog; "7" is refused with a toast, while
        // "0" opens the server settings dialog.
        signIn.toolbar.performLongClick();
        ((EditText) dialog().findViewById(R.id.edtPassCode)).setText("7");
        positive();
        assertEquals(signIn.getString(R.string.wrong_pass), toast());

        signIn.toolbar.performLongClick();
        ((EditText) dialog().findViewById(R.id.edtPassCode)).setText("0");
        positive();
        ((RadioGroup) dialog().findViewById(R.id.rgServerLocation)).check(R.id.btnServerBetaLocation);
        ((EditText) dialog().findViewById(R.id.edtFleetId)).setText("otherfleet");
        // Confirming stores three values in this order: the beta dispatch URL, the typed fleet id
        // and the beta maps URL.
        positive();
        assertArrayEquals(new String[]{"https://dispatch.beta.operator.example:443", "otherfleet",
                "https://maps.beta.operator.example:443"}, DeviceDB.getInstance(host.app).getTestingInfo());
    }
}
