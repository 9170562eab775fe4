/*
 * Declares Retrofit endpoints for fleet lookup, distance geolocations, social share content and
 * the tracking URL, each returning an RxJava Observable. Every path starts with "/", so Retrofit
 * resolves it against the host of the base URL and drops any path the base URL has.
 */
package com.mivitra.taxi.client.core.network;

import com.mivitra.taxi.client.core.model.ReferResponse;
import com.mivitra.taxi.client.core.model.book.FlatRateResponse;
import com.mivitra.taxi.client.core.model.response.FleetResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface QUpWebServiceApi {
    @POST("/api/fleet/getInfo")
    Observable<FleetResponse> verifyFleetCode(@Body Map<String, Object> value);

    @POST("/api/v2/distance/geolocations")
    Observable<FlatRateResponse> geolocations(@Body Map<String, Object> value);

    @GET("/api/setting/socialmedia")
    Observable<ReferResponse> getContentShare(@Query("fleetId") String fleetToken, @Query("platform") String platform);

    @GET("/api/v2/trackURL")
    Observable<Object> getLinkTrack(@Query("fleetId") String fleetToken);
}
