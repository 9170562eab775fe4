/*
 * Carries one immutable flag telling whether a zip code should be shown.
 */
package com.mivitra.taxi.client.core.model.response;

public class ZipCodeResponse {

    public final boolean showZip;

    public ZipCodeResponse(boolean showZip) {
        this.showZip = showZip;
    }

    public boolean isShowZip() {
        return showZip;
    }
}
