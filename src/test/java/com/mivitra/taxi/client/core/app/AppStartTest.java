package com.mivitra.taxi.client.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.mivitra.taxi.AppHost;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.feature.about.AboutFragment;
import com.mivitra.taxi.client.feature.inbox.InboxFragment;
import com.mivitra.taxi.client.feature.intro.IntroActivity;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookActivity;
import com.mivitra.taxi.client.feature.payment.CardManagerFragment;
import com.mivitra.taxi.client.feature.profile.ProfileFragment;
import com.mivitra.taxi.client.feature.promo.PromoFragment;
import com.mivitra.taxi.client.feature.receipt.ReceiptFragment;
import com.mivitra.taxi.client.feature.refer.ReferFragment;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.DispatchServer;

/**
 * The app's start: Splash asks the socket service to sign the stored user in and routes on the
 * answer; the main screen's drawer opens each screen and signs out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    DispatchServer server;
    AppHost host;

    @Before
    public void setUp() throws Exception {
        server = DispatchServer.start();
        host = new AppHost();
        DeviceDB deviceDB = DeviceDB.getInstance(host.app);
        deviceDB.addTestingInfo(server.getUrl(), deviceDB.getFleetId(), null);
    }

    @After
    public void tearDown() {
        host.socketService().disconnect();
        server.stop();
    }

    Intent started;

    /** The class of the next activity the app starts. */
    String next() throws Exception {
        started = host.nextActivity(10000);
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void splashWithoutUserOpensIntroThenSignInOnceSkipped() throws Exception {
        ActivityController<SplashActivity> splash = host.launch(SplashActivity.class, null);
        assertEquals(IntroActivity.class.getName(), next());
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();

        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("IS_SKIP", true).commit();
        host.launch(SplashActivity.class, null);
        assertEquals(SignInActivity.class.getName(), next());
    }

    /** A signed-up passenger whose profile is complete, then the app started afresh. */
    ActivityController<QUpMainActivity> signedInMainScreen() throws Exception {
        UserInfo user = host.signUp(server, "5550100");
        user.setEditedProfile(true);
        SqlPersistentStore.getInstance(host.app).addUser(user);
        host.socketService().disconnect();
        host.run(300);

        host.launch(SplashActivity.class, null);
        assertEquals(QUpMainActivity.class.getName(), next());
        assertEquals("1", server.lastRequest("register").path("verifyCode").asText());
        ActivityController<QUpMainActivity> main = host.launch(QUpMainActivity.class, started);
        host.run(500);
        return main;
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        QUpMainActivity main = signedInMainScreen().get();
        Class<?>[] screens = {NewBookFragment.class, ProfileFragment.class, CardManagerFragment.class, MyBookActivity.class,
                PromoFragment.class, ReceiptFragment.class, ReferFragment.class, InboxFragment.class, AboutFragment.class};
        assertEquals(NewBookFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        for (int position = screens.length - 1; position >= 0; position--) {
            main.mDrawerList.performItemClick(null, position, position);
            host.run(300);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(screens[position], shown.getClass());
        }
    }

    @Test
    public void logoutReturnsToSignIn() throws Exception {
        QUpMainActivity main = signedInMainScreen().get();
        main.mDrawerList.performItemClick(null, 9, 9);
        assertEquals(SignInActivity.class.getName(), next());
        assertTrue(main.isFinishing());
        assertTrue(server.lastRequest("logout") != null);
        assertNull(SqlPersistentStore.getInstance(host.app).getUser());
    }
}
