/*
 * Supplies activity-scoped objects to the listed screens: the action bar, the activity itself and
 * a QUpListener. The graph is added on top of AppModule's, which is where the listener's Bus comes
 * from. Every provider reads the one PsgActivity passed to the constructor, so one module instance
 * serves one activity.
 */
package com.mivitra.taxi.client.core.app;

import android.app.Activity;
import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.service.QUpImplement;
import com.mivitra.taxi.client.core.service.QUpListener;
import com.mivitra.taxi.client.feature.about.AboutFragment;
import com.mivitra.taxi.client.feature.about.TermOfUseActivity;
import com.mivitra.taxi.client.feature.inbox.InboxFragment;
import com.mivitra.taxi.client.feature.intro.IntroActivity;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.mybook.MessagesActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.payment.CardEditActivity;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.update.UpdateActivity;
import com.mivitra.taxi.library.anotation.ForActivity;
import com.squareup.otto.Bus;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module(
  injects = {
      SignInActivity.class, IntroActivity.class, QUpMainActivity.class, ProfileEditActivity.class, CardEditActivity.class,
      MyBookActivity.class, MyBookDetailActivity.class, ReceiptDetailActivity.class, InboxFragment.class,
      TermOfUseActivity.class, AboutFragment.class, SearchLocationActivity.class,SplashActivity.class,PaymentCompletedActivity.class,
          MessagesActivity.class, UpdateActivity.class, FleetCodeActivity.class
  },
  addsTo = AppModule.class,
  library = true
)
public class ActivityModule {
  // Held for the module's lifetime; each provider returns it or a value taken from it.
  public final PsgActivity activity;

  public ActivityModule(PsgActivity activity) {
    this.activity = activity;
  }

  @Provides
  @Singleton
  public ActionBar provideActionBar() {
    // Read from the activity on the first request; because of @Singleton, later requests get that
    // same value.
    return activity.getSupportActionBar();
  }

  @ForActivity
  @Provides
  @Singleton
  public Activity provideActivityContext() {
    return activity;
  }

  @Provides @Singleton
  public QUpListener listener(Bus bus) {
	  // Calls provideActivityContext directly instead of taking an injected Activity, so the
	  // listener is tied to this module's activity while only the Bus comes through injection.
	  return new QUpImplement(bus,provideActivityContext());
  }
}
