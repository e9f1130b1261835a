/*
 * Holds one place-search suggestion for the map screens, built from a suggestion item returned by
 * the search library. The copy constructor fills only title, address, type, district and the
 * coordinates.
 */
package com.raltalor.housekeeping.model.map;

import com.tencent.lbssearch.object.result.SuggestionResultObject;

import java.io.Serializable;

public class SearchDataInfo implements Serializable {
    private static final long serialVersionUID = 4351056563934582255L;
    public String title;
    public String address;
    public String district;
    public String city;
    public String province;
    public double lat;
    public double lng;
    public long id;
    public int type;

    public SearchDataInfo()
    {}

    public SearchDataInfo(SuggestionResultObject.SuggestionData dataInfo)
    {
        title=dataInfo.title;
        // The three parts are joined with no separator: city "A", district "B" and title "C" give
        // "ABC". A null part shows up as the text "null".
        address=dataInfo.city+dataInfo.district+dataInfo.title;
        type=dataInfo.type;
        district=dataInfo.district;
        // When the suggestion has no location object, lat and lng keep their default of 0.0.
        if(dataInfo.object!=null)
        {
            lat=dataInfo.object.lat;
            lng=dataInfo.object.lng;
        }
    }

}
