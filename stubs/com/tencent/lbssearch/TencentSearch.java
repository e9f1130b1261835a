// Working replacement of the Tencent place search: suggests and geocodes places from the place table places.tsv beside this class.
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Address2GeoParam;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.Address2GeoResultObject;
import com.tencent.lbssearch.object.result.SuggestionResultObject;

import org.apache.http.Header;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Answers are handed to the listener on the main looper: onSuccess with status 0 and the places
 * found, onSuccess with a non-zero status for a bad request or no match, onFailure when the place
 * table cannot be read.
 */
public class TencentSearch {
    private static final int MAX_SUGGESTIONS = 10;
    private static List<Place> places;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TencentSearch(Context context) {
    }

    /**
     * Places whose title, address or district holds the keyword, in the param's city when it has
     * a region and of the param's categories when it has a filter; at most ten, in table order.
     */
    public void suggestion(SuggestionParam param, HttpResponseListener listener) {
        List<Place> table;
        try {
            table = places();
        } catch (IOException e) {
            fail(listener, e);
            return;
        }
        SuggestionResultObject answer = new SuggestionResultObject();
        String keyword = param.getKeyword() == null ? "" : param.getKeyword().trim().toLowerCase(Locale.ROOT);
        if (keyword.isEmpty()) {
            answer.status = 310;
            answer.message = "keyword is empty";
        } else {
            List<String> categories = param.getFilter() == null || param.getFilter().length == 0
                    ? null : Arrays.asList(param.getFilter());
            answer.data = new ArrayList<SuggestionResultObject.SuggestionData>();
            for (Place place : table) {
                boolean matches = place.title.toLowerCase(Locale.ROOT).contains(keyword)
                        || place.address.toLowerCase(Locale.ROOT).contains(keyword)
                        || place.district.contains(keyword);
                if (!matches
                        || param.getRegion() != null && !cityName(place.city).equals(cityName(param.getRegion()))
                        || categories != null && !categories.contains(place.category)) {
                    continue;
                }
                SuggestionResultObject.SuggestionData data = new SuggestionResultObject.SuggestionData();
                data.title = place.title;
                data.address = place.address;
                data.province = place.province;
                data.city = place.city;
                data.district = place.district;
                data.type = 0;
                data.object = new Location(place.lat, place.lng);
                answer.data.add(data);
                if (answer.data.size() == MAX_SUGGESTIONS) {
                    break;
                }
            }
            answer.count = answer.data.size();
            answer.message = "query ok";
        }
        succeed(listener, answer);
    }

    /**
     * The place the address names: among the places whose title or street address the address
     * holds, the one matching most of it (title, street address, city and district); status 347
     * when none does.
     */
    public void address2geo(Address2GeoParam param, HttpResponseListener listener) {
        List<Place> table;
        try {
            table = places();
        } catch (IOException e) {
            fail(listener, e);
            return;
        }
        Address2GeoResultObject answer = new Address2GeoResultObject();
        String address = param.getAddress() == null ? "" : param.getAddress().trim();
        Place best = null;
        int bestScore = 0;
        for (Place place : table) {
            if (address.isEmpty() || !address.contains(place.title) && !address.contains(place.address)) {
                continue;
            }
            int score = 0;
            for (String part : new String[]{place.title, place.address, cityName(place.city), place.district}) {
                if (!part.isEmpty() && address.contains(part)) {
                    score += part.length();
                }
            }
            if (score > bestScore) {
                best = place;
                bestScore = score;
            }
        }
        if (best == null) {
            answer.status = 347;
            answer.message = "no place matches the address";
        } else {
            answer.message = "query ok";
            answer.result = new Address2GeoResultObject.Address2GeoResult();
            answer.result.title = best.title;
            answer.result.location = new Location(best.lat, best.lng);
        }
        succeed(listener, answer);
    }

    private void succeed(final HttpResponseListener listener, final BaseObject answer) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(200, new Header[0], answer);
            }
        });
    }

    private void fail(final HttpResponseListener listener, final IOException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(0, new Header[0], error.getMessage(), error);
            }
        });
    }

    /** "北京市" and "北京" name the same city. */
    private static String cityName(String city) {
        String name = city.trim();
        return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }

    private static synchronized List<Place> places() throws IOException {
        if (places == null) {
            InputStream in = TencentSearch.class.getResourceAsStream("places.tsv");
            if (in == null) {
                throw new IOException("place table places.tsv not on the classpath");
            }
            List<Place> list = new ArrayList<Place>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                String line;
                boolean header = true;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("#") || line.trim().isEmpty()) {
                        continue;
                    }
                    if (header) {
                        header = false;
                        continue;
                    }
                    String[] cells = line.split("\t");
                    Place place = new Place();
                    place.title = cells[0];
                    place.address = cells[1];
                    place.category = cells[2];
                    place.province = cells[3];
                    place.city = cells[4];
                    place.district = cells[5];
                    place.lat = Double.parseDouble(cells[6]);
                    place.lng = Double.parseDouble(cells[7]);
                    list.add(place);
                }
            } finally {
                reader.close();
            }
            places = list;
        }
        return places;
    }

    private static class Place {
        String title;
        String address;
        String category;
        String province;
        String city;
        String district;
        double lat;
        double lng;
    }
}
