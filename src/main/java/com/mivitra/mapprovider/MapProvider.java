/*
 * Sends geocoding, directions and distance-matrix requests through ServiceGenerator, and delivers
 * results to a MapProviderCallBack by way of QUpCallBack. Each public request takes one of three
 * routes: with no signing key, a path chosen by the retry flag; with a key and the flag set, the
 * service's proxy path; otherwise a URL signed with UrlSigner for the maps API host. The retry
 * flags are static, so all instances share them; each constructor resets them, and the action
 * handed to QUpCallBack sets them and reissues the request through the proxy path. Every request
 * is composed with apply, so work runs on a new thread and results arrive on the Android main
 * thread.
 */
package com.mivitra.mapprovider;

import android.util.Log;

import com.mivitra.mapprovider.api.MapProviderCallBack;
import com.mivitra.mapprovider.api.QUpCallBack;
import com.mivitra.mapprovider.api.ServiceGenerator;
import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.DistanceMatrixResponse;
import com.mivitra.mapprovider.model.PlaceDetailResponse;
import com.mivitra.mapprovider.utils.UrlSigner;
import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.URL;
import java.net.URLEncoder;

public class MapProvider {

    public final String TAG = MapProvider.class.getName();

    /**
     * Shared by every instance. Once a flag is true, later calls of that kind skip the signed
     * branch and use the proxy path until a constructor resets it. Its value is also passed to
     * createService and to QUpCallBack.
     */
    public static boolean geoCodingRetried = false;
    public static boolean directionsRetried = false;
    public static boolean distanceMatrixRetried = false;

    /**
     * Proxy path on the service host, used on retry; geoCodePath is the maps API path used by the
     * unsigned first attempt and as the signed path.
     */
    public final String geoCodingPath = "/api/mapProvider/geoCoding";
    public final String geoCodePath = "/maps/api/geocode/json";

    public final String directionsPath = "/api/mapProvider/directions";

    public final String directionsJsonPath = "/maps/api/directions/json";

    public final String distanceMatrixJsonPath = "/maps/api/distancematrix/json";
    /**
     * Both fields hold the same string; distancematrix uses distanceMatrixProxyPath and roundtrip
     * uses distanceMatrixApiPath.
     */
    public final String distanceMatrixProxyPath = "/api/mapProvider/distancematrix";
    public final String distanceMatrixApiPath = "/api/mapProvider/distancematrix";
    /**
     * Added to every signed URL before signing, so it is part of the signed query.
     */
    public final String clientId = "<MAPS_CLIENT_ID>";

    public String serviceHost;
    public String serviceToken;
    public String deviceId;
    public String appName;
    /**
     * proxyKey stays null unless proxyEnabled is false. A null signingKey sends every request down
     * the unsigned branch.
     */
    public String proxyKey = null;
    public String signingKey = null;
    public boolean proxyEnabled;

    /**
     * Initialize the Map Provider with a URL signing key.
     * @param signingKey is the key used for signing request URLs
     * @param proxyEnabled is the proxy flag; proxyKey is only kept when it is false
     * @param serviceHost is service API host
     * @param serviceToken is service API token
     * @param deviceId which is device's ID
     * @param appName which is app's name
     * @param proxyKey is kept only if proxy is not enabled
     */
    public MapProvider(String signingKey, boolean proxyEnabled, String serviceHost,
                       String serviceToken, String deviceId, String appName, String proxyKey) {

        // Resetting the static flags here also resets them for every other MapProvider that
        // already exists.
        this.signingKey = signingKey;

        this.proxyEnabled = proxyEnabled;
        this.serviceHost = serviceHost;
        this.serviceToken = serviceToken;
        this.deviceId = deviceId;
        this.appName = appName;
        if (!this.proxyEnabled) {
            this.proxyKey = proxyKey;
        }

        geoCodingRetried = false;
        directionsRetried = false;
        distanceMatrixRetried = false;
        // Logs the host, device id and app name at error level on every construction.
        Log.e(TAG, serviceHost + "," + deviceId + "," + appName);
    }

    /**
     * Initialize the Map Provider without a URL signing key.
     * @param proxyEnabled is the proxy flag; proxyKey is only kept when it is false
     * @param serviceHost is service API host
     * @param serviceToken is service API token
     * @param deviceId which is device's ID
     * @param appName which is app's name
     * @param proxyKey is kept only if proxy is not enabled
     */
    public MapProvider(boolean proxyEnabled, String serviceHost, String serviceToken,
                       String deviceId, String appName, String proxyKey) {

        // signingKey is left null, so every request from this instance takes the unsigned branch.
        this.proxyEnabled = proxyEnabled;
        this.serviceHost = serviceHost;
        this.serviceToken = serviceToken;
        this.deviceId = deviceId;
        this.appName = appName;
        if (!this.proxyEnabled) {
            this.proxyKey = proxyKey;
        }

        geoCodingRetried = false;
        directionsRetried = false;
        distanceMatrixRetried = false;
        Log.e(TAG, serviceHost + "," + deviceId + "," + appName);
    }

    /**
     * Subscribes on a new thread, applies the lifecycle transformer and observes on the main thread.
     * @param lifecycleTransformer to manage lifecycle of every Observable calls
     * @param <T> is every kind of Observable that you use
     * @return the transformer to compose into an Observable
     */
    public static <T> ObservableTransformer<T, T> apply(final LifecycleTransformer<T> lifecycleTransformer) {
        // The order matters: subscribeOn puts the upstream on a new thread, the lifecycle
        // transformer can then end the stream, and observeOn delivers onNext and onError on the
        // main thread.
        return (ObservableTransformer<T, T>) observable ->
                observable
                        .subscribeOn(Schedulers.newThread())
                        .compose(lifecycleTransformer)
                        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Geocoding request through the service's proxy path
     * @param latLng is the "lat,lng" position to geocode
     * @return Observable<PlaceDetailResponse>
     */
    private Observable<PlaceDetailResponse> fetchGeoCoding(String latLng) {
        // These helpers always pass true as the retry argument to createService, whatever the
        // static flag holds, so they build the service the way a retried request does.
        return ServiceGenerator.createService(proxyEnabled, true, serviceHost, serviceToken, deviceId, appName, proxyKey).geocoding(geoCodingPath, latLng);
    }

    /**
     * Distance matrix request through the service's proxy
     * @param path is the request path
     * @param origins pick up locations
     * @param destinations drop off locations
     * @return Observable<DistanceMatrixResponse>
     */
    private Observable<DistanceMatrixResponse> fetchDistanceMatrix(String path, String origins, String destinations) {
        return ServiceGenerator.createService(proxyEnabled, true, serviceHost, serviceToken, deviceId, appName, proxyKey).distancematrix(path, origins, destinations);
    }

    /**
     * Directions request through the service's proxy path
     * @return Observable<DirectionResponse>
     */
    private Observable<DirectionResponse> fetchDirections(String origin, String destination, boolean isAlternative) {
        return ServiceGenerator.createService(proxyEnabled, true, serviceHost, serviceToken, deviceId, appName, proxyKey).direction(directionsPath, origin, destination, isAlternative);
    }

    /**
     * Chooses a route from signingKey and geoCodingRetried, subscribes callBack, and lets
     * QUpCallBack route the result to mapProviderCallBack.
     */
    public void geoCoding(String latLng, MapProviderCallBack mapProviderCallBack, LifecycleTransformer<PlaceDetailResponse> lifecycleTransformer) {

        try {
            // The first callback gets the current flag. Its action sets the flag and resubscribes
            // through the proxy with a second callback that was built with retried true and a
            // no-op action, so this chain reissues a request at most once.
            QUpCallBack<PlaceDetailResponse> callBack = new QUpCallBack<PlaceDetailResponse>(() -> {
                geoCodingRetried = true;
                QUpCallBack<PlaceDetailResponse> secondCallBack = new QUpCallBack<PlaceDetailResponse>(() -> {
                    //do nothing
                }, mapProviderCallBack, proxyEnabled, true);

                fetchGeoCoding(latLng)
                        .compose(apply(lifecycleTransformer))
                        .subscribe(secondCallBack.onNext, secondCallBack.onError);

            }, mapProviderCallBack, proxyEnabled, geoCodingRetried);

            // With no key the flag picks the path: false uses geoCodePath, true uses the proxy
            // geoCodingPath. The same flag goes to createService.
            if (signingKey == null) {
                ServiceGenerator.createService(proxyEnabled, geoCodingRetried, serviceHost, serviceToken, deviceId, appName, proxyKey)
                        .geocoding(geoCodingRetried ? geoCodingPath : geoCodePath, latLng)
                        .compose(apply(lifecycleTransformer))
                        .subscribe(callBack.onNext, callBack.onError);
            } else if (geoCodingRetried) {
                //fetch geoCoding through the service's proxy path
                fetchGeoCoding(latLng)
                        .compose(apply(lifecycleTransformer))
                        .subscribe(callBack.onNext, callBack.onError);
            } else {
                // The signed URL is passed whole to geocoding(urlString), bypassing the path-based
                // call used in the other branches.
                UrlSigner urlSigner = new UrlSigner(signingKey);
                // latLng is inserted as the latlng value without encoding. For example,
                // "1.5,2.5" gives the query "latlng=1.5,2.5&client=...". That exact query is
                // signed, so the signature must be the last thing appended.
                String urlString = "https://maps.googleapis.com" + geoCodePath + "?latlng=" + latLng + "&client=" + clientId;
                // The URL object serves only to split off the query for signRequest; a malformed
                // string throws MalformedURLException, which is caught below.
                URL url = new URL(urlString);
                String sig = urlSigner.signRequest(geoCodePath, url.getQuery());
                urlString += "&signature=" + sig;

                ServiceGenerator.createService(proxyEnabled, geoCodingRetried, serviceHost, serviceToken, deviceId, appName, proxyKey)
                        .geocoding(urlString)
                        .compose(apply(lifecycleTransformer))
                        .subscribe(callBack.onNext, callBack.onError);
            }
        } catch (Exception e) {
            // Only exceptions thrown while building or subscribing land here, such as URL,
            // encoding or signing errors. They are reported as onFailure with "232" and the stack
            // is printed. Errors emitted later by the Observable go to callBack.onError instead.
            mapProviderCallBack.onFailure("232");
            e.printStackTrace();
        }
    }

    /**
     * Follows the same three routes and single retry as geoCoding, using directionsRetried and the
     * directions paths; isAlternative is passed through to every route.
     */
    public void direction(String origin, String destination, boolean isAlternative, MapProviderCallBack mapProviderCallBack, LifecycleTransformer<DirectionResponse> lifecycleTransformer) {

        try {
            QUpCallBack<DirectionResponse> callBack = new QUpCallBack<DirectionResponse>(() -> {
                directionsRetried = true;
                QUpCallBack<DirectionResponse> secondCallBack = new QUpCallBack<DirectionResponse>(() -> {
                    //do nothing
                }, mapProviderCallBack, proxyEnabled, true);

                fetchDirections(origin, destination, isAlternative)
                        .compose(apply(lifecycleTransformer))
                        .subscribe(secondCallBack.onNext, secondCallBack.onError);

            }, mapProviderCallBack, proxyEnabled, directionsRetried);
            // Without a key, directionsRetried selects the proxy directionsPath or the maps
            // directionsJsonPath.
            if (signingKey == null) {
                ServiceGenerator.createService(proxyEnabled, directionsRetried, serviceHost, serviceToken, deviceId, appName, proxyKey)
                        .direction(directionsRetried ? directionsPath : directionsJsonPath, origin, destination, isAlternative)
                        .compose(apply(lifecycleTransformer))
                        .subscribe(callBack.onNext, callBack.onError);
            } else if(directionsRetried) {
                fetchDirections(origin, destination, isAlternative)
                        .compose(apply(lifecycleTransformer))
                        .subscribe(callBack.onNext, callBack.onError);
            } else {
                UrlSigner urlSigner = new UrlSigner(signingKey);
                // Here origin and destination are URL-encoded, unlike latLng in geoCoding. For
                // example, "1.5,2.5" becomes "1.5%2C2.5", and that encoded form is what gets
                // signed. alternatives is rendered as true or false.
                String urlString = "https://maps.googleapis.com" + directionsJsonPath + "?origin=" + URLEncoder.encode(origin, "UTF-8") + "&destination=" + URLEncoder.encode(destination, "UTF-8") + "&alternatives=" + isAlternative + "&client=" + clientId;
                URL url = new URL(urlString);
                String sig = urlSigner.signRequest(directionsJsonPath, url.getQuery());
                urlString += "&signature=" + sig;

                ServiceGenerator.createService(proxyEnabled, directionsRetried, serviceHost, serviceToken, deviceId, appName, proxyKey).direction(urlString)
                        .compose(apply(lifecycleTransformer))
                        .subscribe(callBack.onNext, callBack.onError);
            }
        } catch (Exception e) {
            mapProviderCallBack.onFailure("232");
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as direction, using distanceMatrixRetried and the distance-matrix paths; the
     * retry goes through distanceMatrixProxyPath.
     */
    public void distancematrix(String origins, String destinations, MapProviderCallBack mapProviderCallBack, LifecycleTransformer<DistanceMatrixResponse> lifecycleTransformer) {

        try {
            QUpCallBack<DistanceMatrixResponse> callBack = new QUpCallBack<DistanceMatrixResponse>(() -> {
                distanceMatrixRetried = true;
                QUpCallBack<DistanceMatrixResponse> secondCallBack = new QUpCallBack<DistanceMatrixResponse>(() -> {
                    //do nothing
                }, mapProviderCallBack, proxyEnabled, true);

                fetchDistanceMatrix(distanceMatrixProxyPath, origins, destinations)
                        .compose(apply(lifecycleTransformer))
                        .subscribe(secondCallBack.onNext, secondCallBack.onError);

            }, mapProviderCallBack, proxyEnabled, distanceMatrixRetried);
            // Without a key, the flag selects the proxy path or distanceMatrixJsonPath.
            if (signingKey == null) {
                ServiceGenerator.createService(proxyEnabled, distanceMatrixRetried, serviceHost, serviceToken, deviceId, appName, proxyKey)
                        .distancematrix(distanceMatrixRetried ? distanceMatrixProxyPath : distanceMatrixJsonPath, origins, destinations)
                        .compose(apply(lifecycleTransformer))
                        .subscribe(callBack.onNext, callBack.onError);
            } else if (distanceMatrixRetried) {
                fetchDistanceMatrix(distanceMatrixProxyPath, origins, destinations)
                        .compose(apply(lifecycleTransformer))
                        .subscribe(callBack.onNext, callBack.onError);
            } else {
                UrlSigner urlSigner = new UrlSigner(signingKey);
                // URLEncoder turns spaces into '+' and '|' into "%7C", so "A B|C" becomes
                // "A+B%7CC" before signing.
                String urlString = "https://maps.googleapis.com" + distanceMatrixJsonPath + "?origins=" + URLEncoder.encode(origins, "UTF-8") + "&destinations=" + URLEncoder.encode(destinations, "UTF-8") + "&client=" + clientId;
                URL url = new URL(urlString);
                String sig = urlSigner.signRequest(distanceMatrixJsonPath, url.getQuery());
                urlString += "&signature=" + sig;

                ServiceGenerator.createService(proxyEnabled, distanceMatrixRetried, serviceHost, serviceToken, deviceId, appName, proxyKey).distancematrix(urlString)
                        .compose(apply(lifecycleTransformer))
                        .subscribe(callBack.onNext, callBack.onError);
            }
        } catch (Exception e) {
            mapProviderCallBack.onFailure("232");
            e.printStackTrace();
        }
    }

    /**
     * Builds the same requests as distancematrix, but the retry routes name distanceMatrixApiPath.
     * It shares distanceMatrixRetried, so a retry in either method sends later calls of both
     * through the proxy.
     */
    public void roundtrip(String origins, String destinations, MapProviderCallBack mapProviderCallBack, LifecycleTransformer<DistanceMatrixResponse> lifecycleTransformer) {

        try {
            QUpCallBack<DistanceMatrixResponse> callBack = new QUpCallBack<DistanceMatrixResponse>(() -> {
                distanceMatrixRetried = true;
                QUpCallBack<DistanceMatrixResponse> secondCallBack = new QUpCallBack<DistanceMatrixResponse>(() -> {
                    //do nothing
                }, mapProviderCallBack, proxyEnabled, true);

                fetchDistanceMatrix(distanceMatrixApiPath, origins, destinations)
                        .compose(apply(lifecycleTransformer))
                        .subscribe(secondCallBack.onNext, secondCallBack.onError);

            }, mapProviderCallBack, proxyEnabled, distanceMatrixRetried);
            // Unlike the retry routes above, this branch names distanceMatrixProxyPath when the
            // flag is set; both fields hold the same string.
            if (signingKey == null) {
                ServiceGenerator.createService(proxyEnabled, distanceMatrixRetried, serviceHost, serviceToken, deviceId, appName, proxyKey)
                        .distancematrix(distanceMatrixRetried ? distanceMatrixProxyPath : distanceMatrixJsonPath, origins, destinations)
                        .compose(apply(lifecycleTransformer))
                        .subscribe(callBack.onNext, callBack.onError);
            } else if (distanceMatrixRetried) {
                fetchDistanceMatrix(distanceMatrixApiPath, origins, destinations)
                        .compose(apply(lifecycleTransformer))
                        .subscribe(callBack.onNext, callBack.onError);
            } else {
                // Signs exactly as distancematrix does: same path, same encoded query and client,
                // with the signature appended last.
                UrlSigner urlSigner = new UrlSigner(signingKey);
                String urlString = "https://maps.googleapis.com" + distanceMatrixJsonPath + "?origins=" + URLEncoder.encode(origins, "UTF-8") + "&destinations=" + URLEncoder.encode(destinations, "UTF-8") + "&client=" + clientId;
                URL url = new URL(urlString);
                String sig = urlSigner.signRequest(distanceMatrixJsonPath, url.getQuery());
                urlString += "&signature=" + sig;

                ServiceGenerator.createService(proxyEnabled, distanceMatrixRetried, serviceHost, serviceToken, deviceId, appName, proxyKey).distancematrix(urlString)
                        .compose(apply(lifecycleTransformer))
                        .subscribe(callBack.onNext, callBack.onError);
            }
        } catch (Exception e) {
            // Failure while building or subscribing is reported exactly as in the other request
            // methods.
            mapProviderCallBack.onFailure("232");
            e.printStackTrace();
        }
    }

}
