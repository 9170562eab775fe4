/*
 * Holds a list of banners and a target string; getResponse returns the banner list, so its name
 * does not match the banners field it reads.
 */
package com.mivitra.taxi.client.core.model.response;

import com.mivitra.taxi.client.core.model.Banner;

import java.io.Serializable;
import java.util.List;

public class AdsResponse implements Serializable {

    public List<Banner> banners;
    public String applyTo;

    public String getApplyTo() {
        return applyTo;
    }

    public List<Banner> getResponse() {
        return banners;
    }

    public void setApplyTo(String applyTo) {
        this.applyTo = applyTo;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }
}
