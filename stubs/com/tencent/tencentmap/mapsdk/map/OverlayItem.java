// Stand-in for the Tencent map renderer: a fixed picture with a title and snippet at a point of the map.
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.drawable.Drawable;

import com.tencent.mapsdk.raster.model.GeoPoint;

public class OverlayItem {
    private final GeoPoint point;
    private final String title;
    private final String snippet;
    private final Drawable marker;
    private boolean dragable = true;

    public OverlayItem(GeoPoint point, String title, String snippet, Drawable marker) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
        this.marker = marker;
    }

    public void setDragable(boolean dragable) {
        this.dragable = dragable;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Drawable getMarker() {
        return marker;
    }
}
