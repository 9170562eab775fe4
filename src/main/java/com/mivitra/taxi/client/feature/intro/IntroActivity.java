/*
 * Runs a seven-page onboarding pager. Its Next, Back and Skip buttons, tab-strip indicators and
 * idle auto-advance are kept in step through refreshButtons and the page-change listener. Every
 * page move, whether by button, swipe or timer, resets lastActionTime, which the polling Runnable
 * compares with the clock to decide whether to advance. Finishing or skipping stores a preference
 * flag and opens the fleet-code or sign-in screen, depending on whether a fleet id is stored, then
 * closes this screen. The auto-advance loop runs only between onResume and onPause.
 */
package com.mivitra.taxi.client.feature.intro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.client.feature.signin.SignInActivity;

import java.util.Date;

public class IntroActivity extends PsgActivity
{
    /**
     * Time of the last page move or button press. startAutoScroll sets it in onCreate, before
     * onResume posts the timer, so it is set before the Runnable first reads it.
     */
    public Date lastActionTime;

    // Moves to the next page when the user has been idle for 7 seconds, except on the last page
    public final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // At index 6, the last page, auto-scroll stops advancing.
            int currentItem = mViewPager.getCurrentItem();
            Date now = new Date();
            // Example: with the last action at t=0, a check at t=7500 ms advances, but a check at
            // exactly t=7000 does not, because the comparison is strict. onNextClick resets
            // lastActionTime, so the next advance needs another full idle interval.
            if (lastActionTime.getTime() + (7000) < now.getTime() && currentItem != 6) {
                onNextClick();
            }
            // Reposts itself every time, so polling continues even on the last page; only the
            // removeCallbacks in onPause ends the loop.
            mViewPager.postDelayed(this, 7000);
        }
    };

    @BindView(R.id.pagerIntro)
    public ViewPager mViewPager;
    @BindView(R.id.rlMain)
    public RelativeLayout main;
    @BindView(android.R.id.tabhost)
    public TabHost mTabHost;
    @BindView(R.id.imvBackground)
    public ImageView imvBackground;

    @Override
    public int getLayoutResId() {
        return R.layout.intro_activity;
    }

    @Override
    public void onBackPressed() {
        // Back closes the intro directly instead of paging backwards.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Builds the indicator tabs before the pager is wired, so they exist before any
        // page-selection callback calls mTabHost.setCurrentTab.
        setupPageIndicators();
        setupViewPager();
        startAutoScroll();
        imvBackground.setImageResource(R.drawable.intro_background);
    }

    @OnClick(R.id.btnNextIntro)
    public void onNextClick() {
        // Resetting the idle clock here also covers the auto-advance path, which calls this
        // method.
        lastActionTime = new Date();
        int currentItem = mViewPager.getCurrentItem();
        int nextItem = currentItem + 1;
        // Pages run from 0 to 6, so an index of 7 means Next was pressed on the last page and the
        // intro finishes.
        if (nextItem == 7) {
            finishIntro();
        } else {
            // Entering the last page hides Skip and relabels Next as finish; refreshButtons(6)
            // repeats the same change.
            if (nextItem == 6) {
                findById(R.id.btnSkipIntro).setVisibility(View.GONE);
                ((TextView) findById(R.id.btnNextIntro)).setText(getString(R.string.finish));
            }
            refreshButtons(nextItem);
        }
        // The pager also fires onPageSelected, which refreshes the buttons again and moves the tab
        // indicator.
        mViewPager.setCurrentItem(nextItem);
    }

    @OnClick(R.id.btnBackIntro)
    public void onBackClick() {
        lastActionTime = new Date();
        // refreshButtons hides Back on page 0, so this is reached from page 1 or later.
        int previousItem = mViewPager.getCurrentItem() - 1;
        refreshButtons(previousItem);
        mViewPager.setCurrentItem(previousItem);
    }

    @OnClick(R.id.btnSkipIntro)
    public void onSkipClick() {
        finishIntro();
    }

    /**
     * Sets button state for a page index. Page 0 hides Back; page 6 hides Skip and shows the
     * finish label; any other page shows Back and Skip with the next label. Cases 0 and 6 leave
     * the other buttons as they were, so their state carries over from the previous call.
     */
    private void refreshButtons(int currentItem) {
        switch (currentItem) {
            case 0:
                findById(R.id.btnBackIntro).setVisibility(View.GONE);
                break;
            case 6:
                findById(R.id.btnSkipIntro).setVisibility(View.GONE);
                ((TextView) findById(R.id.btnNextIntro)).setText(getString(R.string.finish));
                break;
            default:
                findById(R.id.btnSkipIntro).setVisibility(View.VISIBLE);
                findById(R.id.btnBackIntro).setVisibility(View.VISIBLE);
                ((TextView) findById(R.id.btnNextIntro)).setText(getString(R.string.next));
                break;
        }
    }

    private void setupPageIndicators() {
        mTabHost.setup();
        // Adds one indicator tab per pager page; the count of 7 must match the seven pages
        // IntroFragment fills.
        for (int i = 0; i < 7; i++) {
            View view = getLayoutInflater().inflate(R.layout.intro_indicator_view, null, false);
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec("Tab" + i);
            tabSpec.setIndicator(view);
            // TabHost requires content for every tab, even though the pager shows the real pages.
            tabSpec.setContent(new TabFactor(this));
            mTabHost.addTab(tabSpec);
        }
    }

    private void setupViewPager() {
        IntroPagerAdapter adapter = new IntroPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                lastActionTime = new Date();
                refreshButtons(position);
                mTabHost.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Sets the initial button state for page 0, since no page-selection callback has run yet.
        refreshButtons(0);
    }

    private void finishIntro() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        // SplashActivity reads the "IS_SKIP" flag to bypass the intro on later launches.
        editor.putBoolean("IS_SKIP", true);
        editor.apply();

        // With no stored fleet id, the user must enter a fleet code before signing in.
        if (TextUtils.isEmpty(DeviceDB.getInstance(this).getFleetId())) {
            startActivityClearTop(FleetCodeActivity.class);
        } else {
            startActivityClearTop(SignInActivity.class);
        }
        finish();
    }

    private void startAutoScroll() {
        lastActionTime = new Date();
        // Starts at the first page; the timed advance itself is posted in onResume.
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the idle loop, so it neither advances pages nor reposts while the screen is in the
        // background.
        mViewPager.removeCallbacks(autoScrollTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the polling loop, which onPause stops; the first idle check runs 7 s later.
        mViewPager.postDelayed(autoScrollTask, 7000);
    }

    // Tabs only act as page indicators, so their content is an empty view
    public final class TabFactor implements TabHost.TabContentFactory {
        public Context context;

        public TabFactor(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View fakeView = new View(context);
            return fakeView;
        }
    }
}
