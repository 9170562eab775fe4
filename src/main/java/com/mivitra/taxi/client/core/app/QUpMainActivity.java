/*
 * Hosts the main screen: a navigation drawer whose list rows pick which fragment fills the content
 * frame, driven either by taps on the rows or by bus events. setupDrawer builds the rows and the
 * drawer toggle, and onCreate then shows the first fragment. OnItemClick and updateFragment share
 * currentMenuPosition, the list position of the shown item. It is used to skip reselection, to
 * check the row and to survive recreation through the saved state. ToolBarNavigationEvent values
 * switch the toolbar between the drawer icon (1) and an up arrow (0), and SignOutResponse sends
 * the user to the sign-in screen.
 */
package com.mivitra.taxi.client.core.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.menu.MenuAdapter;
import com.mivitra.taxi.client.core.menu.MenuItem;
import com.mivitra.taxi.client.core.model.Inbox;
import com.mivitra.taxi.client.core.model.response.ErrorNetwork;
import com.mivitra.taxi.client.core.model.response.SignOutResponse;
import com.mivitra.taxi.client.feature.about.AboutFragment;
import com.mivitra.taxi.client.feature.inbox.InboxFragment;
import com.mivitra.taxi.client.feature.inbox.event.InboxEvent;
import com.mivitra.taxi.client.feature.mybook.MyBookActivity;
import com.mivitra.taxi.client.feature.payment.CardManagerFragment;
import com.mivitra.taxi.client.feature.profile.ProfileFragment;
import com.mivitra.taxi.client.feature.promo.PromoFragment;
import com.mivitra.taxi.client.feature.receipt.ReceiptFragment;
import com.mivitra.taxi.client.feature.refer.ReferFragment;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;
import com.mivitra.taxi.client.feature.trip.event.ToolBarNavigationEvent;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

/**
 * Main screen with a navigation drawer.
 * <p>
 * Selecting a drawer item ({@link OnItemClick}) or receiving a {@link FragmentEvent} ({@link Subscribe})
 * replaces the fragment shown in the content frame.
 */
public class QUpMainActivity extends PsgActivity {

    /**
     * Bundle key for currentMenuPosition, written in onSaveInstanceState and read back in
     * onCreate.
     */
    public static final String KEY_CURRENT_MENU = "currentMenu";

    @Inject
    public ActionBar actionBar;

    @BindView(R.id.drawer_layout)
    public DrawerLayout mDrawerLayout; //Drawer Layout
    @BindView(R.id.left_drawer)
    public ListView mDrawerList;  // Drawer ListView
    @BindView(R.id.drawer_left)
    public RelativeLayout mDrawerLeft; //Drawer Left Layout

    public ActionBarDrawerToggle drawerToggle;
    /**
     * List position of the item now shown; -1 means nothing is selected yet, so the first
     * selection never matches it and is never skipped.
     */
    public int currentMenuPosition = -1;

    @OnItemClick(R.id.left_drawer)
    public void OnItemClick(int position) {
        // The drawer is closed before the reselection check, so tapping the item already shown
        // still closes the drawer.
        runWithLifecycle(() -> mDrawerLayout.closeDrawers());
        if (position == currentMenuPosition) return;

        // Rows are read back as MenuItem objects, as added in setupDrawer, so the switch works on
        // the item id rather than the position.
        MenuItem menuItem = (MenuItem) mDrawerList.getAdapter().getItem(position);
        Fragment newFragment = null;
        // These ids must match the ones added in setupDrawer. Positions and ids differ: id 9 sits
        // at position 4.
        switch (menuItem.getId()) {
            case 2:
                newFragment = new NewBookFragment();
                break;
            case 0:
                newFragment = new ProfileFragment();
                break;
            case 1:
                newFragment = new CardManagerFragment();
                break;
            case 3:
                // Type 0 is the value used from the menu; updateFragment passes 1 instead when its
                // event model is true.
                newFragment = new MyBookActivity();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                newFragment.setArguments(bundle);
                break;
            case 9:
                newFragment = new PromoFragment();
                break;
            case 4:
                newFragment = new ReceiptFragment();
                break;
            case 5:
                newFragment = new ReferFragment();
                break;
            case 6:
                // An empty bundle is used here, whereas updateFragment fills "NewInbox" with the
                // message from its event.
                newFragment = new InboxFragment();
                Bundle bundleT = new Bundle();
                newFragment.setArguments(bundleT);
                break;
            case 7:
                newFragment = new AboutFragment();
                break;
            case 8:
                // Logout makes no fragment, so the selection and currentMenuPosition stay as they
                // were; onErrorNetwork re-checks that row if the logout request fails.
                RequestEvent request = new RequestEvent("logout");
                request.setMode(6);
                callSocket(request);
                break;
        }

        // Only a new fragment moves the selection. The drawer icon is also re-enabled in case a
        // fragment had switched to the up arrow.
        if (newFragment != null) {
            currentMenuPosition = position;
            mDrawerList.setSelection(currentMenuPosition);
            mDrawerList.setItemChecked(currentMenuPosition, true);
            drawerToggle.setDrawerIndicatorEnabled(true);

            final Fragment finalNewFragment = newFragment;
            runWithLifecycle(() -> getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, finalNewFragment)
                    .commit());
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.book_activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        drawerToggle.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Rows are added in the order they appear, so this order fixes each id's position, which
     * getPositionById later looks up.
     */
    private void setupDrawer() {
        MenuAdapter menuAdapter = new MenuAdapter(this);
        String headingHome = SqlPersistentStore.getInstance(this).getHomeHeading();
        // A home heading saved in the store replaces the default label of the booking row; an
        // empty or missing one falls back to the string resource.
        if (TextUtils.isEmpty(headingHome)) {
            menuAdapter.add(new MenuItem(2, R.string.menu_book, R.drawable.menu_newbook));
        } else {
            menuAdapter.add(new MenuItem(2, headingHome, R.drawable.menu_newbook));
        }
        menuAdapter.add(new MenuItem(0, R.string.menu_profile, R.drawable.menu_profile));
        menuAdapter.add(new MenuItem(1, R.string.menu_card_manager, R.drawable.menu_payment));
        menuAdapter.add(new MenuItem(3, R.string.menu_my_book, R.drawable.menu_mybooking));
        menuAdapter.add(new MenuItem(9, R.string.menu_promo, R.drawable.menu_promo));
        menuAdapter.add(new MenuItem(4, R.string.menu_receipt, R.drawable.menu_receipt));
        menuAdapter.add(new MenuItem(5, R.string.menu_refer_friends, R.drawable.menu_refer));
        menuAdapter.add(new MenuItem(6, R.string.menu_inbox, R.drawable.menu_inbox));
        menuAdapter.add(new MenuItem(7, R.string.menu_about, R.drawable.menu_about));
        menuAdapter.add(new MenuItem(8, R.string.exit, R.drawable.menu_exit));
        mDrawerList.setAdapter(menuAdapter);

        // The toggle is tied to the toolbar, so it draws the drawer icon and opens or closes the
        // drawer from it.
        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard of any focused field behind the drawer as soon as the
                // drawer opens.
                inputMethodManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
            }
        };
        // ActionBarDrawerToggle only calls this listener while the drawer indicator is disabled,
        // so tapping the up arrow posts event 1, which updateActionBar uses to bring the drawer
        // icon back.
        drawerToggle.setToolbarNavigationClickListener(view -> bus.post(new ToolBarNavigationEvent(1)));
        mDrawerLayout.addDrawerListener(drawerToggle);

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startServiceIfNeeded();
        setupDrawer();

        // On a fresh start the intent's "event" extra picks the fragment; without one the booking
        // row (id 2) is selected.
        if (savedInstanceState == null) {
            FragmentEvent event = (FragmentEvent) getIntent().getSerializableExtra("event");
            if (event != null) {
                updateFragment(event);
            } else {
                try {
                    // Any exception from this first selection is swallowed, so the activity still
                    // finishes creating.
                    OnItemClick(((MenuAdapter) mDrawerList.getAdapter()).getPositionById(2));
                } catch (Exception ignored) {
                }
            }
        } else {
            // After recreation the fragment manager restores the shown fragment itself, so only
            // the position is brought back, defaulting to 0 if absent.
            currentMenuPosition = savedInstanceState.getInt(KEY_CURRENT_MENU, 0);
        }
    }

    @Subscribe
    public void onErrorNetwork(ErrorNetwork response) {
        // Only a failed logout is handled; the selection is re-applied to the row shown before the
        // exit item was tapped.
        if ("logout".equals(response.getAction())) {
            mDrawerList.setSelection(currentMenuPosition);
            mDrawerList.setItemChecked(currentMenuPosition, true);
            drawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets an already running instance switch fragments from a new intent carrying an "event"
        // extra.
        FragmentEvent event = (FragmentEvent) intent.getSerializableExtra("event");
        if (event != null) {
            updateFragment(event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (drawerToggle.isDrawerIndicatorEnabled() && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // While the indicator is disabled the up arrow is not handed to the toggle, so the item
        // falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_CURRENT_MENU, currentMenuPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first; closing it also posts event 1 to restore the
        // drawer icon.
        if (mDrawerLayout.isDrawerOpen(mDrawerLeft)) {
            mDrawerLayout.closeDrawers();
            bus.post(new ToolBarNavigationEvent(1));
        } else {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // Back from any other fragment returns to the booking row; only from the booking
            // fragment, or with no fragment at all, does back leave the activity.
            if (currentFragment != null && !(currentFragment instanceof NewBookFragment)) {
                OnItemClick(((MenuAdapter) mDrawerList.getAdapter()).getPositionById(2));
            } else {
                super.onBackPressed();
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void updateActionBar(ToolBarNavigationEvent toolBarNavigationEvent) {
        // Action 0 shows the up arrow in place of the drawer icon and action 1 restores the icon;
        // other values change nothing but still resync the toggle.
        switch (toolBarNavigationEvent.getAction()) {
            case 0:
                drawerToggle.setDrawerIndicatorEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                break;
            case 1:
                drawerToggle.setDrawerIndicatorEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                break;
        }
        drawerToggle.syncState();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void updateFragment(FragmentEvent fragmentEvent) {
        runWithLifecycle(() -> mDrawerLayout.closeDrawers());
        Fragment newFragment = null;
        // Stays -1 for unknown actions, and newFragment stays null as well, so nothing changes.
        int position = -1;
        switch (fragmentEvent.getAction()) {
            case 3:
                position = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(3);
                int typeMyBook;

                // The model is read as a Boolean for this action: true gives type 1, false gives
                // type 0.
                if ((Boolean) fragmentEvent.getModel())
                    typeMyBook = 1;
                else
                    typeMyBook = 0;

                newFragment = new MyBookActivity();
                Bundle bundle = new Bundle();
                bundle.putInt("type", typeMyBook);
                newFragment.setArguments(bundle);
                break;
            case 6:
                position = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(6);
                // For action 6 the model is an Inbox message, passed to the fragment under
                // "NewInbox".
                Inbox msgInbox = (Inbox) fragmentEvent.getModel();
                newFragment = new InboxFragment();
                Bundle bundleT = new Bundle();
                bundleT.putSerializable("NewInbox",msgInbox);
                newFragment.setArguments(bundleT);
                break;
            case 2:
                position = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(2);
                newFragment = new NewBookFragment();
                break;
        }

        // Unlike OnItemClick, the check also compares positions, so an event for the row already
        // shown is ignored even when its arguments differ.
        if (newFragment != null && position != currentMenuPosition) {
            currentMenuPosition = position;
            mDrawerList.setSelection(currentMenuPosition);
            mDrawerList.setItemChecked(currentMenuPosition, true);
            drawerToggle.setDrawerIndicatorEnabled(true);

            final Fragment finalNewFragment = newFragment;
            runWithLifecycle(() -> getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, finalNewFragment)
                    .commit());
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void refreshMenu(InboxEvent event) {
        MenuAdapter menuAdapter = (MenuAdapter) mDrawerList.getAdapter();
        if (menuAdapter != null) {
            // Redraws the rows from the adapter's data when an inbox event arrives, without
            // rebuilding the menu.
            menuAdapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onSignOutResponse(SignOutResponse signOutResponse) {
        // Opens the sign-in screen, and finish also removes this activity so back cannot return to
        // it.
        startActivityClearTop(SignInActivity.class);
        finish();
    }
}
