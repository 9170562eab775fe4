/*
 * Drives the location search list, choosing what it shows from the search type in the fragment
 * arguments. It can show recent locations, the saved home or frequent address, or autocomplete and
 * third-party place results passed to the public update methods. A row tap posts an event on the
 * bus whose type depends on the adapter in use. Tapping a saved home or frequent address posts the
 * stored location if one exists, or else enters edit mode, with currentView and isHomeClick
 * recording which address is being edited. The remove button sends an "editProfileAddressPax"
 * request for the chosen address.
 */
package com.mivitra.taxi.client.feature.location;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.mapprovider.model.Place3rdLocation;
import com.mivitra.mapprovider.model.PlaceAutocomplete;
import com.mivitra.mapprovider.model.PlaceDetailResponse;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchLocationFragment extends PsgFragment
{

    /**
     * Values for currentView. It stays VIEW_HISTORY until showHomeAddressEdit or
     * showFrequentAddressEdit moves it to the address being edited.
     */
    public static final int VIEW_HISTORY = 0;
    public static final int VIEW_HOME = 1;
    public static final int VIEW_FREQUENT = 2;
    /**
     * Search text given with the last update call; null when the list shows stored addresses.
     */
    public String keySearch;
    public int currentView = VIEW_HISTORY;
    /**
     * Saved addresses read from SqlPersistentStore in onViewCreated; either is null when nothing
     * is stored.
     */
    public BookingLocation homeAddress, frequentAddress;
    /**
     * Recent locations, loaded from the store on the first setAdapterHistory call that finds this
     * null and reused afterwards.
     */
    public List<BookingLocation> historyLocations;

    @BindView(R.id.lvLocation)
    public ListView mListViewLocation;

    @BindView(R.id.llHomeAddress)
    public LinearLayout llHomeAddress;

    @BindView(R.id.tvHistory)
    public TextView tvHistory;

    @BindView(R.id.btn_remove_address)
    public Button btnRemoveAddress;
    @BindView(R.id.tvAddressFrequentSaved)
    public TextView tvAddressFrequentSaved;
    @BindView(R.id.imvFrequentSaved)
    public ImageView imvFrequentSaved;
    @BindView(R.id.tvAddressHomeSaved)
    public TextView tvAddressHomeSaved;
    @BindView(R.id.imvHomeSaved)
    public ImageView imvHomeSaved;

    /**
     * isRemove is set just before the remove request is sent. isHomeClick becomes true once home
     * is chosen for editing and false for frequent, and it picks which address the remove button
     * targets.
     */
    public boolean isRemove, isHomeClick;

    /**
     * Read from the arguments in onViewCreated. It picks the starting list and, for removal,
     * whether home is the target.
     */
    public SearchLocationActivity.SearchType searchType;

    @OnItemClick(R.id.lvLocation)
    public void onItemClick(int position)
    {
        // The posted event depends on the adapter the list holds now, because each adapter carries
        // a different item type.
        Adapter adapter = mListViewLocation.getAdapter();
        if (adapter instanceof HomeFrequentAdapter)
        {
            BookingLocation location = (BookingLocation) adapter.getItem(position);
            bus.post(location);
        } else if (adapter instanceof Place3rdAdapter)
        {
            Place3rdLocation place3rd = (Place3rdLocation) adapter.getItem(position);
            BookingLocation bookingLocation = place3rd.getLocation();
            // The third-party location is tagged "3rd" and wrapped in a PlaceDetailResponse before
            // posting, unlike the other two branches, which post the item itself.
            bookingLocation.setFrom("3rd");
            PlaceDetailResponse searchModel = new PlaceDetailResponse();
            searchModel.setSearchDetail(bookingLocation);
            bus.post(searchModel);
        } else if (adapter instanceof PlaceAdapter)
        {
            PlaceAutocomplete singlePlace = (PlaceAutocomplete) adapter.getItem(position);
            bus.post(singlePlace);
        }
    }

    @OnClick(R.id.tvAddressFrequentSaved)
    public void onAddressFrequentClick()
    {
        try
        {
            // Non-empty text means a frequent address is saved, so the stored one is posted as the
            // choice. Empty text clears the list and enters frequent-address edit mode. Any
            // exception is printed and the click has no further effect.
            if (!TextUtils.isEmpty(tvAddressFrequentSaved.getText()))
            {
                BookingLocation frequent = SqlPersistentStore.getInstance(getActivity()).getFrequent();
                bus.post(frequent);
            } else
            {
                llHomeAddress.setVisibility(View.GONE);
                tvHistory.setVisibility(View.GONE);
                HomeFrequentAdapter adapter = new HomeFrequentAdapter(getActivity());
                mListViewLocation.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                showFrequentAddressEdit();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @OnClick(R.id.tvAddressHomeSaved)
    public void onAddressHomeClick()
    {
        try
        {
            // Same flow as the frequent click, applied to the home address.
            if (!TextUtils.isEmpty(tvAddressHomeSaved.getText()))
            {
                BookingLocation home = SqlPersistentStore.getInstance(getActivity()).getHome();
                bus.post(home);
            } else
            {
                llHomeAddress.setVisibility(View.GONE);
                tvHistory.setVisibility(View.GONE);
                HomeFrequentAdapter adapter = new HomeFrequentAdapter(getActivity());
                mListViewLocation.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                showHomeAddressEdit();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @OnClick(R.id.btn_remove_address)
    public void btnRemoveAddress()
    {
        FragmentActivity mContext = getActivity();
        // The progress indicator is shown before the request is built and sent.
        Messages.showProgress(mContext);
        JSONObject object = null;
        //remove address
        if (searchType != SearchLocationActivity.SearchType.home && !isHomeClick)
        {
            BookingLocation frequent = SqlPersistentStore.getInstance(mContext).getFrequent();
            String address = frequent.getAddress();
            String zipCode = frequent.getZipCode();
            String city = frequent.getCity();
            // Geo holds [lon, lat]; the request takes latitude first, as the save does. The
            // stored location must have both.
            object = ServiceUtils.getJSONUpdateHomeAddress(1, address, zipCode, "", city, true, frequent.getGeo()[1], frequent.getGeo()[0]);
        } else
        {
            BookingLocation home = SqlPersistentStore.getInstance(mContext).getHome();
            String address = home.getAddress();
            String zipCode = home.getZipCode();
            String city = home.getCity();
            object = ServiceUtils.getJSONUpdateHomeAddress(0, address, zipCode, "", city, true, home.getGeo()[1], home.getGeo()[0]);
        }
        // Set before sendRequest, so the flag is already true by the time any response is handled.
        isRemove = true;
        sendRequest(new RequestEvent(object, "editProfileAddressPax"));
    }

    @OnClick(R.id.imvHomeSaved)
    public void onEditHomeAddress()
    {
        // Editing home hides the frequent section. If a home address is saved, it becomes the only
        // row and the remove button appears.
        showHomeAddressEdit();
        hideFrequentSection();
    }

    @OnClick(R.id.imvFrequentSaved)
    public void onEditFrequentAddress()
    {
        // Editing frequent hides the home section. If a frequent address is saved, it becomes the
        // only row and the remove button appears.
        showFrequentAddressEdit();
        hideHomeSection();
    }

    /**
     * The host activity must be a SearchLocationActivity, because its search view's hint is
     * changed through a cast.
     */
    private void showFrequentAddressEdit()
    {
        currentView = VIEW_FREQUENT;
        isHomeClick = false;
        ((SearchLocationActivity) getActivity()).mSearchView.setQueryHint(getString(R.string.hint_add_address));
    }

    private void showHomeAddressEdit()
    {
        currentView = VIEW_HOME;
        isHomeClick = true;
        ((SearchLocationActivity) getActivity()).mSearchView.setQueryHint(getString(R.string.hint_add_address));
    }

    /**
     * Hides the saved-address block and the history label. The list changes only when a frequent
     * address exists; otherwise it keeps its current adapter.
     */
    private void hideHomeSection()
    {
        if (frequentAddress != null)
        {
            btnRemoveAddress.setVisibility(View.VISIBLE);
            List<BookingLocation> locationDB = new ArrayList<>();
            locationDB.add(frequentAddress);
            updateViewHistory(locationDB, null);
        }
        llHomeAddress.setVisibility(View.GONE);
        tvHistory.setVisibility(View.GONE);
    }

    /**
     * Mirror of hideHomeSection for the home address, shown as the only row when one is saved.
     */
    private void hideFrequentSection()
    {
        if (homeAddress != null)
        {
            List<BookingLocation> locationDB = new ArrayList<>();
            locationDB.add(homeAddress);
            updateViewHistory(locationDB, null);
            btnRemoveAddress.setVisibility(View.VISIBLE);
        }
        llHomeAddress.setVisibility(View.GONE);
        tvHistory.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.search_location_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must hold a "searchType" entry. "to" and "from" searches start on the
        // history list, while home and frequent searches get their saved address as the list
        // further down.
        searchType = (SearchLocationActivity.SearchType) getArguments().getSerializable("searchType");

        if (searchType == SearchLocationActivity.SearchType.to || searchType == SearchLocationActivity.SearchType.from)
        {
            setAdapterHistory();
        }

        FragmentActivity mContext = getActivity();
        // Both saved addresses are read each time the view is created, and each edit icon is shown
        // only when its address exists.
        homeAddress = SqlPersistentStore.getInstance(mContext).getHome();
        frequentAddress = SqlPersistentStore.getInstance(mContext).getFrequent();
        if (homeAddress != null)
        {
            tvAddressHomeSaved.setText(homeAddress.getAddress());
            imvHomeSaved.setVisibility(View.VISIBLE);
        } else
        {
            imvHomeSaved.setVisibility(View.GONE);
        }

        if (frequentAddress != null)
        {
            tvAddressFrequentSaved.setText(frequentAddress.getAddress());
            imvFrequentSaved.setVisibility(View.VISIBLE);
        } else
        {
            imvFrequentSaved.setVisibility(View.GONE);
        }
        // Runs after the saved texts are set, so home and frequent searches open straight onto
        // their own address with the other section hidden.
        if (searchType == SearchLocationActivity.SearchType.home)
        {
            hideFrequentSection();
        } else if (searchType == SearchLocationActivity.SearchType.frequent)
        {
            hideHomeSection();
        }
    }

    /**
     * A null address clears the text and hides the icon. The empty text then makes a tap on this
     * view enter edit mode instead of posting an address.
     */
    public void setFrequentAddressText(String address)
    {
        if (address == null)
        {
            this.tvAddressFrequentSaved.setText("");
            imvFrequentSaved.setVisibility(View.GONE);
        } else
        {
            this.tvAddressFrequentSaved.setText(address);
            imvFrequentSaved.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Home counterpart of setFrequentAddressText, with the same null handling.
     */
    public void setHomeAddressText(String address)
    {
        if (address == null)
        {
            this.tvAddressHomeSaved.setText("");
            imvHomeSaved.setVisibility(View.GONE);
        } else
        {
            this.tvAddressHomeSaved.setText(address);
            imvHomeSaved.setVisibility(View.VISIBLE);
        }
    }

    public void setAdapterHistory()
    {
        FragmentActivity mContext = getActivity();
        // The store is read only while the cached list is null. A null or empty result leaves the
        // list with an empty HomeFrequentAdapter.
        if (historyLocations == null)
        {
            historyLocations = SqlPersistentStore.getInstance(mContext).getRecentLocation();
        }
        if (historyLocations != null && !historyLocations.isEmpty())
        {
            updateViewHistory(historyLocations, null);
        } else
        {
            HomeFrequentAdapter adapter = new HomeFrequentAdapter(mContext);
            mListViewLocation.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each update installs a new adapter rather than refilling the old one, which also switches
     * the branch onItemClick takes for later taps.
     */
    public void updateViewHistory(List<BookingLocation> address, String key)
    {
        keySearch = key;
        HomeFrequentAdapter adapter = new HomeFrequentAdapter(getActivity());
        adapter.addAll(address);
        mListViewLocation.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void updateViewPlace(List<PlaceAutocomplete> placeAutocompleterList, String key)
    {
        keySearch = key;
        PlaceAdapter placeAdapter = new PlaceAdapter(getActivity());
        placeAdapter.addAll(placeAutocompleterList);
        mListViewLocation.setAdapter(placeAdapter);
        placeAdapter.notifyDataSetChanged();
        // The header label names the source of the results now shown.
        tvHistory.setText(R.string.gg_location);
    }

    public void updateViewPlace3rd(List<Place3rdLocation> place3rdLocations, String key)
    {
        keySearch = key;
        Place3rdAdapter place3rdAdapter = new Place3rdAdapter(getActivity());
        place3rdAdapter.addAll(place3rdLocations);
        mListViewLocation.setAdapter(place3rdAdapter);
        place3rdAdapter.notifyDataSetChanged();
        tvHistory.setText(R.string.third_party_location);
    }
}
