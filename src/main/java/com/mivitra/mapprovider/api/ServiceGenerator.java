/*
 * Builds a Retrofit implementation of QUpMapProviderAPI whose calls return RxJava 2 types and
 * parse JSON with Gson. Non-fleet clients talk directly to a public maps host. Fleet clients talk
 * to serverUrl, and an interceptor stamps every request with fleet credentials, a provider choice
 * and a unique request id. Each call builds a new OkHttp client, so these settings apply only to
 * the service it returns.
 */
package com.mivitra.mapprovider.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.DistanceMatrixResponse;
import com.mivitra.mapprovider.model.PlaceDetailResponse;
import com.mivitra.mapprovider.utils.TLSSocketFactory;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    public static final String GOOGLECN_URL = "http://maps.google.cn";
    public static final String GOOGLE_URL = "https://maps.googleapis.com";
    /**
     * System property that, when set, replaces both maps hosts above (e.g. a local server).
     */
    public static final String GOOGLE_HOST_PROPERTY = "mapprovider.googleHost";

    public static QUpMapProviderAPI createService(boolean isInChina, boolean isFleet, String serverUrl, String fleetId,
                                                  String token, String channel, String language) {
        Retrofit.Builder builderUrl = new Retrofit.Builder();
        // In non-fleet mode the serverUrl argument is ignored. The host comes from the system
        // property when it is set; otherwise it is the China host when isInChina is true and the
        // global host when it is false. In fleet mode serverUrl must be a valid base URL, or
        // Retrofit rejects it.
        if (!isFleet) {
            serverUrl = System.getProperty(GOOGLE_HOST_PROPERTY, isInChina ? GOOGLECN_URL : GOOGLE_URL);
        }
        builderUrl.baseUrl(serverUrl);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                .readTimeout(20, TimeUnit.SECONDS);
        // Initialising with a null KeyStore loads the platform's default trusted certificates.
        // Exactly one X509TrustManager is required so it can be passed with TLSSocketFactory. Any
        // exception here is swallowed, and the client keeps OkHttp's default socket setup.
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            httpClient.sslSocketFactory(new TLSSocketFactory(), trustManager);
        } catch (Throwable throwable) {}
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        httpClient.addInterceptor(loggingInterceptor);

        if (isFleet) {
            // This interceptor is added after the logging interceptors, so they see each request
            // as it was before these parameters and the header were added.
            httpClient.addInterceptor(chain -> {
                Request original = chain.request();

                // These parameters are appended to whatever query the service method already
                // built. The provider is "tencent" inside China and "google" elsewhere, and
                // language is left out when it is null.
                HttpUrl.Builder urlBuilder = original.url().newBuilder()
                        .addQueryParameter("fleetId", fleetId)
                        .addQueryParameter("token", token)
                        .addQueryParameter("channel", channel)
                        .addQueryParameter("provider", isInChina ? "tencent" : "google");
                if (language != null) {
                    urlBuilder.addQueryParameter("language", language);
                }
                HttpUrl url = urlBuilder.build();

                // Each request, including a repeated call, gets a new random UUID in x-request-id.
                Request request = original.newBuilder()
                        .addHeader("x-request-id", UUID.randomUUID().toString())
                        .url(url)
                        .build();

                return chain.proceed(request);
            });
        }

        // Under LOWER_CASE_WITH_UNDERSCORES a field named placeId would map to the JSON key
        // place_id. The three registered adapters handle those response types instead of
        // reflection, and leniency accepts slightly malformed JSON.
        Gson gson = new GsonBuilder()
                .setLenient()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(PlaceDetailResponse.class, new PlaceDetailResponse.PlaceDetailResponseTypeAdapter())
                .registerTypeAdapter(DirectionResponse.class, new DirectionResponse.DirectionResponseTypeAdapter())
                .registerTypeAdapter(DistanceMatrixResponse.class, new DistanceMatrixResponse.DistanceMatrixResponseTypeAdapter())
                .create();

        Retrofit retrofit = builderUrl
                .client(httpClient.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit.create(QUpMapProviderAPI.class);
    }
}
