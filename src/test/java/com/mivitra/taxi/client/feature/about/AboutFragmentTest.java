/*
 * Signs in, opens the about screen through the menu and clicks each contact view, checking the
 * intent each one starts: two mail choosers, a phone call and, through the clickable span in the
 * terms sentence, the terms page. That page is then launched from the captured intent to confirm
 * its web view loads the link_term string.
 */
package com.mivitra.taxi.client.feature.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.feature.AccountTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest extends AccountTest {

    /**
     * Unwraps a chooser intent and returns the recipient list of the mail intent inside it. The
     * test fails unless the outer action is the chooser and the inner type is message/rfc822, the
     * MIME type for an email message.
     */
    static String[] mailTo(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        return mail.getStringArrayExtra(Intent.EXTRA_EMAIL);
    }

    @Test
    public void supportMailsHotlineAndTermsPage() throws Exception {
        signedIn();
        // openMenu(7) must yield the about fragment, so a change in menu order breaks this test.
        AboutFragment about = openMenu(7);

        click(about.tvIfYou);
        assertArrayEquals(new String[]{"support@taxi.example"}, mailTo(nextActivity()));
        click(about.txtEmailSupport2);
        assertArrayEquals(new String[]{"help@taxi.example"}, mailTo(nextActivity()));

        click(about.txtHotlineAbout);
        Intent call = nextActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The expected data string keeps a space after "tel:", so it must match the app's URI text
        // exactly.
        assertEquals("tel: +18005550100", call.getDataString());

        Spanned terms = (Spanned) about.mTermsOfUser.getText();
        assertEquals("Please read our Terms of use and Privacy policy to learn more.", terms.toString());
        // Index 0 is the first ClickableSpan that getSpans returns, and it is expected to open the
        // terms page; adding a span before it changes which page opens.
        terms.getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(about.mTermsOfUser);
        Intent open = nextActivity();
        assertEquals(TermOfUseActivity.class.getName(), component(open));
        // The page is launched from the captured intent so that its web view actually loads a URL
        // for shadowOf to report.
        TermOfUseActivity page = host.launch(TermOfUseActivity.class, open).get();
        assertEquals(page.getString(R.string.link_term), shadowOf(page.webView).getLastLoadedUrl());
    }
}
