// Stand-in for the map servers the app calls: the fleet's map-provider proxy (DeviceDB's
// serverLocation: /api/mapProvider/...) and the maps web service (the Google host, /maps/api/...).
// Answers are computed from the request over places.csv: great-circle distance, a duration at an
// assumed speed, an encoded polyline between the points, the nearest place for reverse geocoding,
// places by substring for autocomplete. Like the real web service, /maps/api answers
// REQUEST_DENIED to a request without a key; the proxy answers 401 to a request without a token.
package stubs.maps;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class MapServer {
    /** Key handed out by getConfig; the web-service paths accept any non-empty key. */
    public static final String MAPS_KEY = "stand-in-maps-key";
    /** Assumed driving speed for durations: 30 km/h. */
    static final double SPEED_M_PER_S = 30000 / 3600.0;
    /** Reverse geocoding finds nothing farther than this. */
    static final double GEOCODE_RANGE_M = 50000;

    static final class Place {
        String id, name, street, postalCode, locality, admin1, country;
        double lat, lng;
    }

    private final HttpServer server;
    private final List<Place> places = new ArrayList<>();

    private MapServer(HttpServer server) throws IOException {
        this.server = server;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                MapServer.class.getResourceAsStream("places.csv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split(";");
                Place p = new Place();
                p.id = f[0];
                p.name = f[1];
                p.street = f[2];
                p.postalCode = f[3];
                p.locality = f[4];
                p.admin1 = f[5];
                p.country = f[6];
                p.lat = Double.parseDouble(f[7]);
                p.lng = Double.parseDouble(f[8]);
                places.add(p);
            }
        }
    }

    /** Starts on a free localhost port. */
    public static MapServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        MapServer mapServer = new MapServer(http);
        http.createContext("/", mapServer::handle);
        http.start();
        return mapServer;
    }

    /** Base URL, e.g. "http://127.0.0.1:43210": for DeviceDB's serverLocation and the Google host setting. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        JsonObject reply;
        if (path.startsWith("/api/mapProvider/") && !path.equals("/api/mapProvider/getConfig")) {
            String token = q.get("token");
            if (token == null || token.isEmpty()) {
                send(exchange, 401, "{\"error\":\"invalid token\"}");
                return;
            }
        }
        if (path.startsWith("/maps/api/") && (q.get("key") == null || q.get("key").isEmpty())) {
            reply = status("REQUEST_DENIED");
            reply.addProperty("error_message", "You must use an API key to authenticate each request to Google Maps Platform APIs.");
            send(exchange, 200, reply.toString());
            return;
        }
        switch (path) {
            case "/api/mapProvider/directions":
            case "/maps/api/directions/json":
                reply = directions(q.get("origin"), q.get("destination"));
                break;
            case "/api/mapProvider/distancematrix":
            case "/maps/api/distancematrix/json":
                reply = distanceMatrix(q.get("origins"), q.get("destinations"));
                break;
            case "/api/mapProvider/geoCoding":
            case "/maps/api/geocode/json":
                reply = q.containsKey("place_id") ? placeDetail(q.get("place_id"), "results") : geocode(q.get("latlng"));
                break;
            case "/maps/api/place/details/json":
                reply = placeDetail(q.get("placeid"), "result");
                break;
            case "/api/mapProvider/autocomplete":
                reply = autocomplete(q.get("input"));
                break;
            case "/api/mapProvider/getConfig":
                reply = new JsonObject();
                reply.addProperty("key", MAPS_KEY);
                break;
            default:
                send(exchange, 404, "{\"error\":\"not found\"}");
                return;
        }
        send(exchange, 200, reply.toString());
    }

    private JsonObject directions(String origin, String destination) {
        double[] from = latLng(origin);
        double[] to = latLng(destination);
        // Only "lat,lng" text is read, so an address gives INVALID_REQUEST here, where the web
        // service geocodes addresses.
        if (from == null || to == null) {
            return status("INVALID_REQUEST");
        }
        // The leg holds only distance and duration; the web service's legs also carry steps,
        // addresses and end locations.
        JsonObject leg = new JsonObject();
        addDistanceDuration(leg, distance(from, to));
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        JsonObject polyline = new JsonObject();
        // The line runs straight from origin to destination through five evenly spaced points,
        // where the web service follows the roads.
        polyline.addProperty("points", encodePolyline(from, to));
        route.add("overview_polyline", polyline);
        JsonObject bounds = new JsonObject();
        bounds.add("northeast", location(Math.max(from[0], to[0]), Math.max(from[1], to[1])));
        bounds.add("southwest", location(Math.min(from[0], to[0]), Math.min(from[1], to[1])));
        route.add("bounds", bounds);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject reply = status("OK");
        reply.add("routes", routes);
        return reply;
    }

    private JsonObject distanceMatrix(String origins, String destinations) {
        if (origins == null || destinations == null) {
            return status("INVALID_REQUEST");
        }
        JsonArray rows = new JsonArray();
        for (String origin : origins.split("\\|")) {
            JsonArray elements = new JsonArray();
            for (String destination : destinations.split("\\|")) {
                // An address gives NOT_FOUND here, where the web service geocodes it.
                double[] from = latLng(origin);
                double[] to = latLng(destination);
                JsonObject element = new JsonObject();
                if (from == null || to == null) {
                    element.addProperty("status", "NOT_FOUND");
                } else {
                    element.addProperty("status", "OK");
                    addDistanceDuration(element, distance(from, to));
                }
                elements.add(element);
            }
            JsonObject row = new JsonObject();
            row.add("elements", elements);
            rows.add(row);
        }
        JsonObject reply = status("OK");
        reply.add("rows", rows);
        return reply;
    }

    private JsonObject geocode(String latlng) {
        double[] point = latLng(latlng);
        if (point == null) {
            return status("INVALID_REQUEST");
        }
        // Only the single nearest place within range is returned, where the web service lists
        // several results for a point.
        Place nearest = null;
        double best = GEOCODE_RANGE_M;
        for (Place place : places) {
            double d = distance(point, new double[]{place.lat, place.lng});
            if (d <= best) {
                best = d;
                nearest = place;
            }
        }
        if (nearest == null) {
            return status("ZERO_RESULTS");
        }
        JsonArray results = new JsonArray();
        results.add(placeJson(nearest));
        JsonObject reply = status("OK");
        reply.add("results", results);
        return reply;
    }

    private JsonObject placeDetail(String placeId, String field) {
        for (Place place : places) {
            if (place.id.equals(placeId)) {
                JsonObject reply = status("OK");
                if (field.equals("result")) {
                    reply.add("result", placeJson(place));
                } else {
                    JsonArray results = new JsonArray();
                    results.add(placeJson(place));
                    reply.add("results", results);
                }
                return reply;
            }
        }
        return status(placeId == null ? "INVALID_REQUEST" : "NOT_FOUND");
    }

    private JsonObject autocomplete(String input) {
        if (input == null) {
            return status("INVALID_REQUEST");
        }
        String needle = input.trim().toLowerCase(Locale.ROOT);
        JsonArray predictions = new JsonArray();
        for (Place place : places) {
            String description = place.name + ", " + place.street + ", " + place.locality + ", " + place.country;
            if (!needle.isEmpty() && description.toLowerCase(Locale.ROOT).contains(needle)) {
                JsonObject prediction = new JsonObject();
                prediction.addProperty("description", description);
                prediction.addProperty("place_id", place.id);
                prediction.add("result", placeJson(place));
                predictions.add(prediction);
            }
        }
        JsonObject reply = status(predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        reply.add("predictions", predictions);
        return reply;
    }

    private static JsonObject placeJson(Place place) {
        JsonObject geometry = new JsonObject();
        geometry.add("location", location(place.lat, place.lng));
        JsonArray components = new JsonArray();
        components.add(component(place.postalCode, "postal_code"));
        components.add(component(place.locality, "locality"));
        components.add(component(place.admin1, "administrative_area_level_1"));
        components.add(component(place.country, "country"));
        JsonObject json = new JsonObject();
        json.addProperty("place_id", place.id);
        json.addProperty("name", place.name);
        json.add("geometry", geometry);
        json.add("address_components", components);
        json.addProperty("formatted_address", place.street + ", " + place.locality + " " + place.postalCode + ", " + place.country);
        json.addProperty("vicinity", place.street + ", " + place.locality);
        return json;
    }

    private static JsonObject component(String name, String type) {
        JsonArray types = new JsonArray();
        types.add(type);
        JsonObject json = new JsonObject();
        json.addProperty("long_name", name);
        // short_name repeats long_name here, where the web service gives short forms such as
        // two-letter country codes.
        json.addProperty("short_name", name);
        json.add("types", types);
        return json;
    }

    private static JsonObject location(double lat, double lng) {
        JsonObject json = new JsonObject();
        json.addProperty("lat", lat);
        json.addProperty("lng", lng);
        return json;
    }

    private static JsonObject status(String status) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        return json;
    }

    private static void addDistanceDuration(JsonObject target, double meters) {
        JsonObject distance = new JsonObject();
        distance.addProperty("value", Math.round(meters));
        distance.addProperty("text", String.format(Locale.ROOT, "%.1f km", meters / 1000));
        // Time is the straight-line metres at the fixed speed, e.g. 12500 m / 8.33 m/s = 1500 s,
        // where the web service times the route by road.
        long seconds = Math.round(meters / SPEED_M_PER_S);
        JsonObject duration = new JsonObject();
        duration.addProperty("value", seconds);
        // Minutes round up and always read "mins", e.g. 30 s gives "1 mins"; the web service
        // writes "1 min" and uses hours for long trips.
        duration.addProperty("text", (seconds + 59) / 60 + " mins");
        target.add("distance", distance);
        target.add("duration", duration);
    }

    /** "lat,lng" to {lat, lng}, or null. */
    static double[] latLng(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle (haversine) distance in metres. */
    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The maps encoded-polyline format, through a few points on the straight line from a to b. */
    static String encodePolyline(double[] a, double[] b) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        int steps = 4;
        for (int i = 0; i <= steps; i++) {
            long lat = Math.round((a[0] + (b[0] - a[0]) * i / steps) * 1e5);
            long lng = Math.round((a[1] + (b[1] - a[1]) * i / steps) * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
