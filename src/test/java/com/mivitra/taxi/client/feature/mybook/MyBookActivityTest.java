/*
 * Creates 21 immediate bookings and one reservation on the server, then opens the main activity on
 * the my-bookings fragment and checks its two tab fragments. The now tab pages from 20 rows to 21.
 * The reservation tab holds the single reservation, and a pull-to-refresh there changes neither
 * tab. Tapping the reservation's row starts the detail screen for a result.
 */
package com.mivitra.taxi.client.feature.mybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * My bookings: the "now" and "reservation" tabs, the next page, pull-to-refresh and opening a row.
 */
@RunWith(RobolectricTestRunner.class)
public class MyBookActivityTest extends SignedInRun {

    @Test
    public void tabsPageRefreshAndOpenADetail() throws Exception {
        // 21 immediate bookings fill one 20-row page and leave one row for the second page; the
        // future pickup time makes the last booking a reservation.
        for (int i = 0; i < 21; i++) book("Now");
        String reservation = book("2030-01-02 10:30");
        connect();
        QUpMainActivity main = host.launch(QUpMainActivity.class, new Intent(host.app, QUpMainActivity.class)
                .putExtra("event", new FragmentEvent(3, false))).get();
        waitFor("my bookings", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyBookActivity);
        MyBookActivity tabs = (MyBookActivity) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        MyBookActivity.PagerAdapter pages = (MyBookActivity.PagerAdapter) tabs.mViewPager.getAdapter();
        // Both tab fragments are polled for before use, since the pager supplies them.
        waitFor("pages", () -> pages.getFragment(0) != null && pages.getFragment(1) != null);
        MyBookFragment now = (MyBookFragment) pages.getFragment(0);
        MyBookFragment later = (MyBookFragment) pages.getFragment(1);
        waitFor("first page", () -> now.adapter.getCount() == 20);

        // The last row shows: the next page comes from the server.
        now.onScroll(now.mListViewBook, 0, 20, 20);
        waitFor("next page", () -> now.adapter.getCount() == 21);
        assertEquals(20, dispatch.lastRequest("gListBooking").path("offset").asInt());

        tabs.mPagerTabStrip.getTabAt(1).select();
        waitFor("reservations", () -> later.adapter.getCount() == 1);
        assertEquals(reservation, later.adapter.getItem(0).getBookId());

        // Pull-to-refresh asks the server again; its reply is this tab's alone.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(later.swipe_refresh_list)).onRefresh();
        // upcoming true marks the refresh request as coming from the reservation tab; the wait
        // also requires the spinner to have stopped.
        waitFor("refreshed", () -> dispatch.lastRequest("gListBooking").path("upcoming").asBoolean()
                && !later.swipe_refresh_list.isRefreshing());
        // Extra host time lets any late reply land, so the counts below show that the refresh did
        // not reach the now tab.
        host.run(500);
        assertEquals(1, later.adapter.getCount());
        assertEquals(21, now.adapter.getCount());

        later.mListViewBook.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MyBookDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(reservation, detail.intent.getStringExtra("book"));
        // 102 is the request code the fragment is expected to use when it starts the detail
        // activity.
        assertEquals(102, detail.requestCode);
        assertTrue(later.tvEmpty.getVisibility() != android.view.View.VISIBLE);
    }
}
