/*
 * Holds one autocomplete suggestion: its description, an optional place id, and the parsed
 * location details when they are available.
 */
package com.mivitra.mapprovider.model;

public class PlaceAutocomplete {
    public CharSequence placeId;
    public CharSequence description;
    public BookingLocation searchDetail;

    public PlaceAutocomplete(CharSequence placeId, CharSequence description) {
        this.placeId = placeId;
        this.description = description;
    }

    public PlaceAutocomplete(CharSequence description) {
        this.description = description;
    }

    public void setSearchDetail(BookingLocation searchDetail) {
        this.searchDetail = searchDetail;
    }

    public BookingLocation getSearchDetail() {
        return searchDetail;
    }

    @Override
    public String toString() {
        // Uses the description as the display text. A null description makes this throw.
        return description.toString();
    }
}
