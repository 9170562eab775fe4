// Stand-in for the Google Places SDK's client. Predictions come from the app's map server
// (DeviceDB.getServerLocation(), the map stand-in server here) through the same autocomplete path
// and parameters the app's QUpLocationApi uses, asked for the Google provider.
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.mivitra.taxi.client.core.database.DeviceDB;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PlacesClient {
    private static final String AUTOCOMPLETE_PATH = "api/mapProvider/autocomplete";

    private final Context context;

    public PlacesClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        final TaskCompletionSource<FindAutocompletePredictionsResponse> source = new TaskCompletionSource<>();
        DeviceDB deviceDB = DeviceDB.getInstance(context);
        String server = deviceDB.getServerLocation();
        Uri.Builder uri = Uri.parse(server.endsWith("/") ? server : server + "/").buildUpon()
                .appendEncodedPath(AUTOCOMPLETE_PATH);
        appendQuery(uri, "fleetId", deviceDB.getFleetId());
        appendQuery(uri, "token", deviceDB.getTokenMap());
        appendQuery(uri, "input", request.getQuery());
        appendQuery(uri, "channel", "android_v3_taxigroup");
        appendQuery(uri, "provider", "google");
        if (request.getLocationBias() != null) {
            LatLng sw = request.getLocationBias().getSouthwest();
            LatLng ne = request.getLocationBias().getNortheast();
            // The bias rectangle is sent only as its centre point, e.g. southwest 10,20 and
            // northeast 12,24 give location=11.0,22.0, while the Places SDK biases toward the
            // whole rectangle.
            appendQuery(uri, "location", ((sw.latitude + ne.latitude) / 2) + "," + ((sw.longitude + ne.longitude) / 2));
        }
        final String url = uri.build().toString();
        new Thread(() -> {
            try {
                source.setResult(new FindAutocompletePredictionsResponse(fetch(url)));
            } catch (Exception e) {
                // Every failure, such as a non-2xx code, a status other than OK or ZERO_RESULTS,
                // or malformed JSON, reaches the failure listeners as that exception itself, not
                // as the SDK's ApiException.
                source.setException(e);
            }
        }, "PlacesClient").start();
        return source.getTask();
    }

    // A missing value is left out, as the app's own REST calls leave out null query values.
    private static void appendQuery(Uri.Builder uri, String name, String value) {
        if (value != null) {
            uri.appendQueryParameter(name, value);
        }
    }

    private static List<AutocompletePrediction> fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            JSONObject body = new JSONObject(read(connection.getInputStream()));
            String status = body.optString("status");
            List<AutocompletePrediction> predictions = new ArrayList<>();
            if ("ZERO_RESULTS".equals(status)) {
                return predictions;
            }
            if (!"OK".equals(status)) {
                throw new IOException(status);
            }
            JSONArray items = body.getJSONArray("predictions");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                predictions.add(new AutocompletePrediction(item.optString("place_id"), item.getString("description")));
            }
            return predictions;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
