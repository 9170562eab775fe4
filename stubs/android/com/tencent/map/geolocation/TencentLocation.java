// Stand-in for the Tencent location SDK's TencentLocation: a fix handed on from the platform.
package com.tencent.map.geolocation;

public interface TencentLocation {
    String getProvider();

    double getLatitude();

    double getLongitude();
}
