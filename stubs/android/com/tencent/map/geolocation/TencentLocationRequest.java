// Stand-in for the Tencent location SDK's TencentLocationRequest.
package com.tencent.map.geolocation;

public final class TencentLocationRequest {
    long interval = 10000;
    /**
     * Ignored; Tencent's SDK uses it for address detail.
     */
    int requestLevel;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }
}
