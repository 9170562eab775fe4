/*
 * Lets the passenger search for a location and either returns it to the caller or saves it as a
 * home or frequent address. Each text change cancels the pending search and schedules a new one
 * 1.5 seconds later. searchPlaces then uses one of three routes: the Places SDK, a server
 * autocomplete endpoint when inChina is set or the SDK fails in China, or a socket request for
 * third-party results. Results, clicks and server replies arrive as Otto bus events and are sent
 * to the current SearchLocationFragment, which is found through the tags the pager adapter
 * records. Picking a Google place fetches its details and then either finishes with a result
 * intent or sends an editProfileAddressPax request; the reply to that request, handled in
 * onEditProfileAddress, stores or deletes the address locally.
 */
package com.mivitra.taxi.client.feature.location;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.mivitra.mapprovider.database.LocationDB;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.mapprovider.model.Place3rdLocation;
import com.mivitra.mapprovider.model.PlaceAutocomplete;
import com.mivitra.mapprovider.model.PlaceDetailResponse;
import com.mivitra.mapprovider.model.SearchDetailResponse;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.mapprovider.QUpLocationApi;
import com.mivitra.taxi.client.core.model.response.EditProfileAddress;
import com.mivitra.taxi.client.core.model.response.ErrorNetwork;
import com.mivitra.taxi.client.core.model.response.Place3rdLocationResponse;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.Observables;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.library.network.QUpRestAdapter;
import com.squareup.otto.Subscribe;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchLocationActivity extends PsgActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static, so the count outlives each activity instance; the shown code only increments it,
     * after a Google detail or search failure.
     */
    public static int errorCount = 0;
    public static final int SEARCH_LOCATION_FOR_BOOK = 1;
    public static final int SEARCH_LOCATION_FOR_DESTINATION = 2;
    public static final int SEARCH_LOCATION_FOR_SAVE = 3;
    /**
     * Key for a SearchType extra: the menu hints, the title and every fragment's arguments read
     * it, and saves and removals of home or frequent addresses put it back into the result.
     */
    public static final String SEARCH_TYPE = "searchType";
    public static final String SEARCH_ADDRESS = "searchAddress";
    public static final String SEARCH_RESULT = "searchResult";
    /**
     * Set by onPlaceDetail and read again in onEditProfileAddress when the save reply arrives, so
     * it must still hold the location that was sent.
     */
    public BookingLocation selectedLocation;
    /**
     * Kept so the geocode retry in onPlaceDetail can query the same place id a second time.
     */
    public String selectedPlaceId;
    /**
     * Used in onPlaceDetail to rebuild the address when the stored Google address format is 1.
     */
    public CharSequence selectedDescription;

    /**
     * The lower-cased, trimmed text of the last search that actually ran. onClose clears it, and
     * tab switches and source switches search with it again.
     */
    public String lastQuery;
    public SearchView mSearchView;
    public MenuItem switchLocationItem;
    /**
     * When useGoogleSearch is true, searches go to the Google or server path; when false, they go
     * over the socket to the third party. inChina sends Google-path searches to the server
     * autocomplete instead of the SDK.
     */
    public boolean useGoogleSearch, inChina;
    /**
     * Limits the geocode fallback to one request per pick; onItemClick resets it.
     */
    public boolean geocodeRetried;
    public String googleApiKey;
    /**
     * The pending delayed search. It is disposed before a new one is scheduled, so only the last
     * change inside the 1.5 s window actually searches.
     */
    public Disposable searchDisposable;

    @BindView(R.id.pager)
    public ViewPager mViewPager;

    @BindView(R.id.pagerTabStrip)
    public TabLayout mPagerTabStrip;

    @Inject
    public ActionBar actionBar;

    @Override
    public int getLayoutResId() {
        return R.layout.search_pager_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the third-party location setting is on, searching starts on the third-party source
        // instead of Google.
        useGoogleSearch = !SqlPersistentStore.getInstance(SearchLocationActivity.this).is3rdLocation();
        setupTitle();
        setupViewPager();
        inChina = LocationDB.getInstance(SearchLocationActivity.this).isInChina();
        // Fetches the key used by getGoogleApiKey. The lookup is asynchronous, so
        // early searches can still get the fallback resource key.
        fetchGoogleApiKey();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.action_search_location, menu);
            // Get the SearchView and set the searchable configuration
            MenuItem searchItem = menu.findItem(R.id.actionSearch);
            switchLocationItem = menu.findItem(R.id.action_switch_location);
            // The source switch is offered only when the third-party location setting is enabled.
            switchLocationItem.setVisible(SqlPersistentStore.getInstance(this).is3rdLocation());

            mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // Expands the search field at once so the user can type without tapping the icon.
            mSearchView.setIconified(false);

            mSearchView.setOnQueryTextListener(this);

            // If the extra is missing, searchType is null and none of the branches sets a hint.
            SearchType searchType = (SearchType) getIntent().getSerializableExtra(SEARCH_TYPE);

            if (searchType == SearchType.to) {
                mSearchView.setQueryHint(getString(R.string.hint_destination_location));
            } else if (searchType == SearchType.from) {
                mSearchView.setQueryHint(getString(R.string.hint_pickup_location));
            } else if (searchType == SearchType.frequent || searchType == SearchType.home) {
                mSearchView.setQueryHint(getString(R.string.hint_add_address));
            }

            mSearchView.setOnCloseListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                SearchLocationFragment fragment = getFragmentAt(mViewPager.getCurrentItem());
                // currentView 1 or 2 counts as a sub-view. In that case Up returns to view 0
                // through resetSearchView; from view 0 the activity closes with RESULT_CANCELED.
                if (fragment.currentView == 2 || fragment.currentView == 1) {
                    resetSearchView();
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                return true;
            case R.id.action_switch_location:
                // Flips the source, swaps the icon and runs lastQuery again on the new source.
                useGoogleSearch = !useGoogleSearch;
                switchLocationItem.setIcon(useGoogleSearch ? R.drawable.ic_scroll : R.drawable.ic_google);
                if (searchDisposable != null && !searchDisposable.isDisposed()) {
                    searchDisposable.dispose();
                }
                // Passing !useGoogleSearch makes isThirdParty differ from useGoogleSearch inside
                // searchPlaces, so its same-query check does not skip this rerun. A null lastQuery
                // still stops at the empty-query check.
                searchDisposable = scheduleSearch(lastQuery, !useGoogleSearch);
            default:
                return false;
        }
    }

    @Override
    public void onBackPressed() {
        SearchLocationFragment fragment = getFragmentAt(mViewPager.getCurrentItem());
        // Back uses the same rule as Up: leave a sub-view first, and close only from view 0.
        if (fragment.currentView == 2 || fragment.currentView == 1) {
            resetSearchView();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling; searches here
        // are started only by text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Debounce example: typing "a", "ab" and "abc" within 1.5 s disposes the first two timers,
        // so only "abc" is searched.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        // Passing useGoogleSearch unchanged lets searchPlaces skip a query the fragment already
        // shows.
        searchDisposable = scheduleSearch(query, useGoogleSearch);
        return true;
    }

    @Override
    public boolean onClose() {
        // With lastQuery null, later tab or source switches have nothing to search. Returning
        // false keeps the SearchView's default close behaviour.
        lastQuery = null;
        return false;
    }

    private void setupViewPager() {
        // instantiateItem records each page's fragment tag, and getFragmentAt depends on those
        // tags.
        SearchLocationPagerAdapter searchLocationPagerAdapter = new SearchLocationPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(searchLocationPagerAdapter);
        mPagerTabStrip.setupWithViewPager(mViewPager);
        mPagerTabStrip.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 selects the Google source; every other tab selects the third-party source.
                useGoogleSearch = isFirstPosition(tab.getPosition());
                SearchLocationFragment fragment = getFragmentAt(mViewPager.getCurrentItem());
                if (fragment != null) {
                    // Skips the search when the fragment already shows results for lastQuery;
                    // otherwise the query is rescheduled through the normal debounce path.
                    if (lastQuery != null && !TextUtils.isEmpty(fragment.keySearch) && fragment.keySearch.equals(lastQuery)) {
                        // ignore
                    } else {
                        SearchLocationActivity.this.onQueryTextChange(lastQuery);
                    }
                }
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Keeps the tab indicator in step with swipes, while the tab listener above moves the
        // pager when a tab is tapped.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mPagerTabStrip));
        mViewPager.setCurrentItem(0);
    }

    private boolean isFirstPosition(int position) {
        return position == 0;
    }

    /**
     * Returns null until that position's fragment has been instantiated and its tag recorded.
     */
    private SearchLocationFragment getFragmentAt(int position) {
        SearchLocationPagerAdapter adapter = (SearchLocationPagerAdapter) mViewPager.getAdapter();
        return (SearchLocationFragment) adapter.getFragmentByPosition(position);
    }

    private void setupTitle() {
        // For an unknown or missing type, the action bar keeps its default title.
        SearchType searchType = (SearchType) getIntent().getSerializableExtra(SEARCH_TYPE);
        if (searchType == SearchType.from) {
            actionBar.setTitle(R.string.pick_up_location);
        } else if (searchType == SearchType.to) {
            actionBar.setTitle(R.string.destination);
        } else if (searchType == SearchType.home) {
            actionBar.setTitle(R.string.home);
        } else if (searchType == SearchType.frequent) {
            actionBar.setTitle(R.string.frequent);
        }
    }

    /**
     * Returns the fragment to view 0 by showing the home-address row and history again and hiding
     * the remove button. It then restores the hint that matches the search type.
     */
    private void resetSearchView(){
        SearchLocationFragment fragment = getFragmentAt(mViewPager.getCurrentItem());
        fragment.llHomeAddress.setVisibility(View.VISIBLE);
        fragment.tvHistory.setVisibility(View.VISIBLE);
        fragment.setAdapterHistory();
        fragment.btnRemoveAddress.setVisibility(View.GONE);
        fragment.currentView = 0;
        SearchType searchType = (SearchType) getIntent().getSerializableExtra(SEARCH_TYPE);
        if (searchType == SearchType.to) {
            mSearchView.setQueryHint(getString(R.string.hint_destination_location));
        } else if (searchType == SearchType.from) {
            mSearchView.setQueryHint(getString(R.string.hint_pickup_location));
        } else if (searchType == SearchType.frequent || searchType == SearchType.home) {
            mSearchView.setQueryHint(getString(R.string.hint_add_address));
        }
        // Clearing the text also notifies onQueryTextChange with an empty string, which cancels
        // any pending search; the search scheduled in its place stops at the empty-query check.
        mSearchView.setQuery("", false);
        mSearchView.setIconified(false);
    }

    /**
     * Asks the server config endpoint for the Google key, passing a resource string as the
     * argument. The request is bound to DESTROY, so a reply after the activity is gone is dropped.
     */
    private void fetchGoogleApiKey(){
        String key = getString(R.string.aipKey_detail_2);
        // Errors are ignored, so googleApiKey stays empty and the next caller of
        // getGoogleApiKey retries.
        QUpRestAdapter.createApi(this, QUpLocationApi.class, false).getConfig(key)
                .compose(Observables.apply(this.bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(response -> googleApiKey = response.getKey(), ex -> {});
    }

    /**
     * Example: a search 200 ms after onCreate, before the config reply, gets the resource fallback
     * key and starts a second fetch; later calls return the fetched key.
     */
    private String getGoogleApiKey() {
        if (TextUtils.isEmpty(googleApiKey)) {
            fetchGoogleApiKey();
            return getString(R.string.aipKey_detail);
        }
        return googleApiKey;
    }

    /**
     * Sends {"str": query} as a "search3rdLocation" socket event. The results come back
     * asynchronously as a Place3rdLocationResponse event, handled in onPlace3rdResponse.
     */
    private void searchThirdParty(String searchKey) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("str", searchKey);
            RequestEvent requestEvent = new RequestEvent(obj, "search3rdLocation");
            callSocket(requestEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onErrorNetwork(ErrorNetwork errorNetwork) {
        // Closes the progress of a save or remove that got no reply.
        Messages.closeMessage();
        SearchLocationFragment searchFragment = getFragmentAt(mViewPager.getCurrentItem());
        // Clearing isRemove makes the next EditProfileAddress reply be handled as a save, not a
        // removal.
        searchFragment.isRemove = false;
    }

    @Subscribe
    public void onEditProfileAddress(EditProfileAddress message) {
        Messages.closeMessage();
        // The query is cleared whatever the reply code is.
        if(mSearchView != null)
            mSearchView.setQuery("", false);
        String code = message.getCode();
        // Code "1" means success. Any other code only shows the remove_failed toast and changes
        // nothing locally.
        switch (code) {
            case "1":
                SearchLocationFragment searchFragment = getFragmentAt(mViewPager.getCurrentItem());
                // isRemove marks the pending request as a removal rather than a save.
                if (searchFragment.isRemove) {
                    searchFragment.isRemove = false;
                    // When the screen was opened for home or frequent, the address is deleted and
                    // the activity finishes with its type. For from and to, the screen stays open
                    // and isHomeClick chooses which row to clear.
                    switch (searchFragment.searchType) {
                        case home:
                            SqlPersistentStore.getInstance(this).deleteHome();
                            Intent returnHome = new Intent();
                            returnHome.putExtra(SEARCH_TYPE, searchFragment.searchType);
                            setResult(Activity.RESULT_OK, returnHome);
                            finish();
                            break;
                        case frequent:
                            SqlPersistentStore.getInstance(this).deleteFrequent();
                            Intent returnFreq = new Intent();
                            returnFreq.putExtra(SEARCH_TYPE, searchFragment.searchType);
                            setResult(Activity.RESULT_OK, returnFreq);
                            finish();
                            break;
                        default:
                            resetSearchView();
                            if (searchFragment.isHomeClick) {
                                SqlPersistentStore.getInstance(this).deleteHome();
                                searchFragment.setHomeAddressText(null);
                            } else {
                                SqlPersistentStore.getInstance(this).deleteFrequent();
                                searchFragment.setFrequentAddressText((String) null);
                            }
                            break;
                    }
                } else {
                    Intent returnSave;
                    // Same split as the removal branch, but it stores selectedLocation, which
                    // onPlaceDetail set before sending the request, and returns its address.
                    switch (searchFragment.searchType) {
                        case home:
                            SqlPersistentStore.getInstance(this).addHome(selectedLocation);
                            returnSave = new Intent();
                            returnSave.putExtra(SEARCH_ADDRESS, selectedLocation.getAddress());
                            returnSave.putExtra(SEARCH_TYPE, searchFragment.searchType);
                            setResult(Activity.RESULT_OK, returnSave);
                            finish();
                            break;
                        case frequent:
                            SqlPersistentStore.getInstance(this).addFrequent(selectedLocation);
                            returnSave = new Intent();
                            returnSave.putExtra(SEARCH_ADDRESS, selectedLocation.getAddress());
                            returnSave.putExtra(SEARCH_TYPE, searchFragment.searchType);
                            setResult(Activity.RESULT_OK, returnSave);
                            finish();
                            break;
                        default:
                            resetSearchView();
                            if (searchFragment.isHomeClick) {
                                SqlPersistentStore.getInstance(this).addHome(selectedLocation);
                                searchFragment.setHomeAddressText(selectedLocation.getAddress());
                            } else {
                                SqlPersistentStore.getInstance(this).addFrequent(selectedLocation);
                                searchFragment.setFrequentAddressText(selectedLocation.getAddress());
                            }
                            break;
                    }
                }
                break;
            default:
                Messages.showToast(SearchLocationActivity.this, R.string.remove_failed,false);
                break;

        }
    }

    @Subscribe
    public void onPlace3rdResponse(Place3rdLocationResponse placeResponse) {
        List<Place3rdLocation> places = placeResponse.getRdLocations();
        // A missing or empty list shows server_unavailable, so a query with no third-party matches
        // shows that same message.
        if (places == null || places.isEmpty()) {
            Messages.showToast(this, R.string.server_unavailable,false);
        } else {
            SearchLocationFragment searchFragment = getFragmentAt(mViewPager.getCurrentItem());
            searchFragment.updateViewPlace3rd(places, lastQuery);
        }
    }

    @Subscribe
    public void onItemClick(PlaceAutocomplete placeAutocomplete) {
        // Items that carry a place id need a detail request first; items that already carry search
        // detail are returned at once.
        if (!TextUtils.isEmpty(placeAutocomplete.placeId)) {
            selectedPlaceId = String.valueOf(placeAutocomplete.placeId);
            selectedDescription = placeAutocomplete.description;
            // Each new pick may retry the geocode once.
            geocodeRetried = false;
            QUpRestAdapter.createApi(this, QUpLocationApi.class, false)
                    .detailGG(selectedPlaceId, Locale.getDefault().getLanguage(), getGoogleApiKey())
                    .compose(Observables.apply(this.bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(this::onPlaceDetail, e -> {
                        // An error is passed to onPlaceDetail as a newly built
                        // PlaceDetailResponse, so failures and replies go through the same
                        // handler.
                        onPlaceDetail(new PlaceDetailResponse());
                    });
        } else if (placeAutocomplete.getSearchDetail() != null) {
            // Reuses the launching intent as the result, so its original extras, such as
            // SEARCH_TYPE, go back with the picked location.
            Intent returnIntent = getIntent();
            returnIntent.putExtra(SEARCH_RESULT, new SearchDetailResponse(placeAutocomplete.getSearchDetail()));
            returnIntent.putExtra(SEARCH_ADDRESS, placeAutocomplete.getSearchDetail().getAddress());
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    @Subscribe
    public void onPlaceDetail(PlaceDetailResponse placeDetailResponse) {
        try {
            selectedLocation = placeDetailResponse.getSearchDetail();
            if (selectedLocation != null) {
                // When the address equals the vicinity, one geocode request is made for the same
                // place id, and its reply comes back into this method. Because geocodeRetried is
                // now set, that second reply goes to the else branch even if the two values still
                // match.
                if (selectedLocation.getAddress().equals(selectedLocation.getVicinity()) && !geocodeRetried) {
                    geocodeRetried = true;
                    QUpRestAdapter.createApi(this, QUpLocationApi.class, false)
                            .geocodeDetailGG(selectedPlaceId, Locale.getDefault().getLanguage(), getGoogleApiKey())
                            .compose(Observables.apply(this.bindUntilEvent(ActivityEvent.DESTROY)))
                            .subscribe(this::onPlaceDetail, e -> {
                                onPlaceDetail(new PlaceDetailResponse());
                            });
                } else {
                    // With format 1, the address becomes the picked description up to its last
                    // comma: "12 Main St, Springfield, Country" becomes "12 Main St, Springfield".
                    // A description with no comma makes substring throw; that is caught and the
                    // address is left as it was.
                    if (SqlPersistentStore.getInstance(this).getGoogleAddressFormat() == 1) {
                        try {
                            selectedDescription = selectedDescription.toString().substring(0, selectedDescription.toString().lastIndexOf(","));
                            selectedLocation.setAddress(selectedDescription.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    SearchLocationFragment searchFragment = getFragmentAt(mViewPager.getCurrentItem());
                    // A from or to search on view 0 finishes with the result. A home search, or a
                    // click on the home row, saves as home, and every other case saves as
                    // frequent. In both save cases the result is returned only after the server
                    // reply reaches onEditProfileAddress.
                    if (searchFragment.currentView == 0 && (searchFragment.searchType == SearchType.from || searchFragment.searchType == SearchType.to)) {
                        Intent returnIntent = getIntent();
                        returnIntent.putExtra(SEARCH_RESULT, new SearchDetailResponse(selectedLocation));
                        returnIntent.putExtra(SEARCH_ADDRESS, selectedLocation.getAddress());
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    } else if (searchFragment.searchType == SearchType.home || searchFragment.isHomeClick) {
                        sendHomeAddress(selectedLocation);
                    } else {
                        sendFrequentAddress(selectedLocation);
                    }
                }
            } else {
                // With no detail, the failure is counted and a toast is shown; the screen stays
                // open for another pick.
                errorCount++;
                Messages.showToast(this, R.string.google_location_error, false);
            }
        } catch (Exception ex) {
            // Any exception here is only printed, so the user sees neither a result nor a message.
            ex.printStackTrace();
        }
    }

    @Subscribe
    public void onItemRecentLocationClick(BookingLocation location) {
        Intent returnIntent = getIntent();
        returnIntent.putExtra(SEARCH_RESULT, new SearchDetailResponse(location));
        returnIntent.putExtra(SEARCH_ADDRESS, location.getAddress());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private void sendFrequentAddress(BookingLocation location) {
        // The progress shown here is closed by onEditProfileAddress or onErrorNetwork.
        Messages.showProgress(SearchLocationActivity.this);
        // Sends 1 as the first argument, and the second geo element before the first one.
        JSONObject obj = ServiceUtils.getJSONUpdateHomeAddress(1, location.getAddress(), location.getZipCode(), "", location.getCity(), false, location.getGeo()[1], location.getGeo()[0]);
        RequestEvent requestEvent = new RequestEvent(obj, "editProfileAddressPax");
        callSocket(requestEvent);
    }

    private void sendHomeAddress(BookingLocation location) {
        Messages.showProgress(SearchLocationActivity.this);
        // Same request as sendFrequentAddress, but with 0 instead of 1 as the first argument.
        JSONObject obj = ServiceUtils.getJSONUpdateHomeAddress(0, location.getAddress(), location.getZipCode(), "", location.getCity(), false, location.getGeo()[1], location.getGeo()[0]);
        RequestEvent requestEvent = new RequestEvent(obj, "editProfileAddressPax");
        callSocket(requestEvent);
    }

    /**
     * Waits 1500 ms, then calls searchPlaces. Binding to STOP drops a pending search when the
     * activity stops, and errors are ignored. Callers keep the returned Disposable so they can
     * cancel the search.
     */
    public Disposable scheduleSearch(final String query, final boolean useGoogle) {
        return Observable.timer(1500, TimeUnit.MILLISECONDS)
                .compose(Observables.apply(this.bindUntilEvent(ActivityEvent.STOP)))
                .subscribe(dummy -> searchPlaces(query, useGoogle), throwable -> {
                });
    }

    /**
     * isThirdParty is used only in the duplicate check; the source is chosen from useGoogleSearch
     * as it is when the timer fires.
     */
    private void searchPlaces(String query, boolean isThirdParty) {
        SearchLocationFragment searchFragment = getFragmentAt(mViewPager.getCurrentItem());
        if (searchFragment == null || TextUtils.isEmpty(query)) {
            return;
        }
        // Example: when keySearch is "park" and the query is " Park " with a matching flag, the
        // call returns here and no new request is made.
        if (searchFragment.keySearch != null && searchFragment.keySearch.equalsIgnoreCase(query.trim()) && isThirdParty == useGoogleSearch) {
            return;
        }


        // lastQuery is stored lower-cased and trimmed, but the Places and server requests receive
        // the query as typed.
        lastQuery = query.toLowerCase().trim();

        Location lastLocation = LocationDB.getInstance(this).getLastKnowLocation();
        if (lastLocation == null) {
            // Without a known location, the bias falls back to the point at latitude 0, longitude
            // 0.
            lastLocation = new Location("");
            lastLocation.setLatitude(0);
            lastLocation.setLongitude(0);
        }

        if (useGoogleSearch) {
            if (!inChina) {
                //search Google
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                builder.include(latLng);

                // Initialised on every search with whatever key getGoogleApiKey has at
                // that moment.
                Places.initialize(getApplicationContext(), getGoogleApiKey());
                PlacesClient placesClient = Places.createClient(this);
                RectangularBounds rectangularBounds = RectangularBounds.newInstance(builder.build());

                FindAutocompletePredictionsRequest request =
                        FindAutocompletePredictionsRequest.builder()
                                .setLocationBias(rectangularBounds)
                                .setQuery(query).build();

                // Each prediction becomes a PlaceAutocomplete holding its place id and its full
                // text without styling; an empty list shows a no-result toast instead.
                placesClient.findAutocompletePredictions(request).addOnSuccessListener(response -> {
                    List<AutocompletePrediction> predictions = response.getAutocompletePredictions();
                    List<PlaceAutocomplete> autocompleteList = new ArrayList<>();
                    for (AutocompletePrediction prediction : predictions) {
                        PlaceAutocomplete placeAutocomplete = new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null));
                        autocompleteList.add(placeAutocomplete);
                    }

                    if (autocompleteList.isEmpty()) {
                        Messages.showToast(SearchLocationActivity.this, R.string.error_google_no_result, false);
                    } else {
                        // searchFragment is the one captured when the search started, so the
                        // results go to it even if the current page has changed since.
                        searchFragment.updateViewPlace(autocompleteList, lastQuery);
                    }

                }).addOnFailureListener(exception -> {
                    // After an SDK failure, the location is checked again. If the device is now in
                    // China, inChina stays set for the rest of this activity, and the query is
                    // retried through the server autocomplete.
                    if (LocationDB.getInstance(SearchLocationActivity.this).isInChina()) {
                        //it's in China
                        inChina = true;
                        searchAutocomplete(query);
                    } else {
                        errorCount++;
                        Messages.showToast(SearchLocationActivity.this, R.string.google_location_error, false);
                    }
                });

            } else {
                //search Tencent
                searchAutocomplete(query);
            }
        } else {
            //search 3rd party
            searchThirdParty(query);
        }
    }

    private void searchAutocomplete(CharSequence value) {
        // The fleet id and token map from DeviceDB go with the query. The fragment is looked up
        // only when the reply arrives, and a null reply or an error shows server_unavailable.
        QUpRestAdapter.createApi(this, QUpLocationApi.class, true)
                .autocomplete(DeviceDB.getInstance(SearchLocationActivity.this).getFleetId(),
                        DeviceDB.getInstance(SearchLocationActivity.this).getTokenMap(),
                        value.toString(),
                        "android_v3_taxigroup",
                        "tencent")
                .compose(Observables.apply(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(autocompleteRes -> {
                    if (autocompleteRes != null) {
                        SearchLocationFragment searchFragment = getFragmentAt(mViewPager.getCurrentItem());
                        searchFragment.updateViewPlace(autocompleteRes.getAutocompleteList(), lastQuery);
                    } else {
                        Messages.showToast(SearchLocationActivity.this, R.string.server_unavailable, false);
                    }
                }, throwable -> {
                    Messages.showToast(SearchLocationActivity.this, R.string.server_unavailable, false);
                });
    }
    /**
     * Remembers the tag of each page's fragment by position, so the activity can reach the live
     * fragment through the FragmentManager.
     */
    public class SearchLocationPagerAdapter extends FragmentPagerAdapter {
        public FragmentManager fragmentManager;
        public SparseArray<String> tagsByPosition;

        public SearchLocationPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
            tagsByPosition = new SparseArray<>();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 and any position other than 1 get the Google title.
            switch (position) {
                case 0:
                    return getString(R.string.google);
                case 1:
                    return getString(R.string.foursquare);
                default:
                    return getString(R.string.google);
            }
        }

        public Fragment getFragmentByPosition(int position) {
            String tag = tagsByPosition.get(position);
            // A position with no recorded tag has not been instantiated yet, so this returns null.
            if (TextUtils.isEmpty(tag)) {
                return null;
            }
            return fragmentManager.findFragmentByTag(tag);
        }

        @Override
        public Fragment getItem(int position) {
            // Every page fragment receives the activity's SearchType in its arguments.
            Fragment historyFragment = new SearchLocationFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(SEARCH_TYPE, getIntent().getSerializableExtra(SEARCH_TYPE));
            historyFragment.setArguments(bundle);
            return historyFragment;
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment that the FragmentManager restored, without
            // calling getItem; recording the tag here covers both new and restored fragments.
            Object object = super.instantiateItem(container, position);

            if (object instanceof Fragment) {
                Fragment fragment = (Fragment) object;
                String tag = fragment.getTag();
                tagsByPosition.put(position, tag);
            }

            return object;
        }

        @Override
        public int getCount() {
            // Only position 0 is ever created.
            return 1;
        }
    }

    /**
     * Passed through intents and fragment arguments as a Serializable extra.
     */
    public enum SearchType {
        from, to, home, frequent
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The GoogleApiClient callbacks only log, except for the failure case.
        Log.d(logTag, "mGoogleApiClient onConnected");
    }


    @Override
    public void onConnectionSuspended(int i) {
        Log.e(logTag, "mGoogleApiClient onConnectionSuspended : i = " + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(logTag, "mGoogleApiClient onConnectionFailed");
        // Shows the Play services error dialog for this failure code; 1190 is the request code the
        // dialog passes on when it starts a resolution activity.
        Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(SearchLocationActivity.this, connectionResult.getErrorCode(), 1190);
        errorDialog.show();
    }
}
