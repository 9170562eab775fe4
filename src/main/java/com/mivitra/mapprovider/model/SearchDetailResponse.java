/*
 * Wraps a single BookingLocation, passed in through the constructor, in a MapProviderResponse
 * subclass. The class has no JSON deserializer of its own.
 */
package com.mivitra.mapprovider.model;

public class SearchDetailResponse extends MapProviderResponse {
    public BookingLocation searchDetail;

    public SearchDetailResponse(BookingLocation searchDetail) {
        this.searchDetail = searchDetail;
    }

    public BookingLocation getSearchDetail() {
        return searchDetail;
    }

    public void setSearchDetail(BookingLocation searchDetail) {
        this.searchDetail = searchDetail;
    }

}
