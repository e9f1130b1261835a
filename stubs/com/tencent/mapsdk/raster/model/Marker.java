// Stand-in for the Tencent map renderer: a marker on a map, with an info window showing its title and snippet.
package com.tencent.mapsdk.raster.model;

public class Marker {
    /** Told when the marker changes, so the map can redraw; set by the map that holds it. */
    public interface Owner {
        void onMarkerChanged(Marker marker, boolean showInfoWindow);
    }

    private final Owner owner;
    private LatLng position;
    private final String title;
    private String snippet;
    private final BitmapDescriptor icon;
    private final boolean draggable;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.draggable = options.isDraggable();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        owner.onMarkerChanged(this, false);
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        owner.onMarkerChanged(this, false);
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isDraggable() {
        return draggable;
    }

    /** Shows this marker's info window (one at a time on a map). */
    public void showInfoWindow() {
        owner.onMarkerChanged(this, true);
    }
}
