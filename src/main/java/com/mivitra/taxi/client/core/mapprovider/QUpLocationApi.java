package com.mivitra.taxi.client.core.mapprovider;

import com.mivitra.mapprovider.model.PlaceAutocompleteResponse;
import com.mivitra.mapprovider.model.PlaceDetailResponse;
import com.mivitra.taxi.client.core.model.response.ConfigASAP;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Location lookups for the search screen: the maps key from the server's config, place details
 * and geocoding by place id (maps web-service routes, with that key), and the fleet's own
 * autocomplete on the map-provider proxy.
 */
public interface QUpLocationApi {

    @GET("/api/mapProvider/getConfig")
    Observable<ConfigASAP> getConfig(@Query("key") String key);

    @GET("/maps/api/place/details/json")
    Observable<PlaceDetailResponse> detailGG(@Query("placeid") String placeId, @Query("language") String language,
                                             @Query("key") String key);

    @GET("/maps/api/geocode/json")
    Observable<PlaceDetailResponse> geocodeDetailGG(@Query("place_id") String placeId, @Query("language") String language,
                                                    @Query("key") String key);

    @GET("/api/mapProvider/autocomplete")
    Observable<PlaceAutocompleteResponse> autocomplete(@Query("fleetId") String fleetId, @Query("token") String token,
                                                       @Query("input") String input, @Query("channel") String channel,
                                                       @Query("provider") String provider);
}
