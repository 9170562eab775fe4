/*
 * Shows the passenger's inbox as a paged, searchable list and shows one message in a WebView.
 * Pages are asked for through sendRequest and come back as InboxResponse events on the bus. Each
 * reply either replaces the adapter or is added to it, and its JSON is joined onto
 * cachedInboxJson; that string and listStart are what a state save keeps. Scrolling to the end of
 * a full page fetches the next page. A long-press selection fills pendingDeletions, and
 * deleteSelectedInbox removes those rows from the adapter, the cache and listStart before asking
 * the server to delete them. Opening an unread message, from a tap or from the NEW_INBOX argument,
 * marks it read both locally and on the server.
 */
package com.mivitra.taxi.client.feature.inbox;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.Inbox;
import com.mivitra.taxi.client.core.model.response.DeleteInboxResponse;
import com.mivitra.taxi.client.core.model.response.ErrorNetwork;
import com.mivitra.taxi.client.core.model.response.InboxResponse;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.inbox.event.InboxEvent;
import com.mivitra.taxi.client.feature.trip.event.ToolBarNavigationEvent;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

public class InboxFragment extends PsgFragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener,
        AbsListView.MultiChoiceModeListener, AbsListView.OnScrollListener {

    /**
     * INBOX_DATA and INBOX_START are the Bundle keys that onSaveInstanceState writes and
     * onViewCreated reads back. NEW_INBOX is the argument key for a message to open at once.
     */
    public static final String INBOX_DATA = "data";

    public static final String INBOX_START = "start";

    public static final String NEW_INBOX = "NewInbox";

    @Inject
    public ActionBar actionBar;

    @BindView(R.id.lvInbox)
    public ListView mListViewInbox;

    @BindView(R.id.tvContent)
    public WebView mWebView;

    /**
     * Set only from the NEW_INBOX argument. While it is non-null, going back to the list requests
     * the page at listStart and then clears it, and the options menu keeps search hidden.
     */
    public Inbox currentInbox;

    public InboxAdapter inboxAdapter;

    public Menu optionsMenu;

    /**
     * Checked rows keyed by list position. It is null outside a selection and is created on the
     * first check.
     */
    public SparseArray<Inbox> pendingDeletions;

    @BindView(R.id.swipe_refresh_list)
    public SwipeRefreshLayout swipe_refresh_list;

    /**
     * Server offset of the last requested page. Paging compares the adapter count with listStart +
     * pageSize.
     */
    public int listStart = 0;

    public int pageSize = 20;

    /**
     * True while a next-page request is in flight. It is cleared by an InboxResponse with code 200
     * or by ErrorNetwork.
     */
    public boolean loadingMore = false;

    public SearchView searchView;

    public MenuItem searchMenuItem;

    /**
     * JSON array of the Inbox items received since the last refresh, minus deleted ones. It is
     * null until the first page arrives.
     */
    public String cachedInboxJson;

    @Override
    public int getLayoutId() {
        return R.layout.inbox_activity;
    }

    @Override
    public boolean onQueryTextChange(String arg0) {

        // The adapter is filtered on every keystroke. Before the first page arrives there is no
        // adapter, so the text is ignored.
        if (inboxAdapter != null) {
            inboxAdapter.getFilter().filter(arg0);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Reads the user and fleet ids from the local store and asks for pageSize items from start.
     * The reply is handled in inboxResponse.
     */
    private void requestInboxPage(int start, int pageSize) {
        SqlPersistentStore mSqlPersistentStore = SqlPersistentStore.getInstance(getActivity());
        HashMap<String, String> userInfo = mSqlPersistentStore.getUserIdAndFleetId();
        String passengerId = userInfo.get("userId");

        JSONObject params = ServiceUtils.getJSONGetListInbox(pageSize, userInfo.get("fleetId"), start, passengerId);
        sendRequest(new RequestEvent(params, "getListInbox"));
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.action_delete, menu);
        // The action bar stays hidden during the selection, and onDestroyActionMode shows it
        // again.
        actionBar.hide();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int itemId = item.getItemId();
        // Deletion runs before mode.finish(), because finishing ends in onDestroyActionMode, which
        // clears pendingDeletions.
        if (itemId == R.id.actionDelete) {
            deleteSelectedInbox();
            mode.finish();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        if (pendingDeletions == null) {
            pendingDeletions = new SparseArray<>();
        }
        if (checked) {
            // The position is the key, so checking a row and then unchecking it adds one entry and
            // then removes it.
            pendingDeletions.put(position, inboxAdapter.getItem(position));
        } else {
            pendingDeletions.remove(position);
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionBar.show();
        // The list clears its checks when the mode ends, so a cancelled selection is not deleted later.
        pendingDeletions = null;
    }

    private void deleteSelectedInbox() {
        // Nothing happens without a selection. Example: deleting 2 rows while listStart is 20
        // sends 2 ids, and the next page will start at 18.
        if (pendingDeletions != null && pendingDeletions.size() != 0) {
            ArrayList<String> inboxIds = new ArrayList<>();
            int size = pendingDeletions.size();
            for (int i = 0; i < size; i++) {
                Inbox inbox = pendingDeletions.valueAt(i);
                inboxAdapter.remove(inbox);

                inboxAdapter.notifyDataSetChanged();

                if (!inbox.isRead()) {
                    //update number inbox unread in db
                    SqlPersistentStore mSqlPersistentStore = SqlPersistentStore.getInstance(getActivity());
                    mSqlPersistentStore.updateInboxNumber(false);

                    //notify menu to get news number if the deleted inbox was unread
                    bus.post(new InboxEvent());
                }
                // Ids are gathered in SparseArray order, which is ascending list position.
                inboxIds.add(inbox.get_id());
            }
            // The saved list drops them too, so they do not come back when the state is restored.
            List<Inbox> saved = new Gson().fromJson(cachedInboxJson, new TypeToken<List<Inbox>>() {
            }.getType());
            for (int i = 0; i < size; i++) {
                saved.remove(pendingDeletions.valueAt(i));
            }
            cachedInboxJson = new Gson().toJson(saved);
            // The server's list moves up by as many, so the next page starts that much earlier.
            listStart -= size;
            // The selection is used up here, and a later selection starts empty.
            pendingDeletions = null;

            //send request to delete inbox
            JSONObject params = ServiceUtils.getJSONDeleteInbox(inboxIds);
            // The server's answer arrives as a DeleteInboxResponse.
            sendRequest(new RequestEvent(params, "deleteListInbox"));
        }
    }

    @Subscribe
    public void onDeleteInboxResponse(DeleteInboxResponse event) {
        // optionsMenu is null until onCreateOptionsMenu has run. The search text is cleared
        // without being submitted.
        if (optionsMenu != null) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(optionsMenu.findItem(R.id.actionSearch));
            searchView.setQuery("", false);
        }
        // A query that is empty already does not change: once a search has run, the rows are
        // filtered again here so that the deleted ones leave the list.
        if (inboxAdapter.searched) {
            inboxAdapter.getFilter().filter("");
        }
    }

    @Subscribe
    public void inboxResponse(InboxResponse event) {
        // The refresh spinner stops on any reply, including one whose code is not 200.
        swipe_refresh_list.setRefreshing(false);
        if ("200".equals(event.getReturnCode())) {
            List<Inbox> inboxList = event.getResponse();

            // The first page, or the first page after a refresh, gets a new adapter. A next page
            // is added to the current adapter.
            if (!loadingMore) {
                inboxAdapter = new InboxAdapter(getActivity(), R.layout.inbox_item, inboxList);
                mListViewInbox.setAdapter(inboxAdapter);
            } else {
                inboxAdapter.addAll(inboxList);
                // Once a search has run, the added rows reach the list through the filter again.
                if (inboxAdapter.searched) {
                    inboxAdapter.getFilter().filter(searchView.getQuery());
                }
            }

            inboxAdapter.notifyDataSetChanged();
            // A later scroll may now ask for the following page.
            loadingMore = false;
            String jsonString = new Gson().toJson(inboxList);
            if (cachedInboxJson != null && !inboxList.isEmpty()) {
                // Joins the new page to the saved JSON array by dropping the old closing bracket
                // and the new opening one. Example: "[{a}]" and "[{b}]" become "[{a},{b}]". An
                // empty page leaves it as it is. This string is what onSaveInstanceState keeps.
                cachedInboxJson = cachedInboxJson.substring(0, cachedInboxJson.length() - 1) + "," +
                        jsonString.substring(1, jsonString.length());
            } else if (cachedInboxJson == null) {
                // The first page becomes the cache as it is, even when it is empty.
                cachedInboxJson = jsonString;
            }
        }
    }

    @OnItemClick(R.id.lvInbox)
    public void onItemClick(int position) {
        searchView.clearFocus();
        searchMenuItem.setVisible(false);
        swipe_refresh_list.setVisibility(View.GONE);
        Inbox curInboxContent = inboxAdapter.getItem(position);
        mWebView.setVisibility(View.VISIBLE);
        setActionBarTitle(R.string.inbox_details);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // Blanks the previous message before loadData shows the new one.
        mWebView.loadUrl("about:blank");
        mWebView.loadData(curInboxContent.getContent(), "text/html; charset=utf-8", null);
        // Action 0 is posted when a message opens. Action 1 is handled in
        // onToolBarNavigationEvent, which returns to the list.
        bus.post(new ToolBarNavigationEvent(0));
        sendReadInboxRequest(curInboxContent);
    }

    private void markReadLocally(Inbox curInboxContent) {
        if (inboxAdapter != null) {
            // The row is found by adapter lookup. With no adapter, or a message not in the list,
            // the step is skipped.
            int idx = inboxAdapter.getPosition(curInboxContent);
            if (idx > -1) {
                inboxAdapter.getItem(idx).setRead(true);
                inboxAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // One past the last visible position, so it equals totalItemCount once the last row is on
        // screen.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if (inboxAdapter != null) {
            // Loads the next page only when the last page came back full and the user has scrolled
            // to the end. Example: with pageSize 20 and listStart 0, 20 items request start 20. A
            // reply of 12 gives 32 items, not 40, so paging stops. A delete lowers listStart by the
            // rows it removed. loadingMore blocks repeat requests while one is in flight.
            if ((inboxAdapter.getCount() == (listStart + pageSize)) && (lastInScreen == totalItemCount) && !loadingMore) {
                listStart = listStart + pageSize;
                loadingMore = true;
                requestInboxPage(listStart, pageSize);
            }
        }
    }

    @Subscribe
    public void onToolBarNavigationEvent(ToolBarNavigationEvent event) {
        // Only action 1, and only while a message is shown, returns to the list.
        if (event.getAction() == 1 && mWebView.isShown()) {
            swipe_refresh_list.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            mWebView.clearCache(true);
            setActionBarTitle(R.string.menu_inbox);
            searchMenuItem.setVisible(true);
            // A message opened from the argument leaves no list loaded, so the page at listStart
            // is fetched on the way back. A tapped message skips this request because currentInbox
            // is null.
            if (currentInbox != null) {
                requestInboxPage(listStart, pageSize);
                currentInbox = null;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While a message is shown, any options item acts as back to the list. Otherwise the
        // superclass handles the item.
        if (mWebView.isShown()) {
            swipe_refresh_list.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            mWebView.clearCache(true);
            searchMenuItem.setVisible(true);
            if (currentInbox != null) {
                requestInboxPage(listStart, pageSize);
                currentInbox = null;
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_search, menu);
        searchMenuItem = menu.findItem(R.id.actionSearch);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        Activity activity = getActivity();
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        searchView.setIconified(true);
        optionsMenu = menu;
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        // Search stays hidden while a message from the argument is open.
        if (currentInbox == null) {
            searchMenuItem.setVisible(true);
        } else {
            searchMenuItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        setActionBarTitle(R.string.menu_inbox);
        // Modal multiple choice sends long-press selections to this fragment's
        // MultiChoiceModeListener methods.
        mListViewInbox.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListViewInbox.setMultiChoiceModeListener(this);
        mListViewInbox.setOnScrollListener(this);
        // getArguments() must be non-null here. A missing NEW_INBOX entry gives null, and the list
        // is shown instead.
        currentInbox = (Inbox) getArguments().getSerializable(NEW_INBOX);

        // Any exception while opening the message or restoring the list is printed and skipped,
        // and the listeners below are still set.
        try {
            if (currentInbox != null) {
                setActionBarTitle(R.string.inbox_details);
                swipe_refresh_list.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                mWebView.getSettings().setDefaultTextEncodingName("utf-8");
                mWebView.loadData(currentInbox.getContent(), "text/html; charset=utf-8", null);
                bus.post(new ToolBarNavigationEvent(0));
                sendReadInboxRequest(currentInbox);
            } else {
                // restore instance state
                if (savedInstanceState != null) {
                    cachedInboxJson = savedInstanceState.getString(INBOX_DATA);
                    // A restore rebuilds the list from the saved JSON and sends no request, so
                    // paging goes on from the saved listStart.
                    listStart = savedInstanceState.getInt(INBOX_START);

                    Type listType = new TypeToken<List<Inbox>>() {
                    }.getType();
                    List<Inbox> inboxList = new Gson().fromJson(cachedInboxJson, listType);

                    inboxAdapter = new InboxAdapter(getActivity(), R.layout.inbox_item, inboxList);
                    mListViewInbox.setAdapter(inboxAdapter);
                    inboxAdapter.notifyDataSetChanged();
                } else {
                    // First launch asks for the first page from offset 0.
                    requestInboxPage(listStart, pageSize);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A pull to refresh drops every loaded row and the cache and restarts paging. The
        // arguments 0 and 20 match the reset listStart and the default pageSize.
        swipe_refresh_list.setOnRefreshListener(() -> {
            if (inboxAdapter != null) {
                inboxAdapter.clear();
            }
            swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
            listStart = 0;
            cachedInboxJson = null;
            requestInboxPage(0, 20);
        });

        setupAds();
    }

    @Subscribe
    public void onErrorNetwork(ErrorNetwork event) {
        // Lets a later scroll send a page request again after a failure.
        loadingMore = false;
    }

    private void sendReadInboxRequest(Inbox curInboxContent) {
        // Messages that are already read send nothing.
        if (!curInboxContent.isRead()) {
            markReadLocally(curInboxContent);

            SqlPersistentStore mSqlPersistentStore = SqlPersistentStore.getInstance(getActivity());
            String passengerID = mSqlPersistentStore.getUserId();
            JSONObject params = ServiceUtils.getJSONReadInbox(curInboxContent.get_id(), passengerID);
            RequestEvent mRequestEvent = new RequestEvent(params, "readInbox");
            mRequestEvent.setMode(2);
            sendRequest(mRequestEvent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle arg0) {
        // listStart and cachedInboxJson are all that onViewCreated needs to rebuild the list
        // without a request.
        arg0.putInt(INBOX_START, listStart);
        arg0.putString(INBOX_DATA, cachedInboxJson);
        super.onSaveInstanceState(arg0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // searchView is null until the options menu has been created.
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
