// Working replacement of the Tencent place search (local place table): what to suggest places for.
package com.tencent.lbssearch.object.param;

public class SuggestionParam {
    private String keyword;
    private String region;
    private String[] filter;

    public SuggestionParam keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    /** Only places in this city. */
    public SuggestionParam region(String region) {
        this.region = region;
        return this;
    }

    /** Only places of these categories. */
    public SuggestionParam filter(String... categories) {
        this.filter = categories;
        return this;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getRegion() {
        return region;
    }

    public String[] getFilter() {
        return filter;
    }
}
