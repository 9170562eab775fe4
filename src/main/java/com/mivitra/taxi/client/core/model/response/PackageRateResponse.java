/*
 * Wraps a list of package rates in a final field set by the constructor; the list itself stays
 * mutable and is not copied.
 */
package com.mivitra.taxi.client.core.model.response;

import com.mivitra.taxi.client.core.model.book.PackageRate;

import java.io.Serializable;
import java.util.ArrayList;

public class PackageRateResponse implements Serializable {

    public final ArrayList<PackageRate> items;

    public PackageRateResponse(ArrayList<PackageRate> items) {
        this.items = items;
    }

    public ArrayList<PackageRate> getItems() {
        return items;
    }
}
