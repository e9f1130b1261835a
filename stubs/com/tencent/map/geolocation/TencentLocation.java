// Stand-in for the Tencent location device: one location fix with its place names.
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;
    int ERROR_UNKNOWN = 404;

    double getLatitude();

    double getLongitude();

    String getAddress();

    String getCity();

    String getDistrict();

    String getStreet();

    String getStreetNo();
}
