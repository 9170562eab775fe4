/*
 * Launches the search screen for each search type, types queries into its search view, taps result
 * rows and reads back the result the activity finishes with. That result is a SearchDetailResponse
 * under searchResult, plus the address and type extras. Home and frequent saves are also checked
 * against the last editProfileAddressPax request the server received and against the stored place.
 * All helpers read the shared activity field, and fragment() is looked up from the current
 * activity on each call.
 */
package com.mivitra.taxi.client.feature.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.mapprovider.model.PlaceAutocomplete;
import com.mivitra.mapprovider.model.SearchDetailResponse;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.fleet.FleetInfo;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity.SearchType;
import com.mivitra.taxi.client.feature.mybook.SignedInRun;

import java.io.InputStreamReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import stubs.server.DispatchServer;

/**
 * Location search for pickup, destination, home and frequent, through the Places stand-in, the
 * dispatch server's third-party search and the stored places.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLocationActivityTest extends SignedInRun {

    /**
     * Replaced by each open(), so the helpers act on the most recent launch.
     */
    SearchLocationActivity activity;

    @Before
    public void connected() throws Exception {
        // Connects before each test so that the searches and saves below reach the server.
        connect();
    }

    SearchLocationFragment open(SearchType type) throws Exception {
        activity = host.launch(SearchLocationActivity.class,
                new Intent(host.app, SearchLocationActivity.class).putExtra("searchType", type)).get();
        // Lets the launch settle before fragment() reads the fragment list.
        host.run(200);
        return fragment();
    }

    SearchLocationFragment fragment() {
        // The search fragment is expected to be the first fragment the activity holds.
        return (SearchLocationFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** Types the query and waits for rows of the given adapter type. */
    ListAdapter search(String query, Class<?> adapter) throws Exception {
        activity.mSearchView.setQuery(query, false);
        // The adapter class shows which source answered, and the count check waits until rows have
        // arrived.
        waitFor("results", () -> adapter.isInstance(fragment().mListViewLocation.getAdapter())
                && fragment().mListViewLocation.getAdapter().getCount() > 0);
        return fragment().mListViewLocation.getAdapter();
    }

    void tap(int row) throws Exception {
        // Passes the row as both position and id with a null view; host.run(100) then lets the
        // follow-up work run.
        fragment().mListViewLocation.performItemClick(null, row, row);
        host.run(100);
    }

    Intent result() throws Exception {
        // The result is read only once the activity is finishing, so the result code and intent
        // are final.
        waitFor("finished", () -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    static BookingLocation place(Intent result) {
        // The chosen place sits inside a SearchDetailResponse that is serialised under
        // searchResult.
        return ((SearchDetailResponse) result.getSerializableExtra("searchResult")).getSearchDetail();
    }

    @Test
    public void pickupFromPlacesPredictionReturnsPlaceAndAddress() throws Exception {
        open(SearchType.from);
        assertEquals(activity.getString(R.string.hint_pickup_location), activity.mSearchView.getQueryHint().toString());
        // the field opens ready for typing
        assertTrue(activity.mSearchView.findViewById(R.id.search_src_text).isShown());
        ListAdapter rows = search("times", PlaceAdapter.class);
        assertTrue(((PlaceAutocomplete) rows.getItem(0)).description.toString().startsWith("Times Square"));
        tap(0);
        Intent result = result();
        assertEquals(place(result).getAddress(), result.getStringExtra("searchAddress"));
        // Geo is ordered longitude then latitude, so index 1 holds the latitude. The home test
        // below records the same place as [-73.9855,40.758].
        assertEquals(40.758, place(result).getGeo()[1], 0.01);
    }

    @Test
    public void destinationFromThirdPartyAndSwitchToGoogle() throws Exception {
        // The fleet turns the third-party source on.
        JsonObject fleet = new Gson().fromJson(new InputStreamReader(DispatchServer.class.getResourceAsStream("dispatch.json")),
                JsonObject.class).getAsJsonObject("fleetInfo");
        // The fleet info is read from the server's dispatch.json resource, partyLoc is set true,
        // and the info is stored before launch so that the screen starts with the third-party
        // source.
        fleet.addProperty("partyLoc", true);
        store.addFleetInfo(new Gson().fromJson(fleet, FleetInfo.class));
        open(SearchType.to);
        search("union", Place3rdAdapter.class);
        // With the third-party source on, the history header shows the third_party_location label.
        assertEquals(activity.getString(R.string.third_party_location), fragment().tvHistory.getText().toString());

        // Each switch action flips the source: first to PlaceAdapter results, then back to
        // Place3rdAdapter, so both directions are checked.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_switch_location));
        search("heathrow", PlaceAdapter.class);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_switch_location));
        search("union", Place3rdAdapter.class);
        tap(0);
        Intent result = result();
        assertEquals("Union Square, San Francisco", place(result).getAddress());
        // getFrom records where the chosen place came from, here "3rd" for a third-party row.
        assertEquals("3rd", place(result).getFrom());
    }

    @Test
    public void historyRowIsReturned() throws Exception {
        Book book = new Book();
        BookingLocation recent = new BookingLocation("Ferry Building, San Francisco");
        recent.setGeo(new double[]{-122.3937, 37.7955});
        book.setPickup(recent);
        // A recent pickup stored before launch appears as row 0, before any query is typed.
        store.addRecentLocation(book);
        open(SearchType.from);
        assertEquals("Ferry Building, San Francisco", ((BookingLocation) fragment().mListViewLocation.getAdapter().getItem(0)).getAddress());
        tap(0);
        assertEquals("Ferry Building, San Francisco", result().getStringExtra("searchAddress"));
    }

    @Test
    public void homeSavedThenRemovedWithTheSameCoordinates() throws Exception {
        open(SearchType.home);
        search("times", PlaceAdapter.class);
        tap(0);
        // A home search finishes with its type echoed back, and the server receives type 0; the
        // frequent test below expects type 1.
        assertEquals(SearchType.home, result().getSerializableExtra("searchType"));
        assertEquals(0, dispatch.lastRequest("editProfileAddressPax").path("type").asInt());
        String saved = dispatch.lastRequest("editProfileAddressPax").path("location").path("geo").toString();
        // The geo is sent as [longitude, latitude].
        assertEquals("[-73.9855,40.758]", saved);
        assertEquals(40.758, store.getHome().getGeo()[1], 0.001);

        // Reopening home with a home saved shows the remove button. The remove request must carry
        // the same geo as the save, and the stored home then becomes null.
        SearchLocationFragment fragment = open(SearchType.home);
        assertTrue(fragment.btnRemoveAddress.isShown());
        click(fragment.btnRemoveAddress);
        result();
        assertTrue(dispatch.lastRequest("editProfileAddressPax").path("remove").asBoolean());
        assertEquals(saved, dispatch.lastRequest("editProfileAddressPax").path("location").path("geo").toString());
        assertNull(store.getHome());
    }

    @Test
    public void frequentSavedAndRemovedFromThePickupSearch() throws Exception {
        SearchLocationFragment fragment = open(SearchType.from);
        // Clicking the frequent address starts a frequent search inside the pickup screen. After
        // the tap the activity stays open, unlike in the home case.
        click(fragment.tvAddressFrequentSaved);
        search("heathrow", PlaceAdapter.class);
        tap(0);
        waitFor("saved", () -> store.getFrequent() != null);
        assertEquals(1, dispatch.lastRequest("editProfileAddressPax").path("type").asInt());
        assertEquals(store.getFrequent().getAddress(), fragment.tvAddressFrequentSaved.getText().toString());
        assertFalse(activity.isFinishing());

        fragment = open(SearchType.from);
        // Clicking the frequent icon and then the remove button removes the place. The geo sent in
        // the removal is compared as longitude then latitude, within 0.001.
        click(fragment.imvFrequentSaved);
        click(fragment.btnRemoveAddress);
        waitFor("removed", () -> store.getFrequent() == null);
        assertEquals("", fragment.tvAddressFrequentSaved.getText().toString());
        assertArrayEquals(new double[]{-0.4543, 51.47}, new double[]{
                dispatch.lastRequest("editProfileAddressPax").path("location").path("geo").path(0).asDouble(),
                dispatch.lastRequest("editProfileAddressPax").path("location").path("geo").path(1).asDouble()}, 0.001);
    }
}
