/*
 * Launches the intro screen and leaves it in two ways: by skipping, or by stepping through all
 * seven pages and pressing finish. Each way must start sign-in and store the IS_SKIP preference as
 * true.
 */
package com.mivitra.taxi.client.feature.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.feature.AccountTest;
import com.mivitra.taxi.client.feature.signin.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest extends AccountTest {

    IntroActivity open() {
        return host.launch(IntroActivity.class, new Intent(host.app, IntroActivity.class)).get();
    }

    /**
     * Shared by both tests. The next started activity must be sign-in, and the default shared
     * preferences must hold IS_SKIP as true; the false default fails the check if the value was
     * never written.
     */
    void assertLeftForSignIn() {
        assertEquals(SignInActivity.class.getName(), component(nextActivity()));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("IS_SKIP", false));
    }

    @Test
    public void skipGoesToSignIn() {
        IntroActivity intro = open();
        assertEquals(intro.getString(R.string.intro_title_1),
                ((TextView) intro.mViewPager.findViewById(R.id.titleIntro)).getText().toString());
        click(intro.findViewById(R.id.btnSkipIntro));
        assertLeftForSignIn();
    }

    @Test
    public void nextThroughSevenPagesThenFinishGoesToSignIn() {
        IntroActivity intro = open();
        // Six clicks move the pager from page 0 to page 6. After each click the pager and the tab
        // host must agree on the same index.
        for (int page = 1; page < 7; page++) {
            click(intro.findViewById(R.id.btnNextIntro));
            assertEquals(page, intro.mViewPager.getCurrentItem());
            assertEquals(page, intro.mTabHost.getCurrentTab());
        }
        // On the last page, index 6, skip is hidden and the next button reads finish; one more
        // click leaves the intro.
        assertEquals(View.GONE, intro.findViewById(R.id.btnSkipIntro).getVisibility());
        assertEquals(intro.getString(R.string.finish), ((TextView) intro.findViewById(R.id.btnNextIntro)).getText().toString());
        click(intro.findViewById(R.id.btnNextIntro));
        assertLeftForSignIn();
    }
}
