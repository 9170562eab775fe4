package com.mivitra.taxi.library.network;

import android.content.Context;

import com.google.gson.Gson;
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
        return createApi(context, api, false);
    }

    /**
     * An API of the location server (DeviceDB's location server setting) when isLocation, else of
     * the dispatch server.
     */
    public static <T> T createApi(Context context, Class<T> api, boolean isLocation) {
        DeviceDB deviceDB = DeviceDB.getInstance(context);
        String baseUrl = isLocation ? deviceDB.getServerLocation() : deviceDB.getServer();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getHttpClient().build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        return retrofit.create(api);
    }
}
