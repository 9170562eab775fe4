package com.mivitra.taxi.library.network;

import android.content.Context;

import com.google.gson.Gson;
import com.mivitra.mapprovider.api.ServiceGenerator;
import com.mivitra.taxi.client.core.database.DeviceDB;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the app's REST APIs (Retrofit, Gson replies, RxJava calls) and the HTTP client shared with
 * the socket.
 */
public class QUpRestAdapter {

    public static OkHttpClient.Builder getHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS);
    }

    /**
     * An API of the dispatch server (DeviceDB's server setting).
     */
    public static <T> T createApi(Context context, Class<T> api) {
        return createApi(DeviceDB.getInstance(context).getServer(), api);
    }

    /**
     * A location API: of the fleet's map-provider server (DeviceDB's location server setting) when
     * isFleet, else of the maps web service, as ServiceGenerator names its host.
     */
    public static <T> T createApi(Context context, Class<T> api, boolean isFleet) {
        String baseUrl = isFleet ? DeviceDB.getInstance(context).getServerLocation()
                : System.getProperty(ServiceGenerator.GOOGLE_HOST_PROPERTY, ServiceGenerator.GOOGLE_URL);
        return createApi(baseUrl, api);
    }

    private static <T> T createApi(String baseUrl, Class<T> api) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getHttpClient().build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        return retrofit.create(api);
    }
}
