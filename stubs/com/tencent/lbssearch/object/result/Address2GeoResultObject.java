// Working replacement of the Tencent place search (local place table): where a geocoded address is.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.object.Location;

public class Address2GeoResultObject extends BaseObject {
    public Address2GeoResult result;

    public static class Address2GeoResult {
        /** Title of the matched place. */
        public String title;
        public Location location;
    }
}
