/*
 * Turns a place-detail JSON reply into one BookingLocation. The @JsonAdapter annotation sends Gson
 * to the nested deserializer. It takes the "result" object or, when that is absent, the first
 * entry of a "results" array, and hands it to parseBookingLocation. The same conversion exists
 * twice, as getBookingLocation on the outer class and parseBookingLocation on the adapter, with
 * matching bodies, so a change made to one is not seen by callers of the other. The conversion
 * reads the coordinates, the postal code, locality, region and country components, the formatted
 * address and the vicinity, and packs the components into the city field.
 */
package com.mivitra.mapprovider.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

@JsonAdapter(PlaceDetailResponse.PlaceDetailResponseTypeAdapter.class)
public class PlaceDetailResponse extends MapProviderResponse {
    public BookingLocation searchDetail;

    /**
     * PlaceAutocompleteResponse calls this for predictions that carry a "result" object. Nothing
     * here is null-checked, so a missing geometry, location, address_components or
     * formatted_address throws to the caller.
     */
    public static BookingLocation getBookingLocation(JsonObject jsonSearchDetail) {
        BookingLocation searchDetail = new BookingLocation();
        JsonObject location = jsonSearchDetail.getAsJsonObject("geometry").getAsJsonObject("location");
        // Stores longitude first, the order BookingLocation.geo expects.
        searchDetail.setGeo(new double[]{location.get("lng").getAsDouble(), location.get("lat").getAsDouble()});

        String country = null;
        String administrative_area_level_1 = null;
        String locality = null;
        String postal_code = null;

        JsonArray address_components = jsonSearchDetail.getAsJsonArray("address_components");

        // Each component is matched against every one of its types. When several components share
        // a type, the last one read wins. Example: components typed postal_code and then locality
        // fill those two values and leave country and region null.
        for (JsonElement address : address_components) {
            JsonObject jsonAddress = address.getAsJsonObject();
            JsonArray types = jsonAddress.getAsJsonArray("types");
            for  (JsonElement type : types) {
                String typeString = type.getAsString();

                switch (typeString) {
                    case "postal_code":
                        // Only the postal code is written to the location right away. The other
                        // three values are kept locally for trimming the address and building the
                        // city string.
                        postal_code = address.getAsJsonObject().get("long_name").getAsString();
                        searchDetail.setZipCode(postal_code);
                        break;
                    case "country":
                        country = address.getAsJsonObject().get("long_name").getAsString();
                        break;
                    case "administrative_area_level_1":
                        administrative_area_level_1 = address.getAsJsonObject().get("long_name").getAsString();
                        break;
                    case "locality":
                        locality = address.getAsJsonObject().get("long_name").getAsString();
                        break;
                }
            }
        }

        // Example: "A St, B Town, C" with country "C" becomes "A St, B Town". String.replace
        // removes every occurrence of ", " plus the country name, not just the last one.
        String formatted_address = jsonSearchDetail.get("formatted_address").getAsString();

        if (!TextUtils.isEmpty(country))
            formatted_address = formatted_address.replace(", " + country, "");

        searchDetail.setAddress(formatted_address);
        if (jsonSearchDetail.has("vicinity")) {
            String vicinity = jsonSearchDetail.get("vicinity").getAsString();
            searchDetail.setVicinity(vicinity);
        }

        // Nulls become empty strings so that the city string never contains the text "null".
        postal_code = TextUtils.isEmpty(searchDetail.getZipCode()) ? "" : searchDetail.getZipCode();
        locality = TextUtils.isEmpty(locality) ? "" : locality;
        administrative_area_level_1 = TextUtils.isEmpty(administrative_area_level_1) ? "" : administrative_area_level_1;
        country = TextUtils.isEmpty(country) ? "" : country;
        // City is the four parts joined by underscores, and missing parts leave empty slots.
        // Example: a reply with only a locality "X" gives "_X__".
        searchDetail.setCity(postal_code //City format = postal_code + "_" + locality + "_" + administrative_area_level_1 + "_" + country
                +"_" + locality
                +"_" + administrative_area_level_1
                +"_" + country);
        return searchDetail;
    }

    public BookingLocation getSearchDetail() {
        return searchDetail;
    }

    public void setSearchDetail(BookingLocation searchDetail) {
        this.searchDetail = searchDetail;
    }

    public static class PlaceDetailResponseTypeAdapter implements JsonDeserializer<PlaceDetailResponse> {

        @Override
        public PlaceDetailResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Logs the whole raw reply at error level before parsing it.
            Log.e("PlaceDetailResponse", json.toString());
            PlaceDetailResponse response = new PlaceDetailResponse();
            try {
                JsonObject jsonResult = json.getAsJsonObject();

                if (jsonResult.has("status")) {
                    response.setStatus(jsonResult.get("status").getAsString());
                }

                // getAsJsonObject returns null when the key is absent, and that null selects the
                // "results" branch below.
                JsonObject jsonSearchDetail = jsonResult.getAsJsonObject("result");
                BookingLocation searchDetail;
                if(jsonSearchDetail != null) {
                    searchDetail = parseBookingLocation(jsonSearchDetail);
                } else {
                    // Only the first entry of "results" is used. An empty or missing array throws
                    // and ends in the catch.
                    JsonObject jsonSearchDetailTencent = json.getAsJsonObject().getAsJsonArray("results").get(0).getAsJsonObject();
                    searchDetail = parseBookingLocation(jsonSearchDetailTencent);
                }
                response.setSearchDetail(searchDetail);
            } catch (Exception e) {
                // Every read failure is reported as ZERO_RESULTS, which overwrites any status read
                // earlier, and searchDetail stays null.
                response.setStatus("ZERO_RESULTS");
                e.printStackTrace();
            }
            return response;
        }

        /**
         * Follows the same steps as getBookingLocation, including the same exceptions on missing
         * keys. PlaceDetailAutocomplete calls this version and wraps each call in its own try.
         */
        public static BookingLocation parseBookingLocation(JsonObject jsonSearchDetail) {
            BookingLocation searchDetail = new BookingLocation();
            JsonObject location = jsonSearchDetail.getAsJsonObject("geometry").getAsJsonObject("location");
            searchDetail.setGeo(new double[]{location.get("lng").getAsDouble(), location.get("lat").getAsDouble()});

            String country = null;
            String administrative_area_level_1 = null;
            String locality = null;
            String postal_code = null;

            JsonArray address_components = jsonSearchDetail.getAsJsonArray("address_components");

            for (JsonElement address : address_components) {
                JsonObject jsonAddress = address.getAsJsonObject();
                JsonArray types = jsonAddress.getAsJsonArray("types");
                for  (JsonElement type : types) {
                    String typeString = type.getAsString();

                    switch (typeString) {
                        case "postal_code":
                            postal_code = address.getAsJsonObject().get("long_name").getAsString();
                            searchDetail.setZipCode(postal_code);
                            break;
                        case "country":
                            country = address.getAsJsonObject().get("long_name").getAsString();
                            break;
                        case "administrative_area_level_1":
                            administrative_area_level_1 = address.getAsJsonObject().get("long_name").getAsString();
                            break;
                        case "locality":
                            locality = address.getAsJsonObject().get("long_name").getAsString();
                            break;
                    }
                }
            }

            String formatted_address = jsonSearchDetail.get("formatted_address").getAsString();

            if (!TextUtils.isEmpty(country))
                formatted_address = formatted_address.replace(", " + country, "");

            searchDetail.setAddress(formatted_address);
            if (jsonSearchDetail.has("vicinity")) {
                String vicinity = jsonSearchDetail.get("vicinity").getAsString();
                searchDetail.setVicinity(vicinity);
            }

            postal_code = TextUtils.isEmpty(searchDetail.getZipCode()) ? "" : searchDetail.getZipCode();
            locality = TextUtils.isEmpty(locality) ? "" : locality;
            administrative_area_level_1 = TextUtils.isEmpty(administrative_area_level_1) ? "" : administrative_area_level_1;
            country = TextUtils.isEmpty(country) ? "" : country;
            searchDetail.setCity(postal_code //City format = postal_code + "_" + locality + "_" + administrative_area_level_1 + "_" + country
                    +"_" + locality
                    +"_" + administrative_area_level_1
                    +"_" + country);
            return searchDetail;
        }
    }

}
