/*
 * Holds a list of promos, which is null until set.
 */
package com.mivitra.taxi.client.core.model.response;

import com.mivitra.taxi.client.core.model.Promo;

import java.io.Serializable;
import java.util.List;

public class ListPromoResponse implements Serializable {

    public List<Promo> list;

    public List<Promo> getList() {
        return list;
    }

}
