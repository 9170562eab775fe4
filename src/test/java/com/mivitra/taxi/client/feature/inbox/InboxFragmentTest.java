package com.mivitra.taxi.client.feature.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ActionMode;
import android.view.View;

import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.Inbox;
import com.mivitra.taxi.client.feature.AccountTest;
import com.mivitra.taxi.R;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InboxFragmentTest extends AccountTest {

    /**
     * Set by open(); each test calls open() before touching it.
     */
    InboxFragment inbox;

    @BeforeClass
    public static void messages() throws Exception {
        // Messages are pushed as 1 to 40, and row 0 is expected to be Message 40, so the list
        // shows newest first. With 20 rows per page that makes exactly two full pages.
        for (int i = 1; i <= 40; i++) {
            dispatch.push("newInbox", "{\"title\": \"Message " + i + "\", \"content\": \"<p>Body " + i + "</p>\"}");
        }
    }

    void open() throws Exception {
        connected();
        inbox = openMenu(6);
        // The first page loads asynchronously, so the test polls until the adapter holds 20 rows
        // instead of asserting at once.
        waitFor("first page", () -> inbox.inboxAdapter != null && inbox.inboxAdapter.getCount() == 20);
    }

    @Test
    public void listsPagesAndSearches() throws Exception {
        open();
        assertEquals("Message 40", inbox.inboxAdapter.getItem(0).getTitle());
        // Among the forty titles only "Message 21" contains 21, hence a count of one.
        inbox.searchView.setQuery("21", false);
        waitFor("search", () -> inbox.inboxAdapter.getCount() == 1);
        assertEquals("Message 21", inbox.inboxAdapter.getItem(0).getTitle());
        // after a search, run and cleared, the next page shows too
        inbox.searchView.setQuery("", false);
        waitFor("search cleared", () -> inbox.inboxAdapter.getCount() == 20);
        // Row 19 is the last of the first page; selecting it is what loads the next page.
        inbox.mListViewInbox.setSelection(19);
        waitFor("second page", () -> inbox.inboxAdapter.getCount() == 40);
        // a full second page asks for a third, which comes back empty and leaves the saved list whole
        inbox.mListViewInbox.setSelection(39);
        // The third request starts at 40 and returns nothing, so the adapter count cannot be
        // waited on. The test waits on the request's start value and on loadingMore turning false
        // instead.
        waitFor("third page", () -> dispatch.lastRequest("getListInbox").path("start").asInt() == 40 && !inbox.loadingMore);
        assertEquals(40, new JSONArray(inbox.cachedInboxJson).length());
        // Pull to refresh starts again from the first page, the saved list too.
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(inbox.swipe_refresh_list, "mListener")).onRefresh();
        waitFor("refreshed", () -> inbox.inboxAdapter.getCount() == 20);
        assertEquals(20, new JSONArray(inbox.cachedInboxJson).length());
    }

    @Test
    public void readingMarksReadAndDeletingSendsIds() throws Exception {
        open();
        // With nothing read yet, the stored unread count equals all forty pushed messages.
        int unread = SqlPersistentStore.getInstance(host.app).getInboxNumber();
        assertEquals(40, unread);
        Inbox first = inbox.inboxAdapter.getItem(0);
        // Clicks row 0 with a null view; idle() lets the click's UI work finish before the web
        // view's visibility is checked.
        inbox.mListViewInbox.performItemClick(null, 0, 0);
        idle();
        assertEquals(View.VISIBLE, inbox.mWebView.getVisibility());
        assertTrue(first.isRead());
        // The store lowers the unread count asynchronously, so it is polled until it is one less
        // than before.
        waitFor("read counted", () -> SqlPersistentStore.getInstance(host.app).getInboxNumber() == unread - 1);
        assertEquals(first.get_id(), dispatch.lastRequest("readInbox").path("id").asText());
        // the toolbar's up arrow goes back to the list
        View up = ReflectionHelpers.getField(inbox.getActivity().findViewById(R.id.toolbar), "mNavButtonView");
        assertTrue(up.isShown());
        click(up);
        assertEquals(View.GONE, inbox.mWebView.getVisibility());

        // after a search, run and cleared, a deleted message leaves the list too
        inbox.searchView.setQuery("Message 1", false);
        // "Message 1" matches Message 1 and Messages 10 to 19, eleven titles, which is fewer than
        // the 20 shown unfiltered.
        waitFor("search", () -> inbox.inboxAdapter.getCount() < 20);
        inbox.searchView.setQuery("", false);
        waitFor("search cleared", () -> inbox.inboxAdapter.getCount() == 20);
        Inbox second = inbox.inboxAdapter.getItem(1);
        // a selection that was cancelled is not deleted with the next one
        inbox.mListViewInbox.setItemChecked(0, true);
        ((ActionMode) ReflectionHelpers.getField(inbox.mListViewInbox, "mChoiceActionMode")).finish();
        inbox.mListViewInbox.setItemChecked(1, true);
        ActionMode mode = ReflectionHelpers.getField(inbox.mListViewInbox, "mChoiceActionMode");
        // The delete menu item is passed to onActionItemClicked directly, together with the live
        // action mode.
        inbox.onActionItemClicked(mode, mode.getMenu().findItem(R.id.actionDelete));
        waitFor("delete sent", () -> dispatch.lastRequest("deleteListInbox") != null);
        // Exactly one id is expected, which shows that row 0's cancelled selection was dropped.
        assertEquals(1, dispatch.lastRequest("deleteListInbox").path("ids").size());
        assertEquals(second.get_id(), dispatch.lastRequest("deleteListInbox").path("ids").get(0).asText());
        waitFor("row gone", () -> inbox.inboxAdapter.getPosition(second) < 0);
        // the saved list loses it too, and scrolling to the end still loads the next page
        assertEquals(19, new JSONArray(inbox.cachedInboxJson).length());
        assertTrue(!inbox.cachedInboxJson.contains(second.get_id()));
        // Row 18 is now the last of 19 rows. Reaching it loads the next page, and 19 plus 20 gives
        // 39.
        inbox.mListViewInbox.setSelection(18);
        waitFor("second page", () -> inbox.inboxAdapter.getCount() == 39);
    }
}
