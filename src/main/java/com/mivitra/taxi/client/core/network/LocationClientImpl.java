/*
 * Runs place lookups (autocomplete, place detail, address geocoding and reverse geocoding) and
 * reports each outcome by posting it to an Otto Bus instead of returning it. Web requests go
 * through the injected LocationApi with Retrofit callbacks, and the web calls pass a key read from
 * string resources. Subscribers tell results apart by the posted type: AutocompleteResponseEvent,
 * PlaceDetailResponse, Address or AddressResponseEvent. Reverse geocoding tries the platform
 * Geocoder first and falls back to the web API when the Geocoder yields nothing.
 */
package com.mivitra.taxi.client.core.network;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.map.AddressResponse;
import com.mivitra.taxi.client.core.map.AutocompleteResponse;
import com.mivitra.taxi.client.core.map.PlaceDetailResponse;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.network.event.AddressResponseEvent;
import com.mivitra.taxi.client.core.network.event.AutocompleteResponseEvent;
import com.squareup.otto.Bus;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implementation of LocationClient that does the location lookups using
 * retrofit.
 */
public class LocationClientImpl implements LocationClient {

  /**
   * Receives every result and failure; a caller gets an answer only if it is subscribed here.
   */
  private Bus mBus;

  private LocationApi mLocationApi;

  /**
   * Used to read the key string resource and to build the Geocoder.
   */
  private Context mContext;

  public LocationClientImpl(Context context, Bus bus, LocationApi locationApi) {
    mBus = bus;
    mLocationApi = locationApi;
    mContext = context;
  }

  @Override
  public void autoComplete(double lat, double lng, String term) {
    Callback<AutocompleteResponse> cb = new Callback<AutocompleteResponse>() {
      @Override
      public void success(AutocompleteResponse o, Response response) {
        mBus.post(new AutocompleteResponseEvent(o, response));
      }

      @Override
      public void failure(RetrofitError error) {
        mBus.post(new AutocompleteResponseEvent(error));
      }
    };

    // The location is sent as one "lat,lng" string, so 52.5 and 13.4 become "52.5,13.4". The
    // language is the default locale's language code, such as "en".
    mLocationApi.autoComplete(lat+","+lng, term,Locale.getDefault().getLanguage(), mContext.getString(R.string.aipKey_detail),cb);
  }

  @Override
  public void detail(String placeid) {
    // Both success and failure post a PlaceDetailResponse, so a subscriber cannot tell them apart
    // by type. On failure the posted object is empty, with null status and null search detail.
    Callback<PlaceDetailResponse> cb = new Callback<PlaceDetailResponse>() {
      @Override
      public void success(PlaceDetailResponse locationResult, Response response) {
        mBus.post(locationResult);
      }

      @Override
      public void failure(RetrofitError error) {
        mBus.post(new PlaceDetailResponse());
      }
    };
    mLocationApi.detail(placeid,Locale.getDefault().getLanguage(),mContext.getString(R.string.aipKey_detail), cb);
  }

    @Override
    public void geocodeDetail(String address) {
        // Reports results the same way as detail, but sends a free-text address instead of a place
        // id.
        Callback<PlaceDetailResponse> cb = new Callback<PlaceDetailResponse>() {
            @Override
            public void success(PlaceDetailResponse locationResult, Response response) {
                mBus.post(locationResult);
            }

            @Override
            public void failure(RetrofitError error) {
                mBus.post(new PlaceDetailResponse());
            }
        };
        mLocationApi.geocodeDetail(address,Locale.getDefault().getLanguage(),mContext.getString(R.string.aipKey_detail), cb);
    }

  @Override
  public void addressFromLocation(double lat, double lng) {
    // The Geocoder lookup can block, so it runs in doInBackground; params carry lat and then lng
    // as boxed Doubles.
    new AsyncTask<Double, Void, List<Address>>() {
      @Override
      protected List<Address> doInBackground(Double... params) {
        Geocoder geocoder;
        // Locale.US fixes the language of the Geocoder's address text regardless of the device
        // locale; at most one result is requested.
        geocoder = new Geocoder(mContext, Locale.US);
        List<Address> addresses = null;
        try {
          addresses = geocoder.getFromLocation(params[0], params[1], 1);
          /*
             * sometime Geocoder.getFromLocation return null
             * in this case, we continue retrieving address from the location API
             */
          if (addresses == null || addresses.size() == 0) {
            // Returning null after starting the web fallback stops onPostExecute from posting. As
            // a result, only one kind of answer reaches the bus: an Address from the Geocoder or
            // an AddressResponseEvent from the fallback.
            getAddressFromLocation(params[0], params[1]);
            return null;
          }
        } catch (IOException e) {
          // When getFromLocation throws, addresses is still null, so here too only the fallback
          // posts an answer.
          getAddressFromLocation(params[0], params[1]);
          e.printStackTrace();
        }
        return addresses;
      }

      @Override
      protected void onPostExecute(List<Address> addresses) {
        super.onPostExecute(addresses);
        if (addresses != null) {
          // Runs in onPostExecute on the UI thread. The list is non-empty here, because a null or
          // empty list was turned into null above.
          mBus.post(addresses.get(0));
        }
      }
    }.execute(lat, lng);
  }

  /**
   * Web reverse geocoding, called from the background thread of addressFromLocation.
   */
  private void getAddressFromLocation(double lat, double lng) {
    Callback<AddressResponse> cb  = new Callback<AddressResponse>() {
      @Override
      public void success(AddressResponse locationResult, Response response) {
        // Only the first result is forwarded. A null body or an empty result list posts an event
        // with a null location and the HTTP response, while a RetrofitError posts the error form
        // of the event.
        if(locationResult != null && locationResult.getResults().size()>0){
          BookingLocation result = locationResult.getResults().get(0);
          mBus.post(new AddressResponseEvent(result,response));
        }else{
          mBus.post(new AddressResponseEvent(null,response));
        }
      }

      @Override
      public void failure(RetrofitError error) {
        mBus.post(new AddressResponseEvent(error));
      }
    };
    mLocationApi.addressFromLocation(lat+","+lng, cb);

  }
}
