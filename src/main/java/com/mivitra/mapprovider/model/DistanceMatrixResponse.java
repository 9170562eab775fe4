/*
 * Carries distance and duration values read from a distance-matrix reply. Its nested Gson
 * deserializer accepts two shapes. One is a "data" object holding a total distance and duration.
 * The other is a "rows" array of elements, from which it keeps the smallest row sum and also the
 * grand sum of every element. So distance and duration are filled only by the rows shape, while
 * totalDistance and totalDuration are filled by both.
 */
package com.mivitra.mapprovider.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class DistanceMatrixResponse extends MapProviderResponse {
    /**
     * Sums of the chosen row. They are set only from the "rows" shape and stay zero for the "data"
     * shape.
     */
    public double distance = 0;
    public long duration = 0;
    /**
     * Sum over every element of every row, or the values of the "data" object when the reply has
     * no rows.
     */
    public double totalDistance = 0;
    public long totalDuration = 0;

    public DistanceMatrixResponse() {

    }

    public double getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public static class DistanceMatrixResponseTypeAdapter implements JsonDeserializer<DistanceMatrixResponse> {

        @Override
        public DistanceMatrixResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            DistanceMatrixResponse response = new DistanceMatrixResponse();
            try {
                JsonObject jsonResult = json.getAsJsonObject();
                if (jsonResult.has("status")) {
                    response.setStatus(jsonResult.get("status").getAsString());
                }
                // Without a "rows" key the reply must contain a "data" object. If it is missing,
                // the read throws and the catch below handles it.
                if(!jsonResult.has("rows")){
                    response.setTotalDistance(jsonResult.getAsJsonObject("data").get("distance").getAsDouble());
                    response.setTotalDuration(jsonResult.getAsJsonObject("data").get("duration").getAsLong());
                } else {
                    JsonArray jsonRows = jsonResult.getAsJsonArray("rows");
                    double distance = 0;
                    long duration = 0;
                    double totalDistance = 0;
                    long totalDuration = 0;
                    // Example: rows summing to 3000/400 and 2000/500 keep 2000 and 500 as distance
                    // and duration, while the totals come to 5000 and 900.
                    for(JsonElement rows : jsonRows){
                        JsonObject jsonData = rows.getAsJsonObject();
                        JsonArray jsonElements = jsonData.getAsJsonArray("elements");
                        double rowDistance = 0;
                        long rowDuration = 0;
                        // Each element adds to its own row's sums and to the grand totals.
                        // Durations are added as doubles and truncated into the long fields.
                        for(JsonElement elements : jsonElements) {
                            JsonObject jsonObject = elements.getAsJsonObject();
                            rowDistance += jsonObject.getAsJsonObject("distance").get("value").getAsDouble();
                            rowDuration += jsonObject.getAsJsonObject("duration").get("value").getAsDouble();
                            totalDistance += jsonObject.getAsJsonObject("distance").get("value").getAsDouble();
                            totalDuration += jsonObject.getAsJsonObject("duration").get("value").getAsDouble();
                        }
                        // keep the shortest row, ties broken by the shorter duration
                        if ((distance == 0) || (distance > rowDistance) || ((distance == rowDistance) && (duration > rowDuration))) {
                            distance = rowDistance;
                            duration = rowDuration;
                        }
                    }
                    response.setDistance(distance);
                    response.setDuration(duration);
                    response.setTotalDistance(totalDistance);
                    response.setTotalDuration(totalDuration);
                }
            } catch (Exception e) {
                // The error is logged. A reply that says OK but cannot be read is reported as a
                // parse failure; any other status is passed on as it is.
                e.printStackTrace();
                if ("OK".equals(response.getStatus())) {
                    throw new JsonParseException(e);
                }
            }
            return response;
        }
    }

}
