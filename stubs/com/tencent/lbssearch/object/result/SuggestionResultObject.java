// Working replacement of the Tencent place search (local place table): the places suggested for a keyword.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.object.Location;

import java.util.List;

public class SuggestionResultObject extends BaseObject {
    public int count;
    public List<SuggestionData> data;

    public static class SuggestionData {
        public String title;
        public String address;
        public String province;
        public String city;
        public String district;
        /** Kind of place; 0 for an ordinary place. */
        public int type;
        /** Where the place is. */
        public Location object;
    }
}
