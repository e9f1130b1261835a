// Working replacement of the Tencent place search (local place table): an address to geocode.
package com.tencent.lbssearch.object.param;

public class Address2GeoParam {
    private String address;

    public Address2GeoParam address(String address) {
        this.address = address;
        return this;
    }

    public String getAddress() {
        return address;
    }
}
