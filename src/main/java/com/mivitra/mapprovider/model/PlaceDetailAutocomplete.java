/*
 * Holds suggestions read from a "predictions" reply in which each prediction is expected to carry
 * full place details. The nested deserializer builds each PlaceAutocomplete from its description
 * alone, with no place id. It parses the prediction's "result" object through
 * PlaceDetailResponse.PlaceDetailResponseTypeAdapter.parseBookingLocation. This class has no
 * @JsonAdapter annotation, so Gson uses the deserializer only where it has been registered.
 */
package com.mivitra.mapprovider.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PlaceDetailAutocomplete extends MapProviderResponse {

    public List<PlaceAutocomplete> autocompleteList;

    private void setAutocompleteList(List<PlaceAutocomplete> autocompleteList) {
        this.autocompleteList = autocompleteList;
    }

    public List<PlaceAutocomplete> getAutocompleteList() {
        return autocompleteList;
    }

    public static class PlaceDetailAutocompleteTypeAdapter implements JsonDeserializer<PlaceDetailAutocomplete> {

        @Override
        public PlaceDetailAutocomplete deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                PlaceDetailAutocomplete response = new PlaceDetailAutocomplete();
                JsonObject jsonResult = json.getAsJsonObject();

                if (jsonResult.has("status")) {
                    response.setStatus(jsonResult.get("status").getAsString());
                }
                JsonArray jsonPredictions =  jsonResult.getAsJsonArray("predictions");
                List<PlaceAutocomplete> autocompleteList = new ArrayList<>();
                for (JsonElement prediction : jsonPredictions) {
                    JsonObject jsonPrediction = prediction.getAsJsonObject();
                    String description;
                    // A prediction without "description" throws outside the inner try, and that
                    // makes the whole method return null.
                    description = jsonPrediction.get("description").getAsString();
                    PlaceAutocomplete autocomplete = new PlaceAutocomplete(description);
                    // Each prediction carries a "result" object with full place-detail fields. A
                    // missing or malformed entry is skipped and the rest of the list is kept.
                    BookingLocation searchDetail;
                    // A failed result drops only its own prediction, so the list can end up
                    // shorter than the predictions array, or empty.
                    try {
                        searchDetail = PlaceDetailResponse.PlaceDetailResponseTypeAdapter.parseBookingLocation(jsonPrediction.get("result").getAsJsonObject());
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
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
