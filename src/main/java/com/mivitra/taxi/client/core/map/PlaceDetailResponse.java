/*
 * Turns a place JSON payload into a PlaceDetailResponse that holds a status string and one
 * BookingLocation, using a Gson deserializer built for this type. The deserializer reads either a
 * single "result" object or the first element of a "results" array. From that object it fills in
 * coordinates, zip code, address, vicinity and a combined city key. Parsing errors are caught
 * inside the deserializer, so the caller always gets an object back, though it may have no search
 * detail.
 */
package com.mivitra.taxi.client.core.map;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mivitra.taxi.client.core.model.book.BookingLocation;

import java.lang.reflect.Type;

public class PlaceDetailResponse {
    /**
     * Stays null unless the deserializer completes every step for a result; if any step throws, it
     * remains null.
     */
    BookingLocation searchDetail;
    /**
     * Copied from the top-level "status" field when that field is present, otherwise null.
     */
    String status;

    public BookingLocation getSearchDetail() {
        return searchDetail;
    }

    public void setSearchDetail(BookingLocation searchDetail) {
        this.searchDetail = searchDetail;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public static class PlaceDetailResponseTypeAdapter implements JsonDeserializer<PlaceDetailResponse> {

        @Override
        public PlaceDetailResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            PlaceDetailResponse placeDetailResponse = new PlaceDetailResponse();

            // Any failure after this point, such as a missing key, a wrong type or an empty
            // "results" array, is printed and the partly filled object is returned. In that case
            // the status may already be set while searchDetail stays null.
            try {
                BookingLocation newSearchDetail = new BookingLocation();
                JsonObject jsonObject = json.getAsJsonObject();

                if (jsonObject.has("status")) {
                    placeDetailResponse.setStatus(jsonObject.get("status").getAsString());
                }

                // getAsJsonObject returns null when "result" is absent, which switches to the
                // "results" array form; only the first entry of that array is used.
                JsonObject searchDetailObject = jsonObject.getAsJsonObject("result");
                if (searchDetailObject == null) {
                    searchDetailObject = json.getAsJsonObject().getAsJsonArray("results").get(0).getAsJsonObject();
                }

                JsonObject locationObject = searchDetailObject.getAsJsonObject("geometry").getAsJsonObject("location");
                // Stored as longitude first, then latitude: lat 52.5 with lng 13.4 becomes {13.4,
                // 52.5}.
                newSearchDetail.setGeo(new double[]{
                        locationObject.get("lng").getAsDouble(),
                        locationObject.get("lat").getAsDouble()});

                String locality = null, adminarealv1 = null, country = null;
                JsonArray addressComponents = searchDetailObject.getAsJsonArray("address_components");
                // A component can list several types, and each matching type is handled. A later
                // component with the same type overwrites the value taken from an earlier one.
                for (JsonElement addressComponent : addressComponents) {
                    JsonArray addressComponentTypes = addressComponent.getAsJsonObject().getAsJsonArray("types");

                    for (JsonElement addressComponentType : addressComponentTypes) {
                        String typeObject = addressComponentType.getAsString();
                        switch (typeObject) {
                            case "postal_code":
                                newSearchDetail.setZipCode(addressComponent.getAsJsonObject().get("long_name").getAsString());
                                break;
                            case "locality":
                                locality = addressComponent.getAsJsonObject().get("long_name").getAsString();
                                break;
                            case "administrative_area_level_1":
                                adminarealv1 = addressComponent.getAsJsonObject().get("long_name").getAsString();
                                break;
                            case "country":
                                country = addressComponent.getAsJsonObject().get("long_name").getAsString();
                        }
                    }
                }

                String formatted_address = searchDetailObject.get("formatted_address").getAsString();
                // Removes every ", <country>" occurrence. For example, "1 Main St, Springfield,
                // Utopia" with country "Utopia" becomes "1 Main St, Springfield". This is skipped
                // when no country component was found.
                if(!TextUtils.isEmpty(country)) formatted_address = formatted_address.replace(", "+country, "");
                newSearchDetail.setAddress(formatted_address);

                if (searchDetailObject.has("vicinity")){
                    newSearchDetail.setVicinity(searchDetailObject.get("vicinity").getAsString());
                }

                // Joins zip, locality, region and country with underscores and uses empty text for
                // missing parts, so the key always has three underscores. For example, zip
                // "12345", locality "Springfield", no region and country "Utopia" give
                // "12345_Springfield__Utopia".
                String city = (TextUtils.isEmpty(newSearchDetail.getZipCode()) ? "" : newSearchDetail.getZipCode()) + "_" + (TextUtils.isEmpty(locality) ? "" : locality) + "_" +
                        (TextUtils.isEmpty(adminarealv1) ? "" : adminarealv1) + "_" + (TextUtils.isEmpty(country) ? "" : country);

                newSearchDetail.setCity(city);

                placeDetailResponse.setSearchDetail(newSearchDetail);
            } catch (Exception e){
                e.printStackTrace();
            }

            return placeDetailResponse;
        }
    }
}
