// Working replacement of the Tencent place search (local place table): a latitude and longitude in degrees.
package com.tencent.lbssearch.object;

public class Location {
    public double lat;
    public double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
