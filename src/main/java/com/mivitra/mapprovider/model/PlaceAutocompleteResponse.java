/*
 * Holds a list of autocomplete suggestions read from a JSON reply that has a "predictions" array.
 * The @JsonAdapter annotation makes Gson use the nested deserializer. It turns each prediction
 * into a PlaceAutocomplete, and when a prediction carries a "result" object it fills the location
 * details through PlaceDetailResponse.getBookingLocation.
 */
package com.mivitra.mapprovider.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@JsonAdapter(PlaceAutocompleteResponse.PlaceDetailAutocompleteTypeAdapter.class)
public class PlaceAutocompleteResponse extends MapProviderResponse {

    public List<PlaceAutocomplete> autocompleteList;

    private void setAutocompleteList(List<PlaceAutocomplete> autocompleteList) {
        this.autocompleteList = autocompleteList;
    }

    public List<PlaceAutocomplete> getAutocompleteList() {
        return autocompleteList;
    }

    public static class PlaceDetailAutocompleteTypeAdapter implements JsonDeserializer<PlaceAutocompleteResponse> {

        @Override
        public PlaceAutocompleteResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Any read error drops the whole list: the error is logged and null is returned in
            // place of a response. This includes a missing "predictions" array, a prediction
            // without "description", or a malformed "result".
            try {
                PlaceAutocompleteResponse response = new PlaceAutocompleteResponse();
                JsonObject jsonResult = json.getAsJsonObject();

                if (jsonResult.has("status")) {
                    response.setStatus(jsonResult.get("status").getAsString());
                }

                JsonArray jsonPredictions =  jsonResult.getAsJsonArray("predictions");
                List<PlaceAutocomplete> autocompleteList = new ArrayList<>();

                for (JsonElement prediction : jsonPredictions) {
                    JsonObject jsonPrediction = prediction.getAsJsonObject();
                    String description;
                    // A missing place_id becomes an empty string, not null.
                    String placeId = "";
                    if (jsonPrediction.has("place_id")) {
                        placeId = jsonPrediction.get("place_id").getAsString();
                    }
                    description = jsonPrediction.get("description").getAsString();

                    PlaceAutocomplete autocomplete = new PlaceAutocomplete(placeId, description);

                    BookingLocation searchDetail = null;
                    JsonObject jsonResultSearch = null;

                    // A prediction without a "result" object keeps a null searchDetail. A
                    // malformed result throws, and that fails the whole reply.
                    if (jsonPrediction.has("result")) {
                        jsonResultSearch = jsonPrediction.getAsJsonObject("result");
                    }
                    if (jsonResultSearch != null) {
                        searchDetail = PlaceDetailResponse.getBookingLocation(jsonResultSearch);
                    }

                    autocomplete.setSearchDetail(searchDetail);
                    autocompleteList.add(autocomplete);
                }

                response.setAutocompleteList(autocompleteList);

                return response;
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

    }
}
