/*
 * Carries the result of a route query: an encoded overview polyline, a distance, a duration and
 * the route's bounding box. Its nested Gson deserializer reads a reply that has a "routes" array.
 * It sums the legs of each route, keeps the shortest route, and copies that route's polyline and
 * its northeast and southwest corners. A field the parse has not reached when a read error occurs
 * keeps its default of zero or null.
 */
package com.mivitra.mapprovider.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class DirectionResponse extends MapProviderResponse {

    /**
     * The encoded points string of the chosen route, stored exactly as read.
     */
    public String overview_polyline;
    public double distance = 0;
    public long duration = 0;
    public LatLngBounds bounds;

    public String getOverview_polyline() {
        return overview_polyline;
    }

    public double getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public void setOverview_polyline(String overview_polyline) {
        this.overview_polyline = overview_polyline;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public static class DirectionResponseTypeAdapter implements JsonDeserializer<DirectionResponse> {

        @Override
        public DirectionResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            DirectionResponse response = new DirectionResponse();
            try {
                JsonObject jsonResult = json.getAsJsonObject();
                if (jsonResult.has("status")) {
                    response.setStatus(jsonResult.get("status").getAsString());
                }

                JsonArray jsonRoutes = jsonResult.getAsJsonArray("routes");
                JsonArray jsonLegs;
                double distance = 0;
                long duration = 0;
                JsonObject totalJson;
                double totalDistance = 0;
                long totalDuration = 0;
                int ix = 0;
                int routeIndex = 0;
                // A route's distance and duration are the sums of the "value" fields of its legs.
                // Durations are added as doubles and then truncated into the long.
                for (JsonElement routes : jsonRoutes) {
                    jsonLegs = routes.getAsJsonObject().getAsJsonArray("legs");
                    distance = 0;
                    duration = 0;
                    for (JsonElement legs : jsonLegs) {
                        totalJson = legs.getAsJsonObject();
                        distance += totalJson.getAsJsonObject("distance").get("value").getAsDouble();
                        duration += totalJson.getAsJsonObject("duration").get("value").getAsDouble();
                    }
                    // Keeps the route with the smallest distance and uses the shorter duration to
                    // break a tie. A totalDistance of zero means no route has been chosen yet, so
                    // a route whose legs sum to zero is replaced by the next one. Example: routes
                    // of 5000/600 and 5000/540 choose the second.
                    if ((totalDistance == 0) || (totalDistance > distance) || ((totalDistance == distance) && (totalDuration > duration))) {
                        totalDistance = distance;
                        totalDuration = duration;
                        ix = routeIndex;
                    }
                    routeIndex++;
                }
                response.setDistance(totalDistance);
                response.setDuration(totalDuration);
                // ix stays 0 when no route was chosen. An empty routes array therefore throws here
                // after distance and duration have been set to zero, and the polyline and bounds
                // stay null.
                JsonObject json_route = jsonRoutes.get(ix).getAsJsonObject();
                response.setOverview_polyline(json_route.getAsJsonObject("overview_polyline").get("points").getAsString());
                LatLngBounds bounds;
                JsonObject northeastJson = json_route.getAsJsonObject("bounds");
                JsonObject northeast = northeastJson.getAsJsonObject("northeast");
                // The variable named southeast reads the "southwest" corner, which LatLngBounds
                // takes as its first argument, before the northeast corner.
                JsonObject southeast = northeastJson.getAsJsonObject("southwest");
                bounds = new LatLngBounds(new LatLng(southeast.get("lat").getAsDouble(), southeast.get("lng").getAsDouble())
                        , new LatLng(northeast.get("lat").getAsDouble(), northeast.get("lng").getAsDouble()));
                response.setBounds(bounds);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
    }
}
