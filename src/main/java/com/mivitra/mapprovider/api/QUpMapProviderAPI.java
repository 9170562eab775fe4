/*
 * Declares the Retrofit GET calls for geocoding, directions and distance matrix, each in two
 * forms: a path plus query parameters that Retrofit appends, or one ready-made URL that is sent as
 * given.
 */
package com.mivitra.mapprovider.api;

import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.DistanceMatrixResponse;
import com.mivitra.mapprovider.model.PlaceDetailResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Each call takes its path (maps route or proxy route) or, when signed, its whole URL.
 */
public interface QUpMapProviderAPI {

    @GET
    Observable<PlaceDetailResponse> geocoding(@Url String path, @Query("latlng") String latlng);

    @GET
    Observable<PlaceDetailResponse> geocoding(@Url String url);

    /**
     * alternatives is sent as the text true or false.
     */
    @GET
    Observable<DirectionResponse> direction(@Url String path, @Query("origin") String origin,
                                            @Query("destination") String destination,
                                            @Query("alternatives") boolean alternatives);

    /**
     * This form adds nothing to the URL, so it suits a URL that already carries every parameter,
     * such as a signed one.
     */
    @GET
    Observable<DirectionResponse> direction(@Url String url);

    @GET
    Observable<DistanceMatrixResponse> distancematrix(@Url String path, @Query("origins") String origins,
                                                      @Query("destinations") String destinations);

    @GET
    Observable<DistanceMatrixResponse> distancematrix(@Url String url);
}
