// Stand-in for the Tencent map renderer: moves and zooms a MapView and holds the listeners set on it.
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.GeoPoint;
import com.tencent.mapsdk.raster.model.LatLng;

public class MapController {
    private final MapView mapView;
    OnMarkerPressListener markerPressListener;
    OnMarkerDragedListener markerDragListener;
    OnInforWindowClickListener inforWindowClickListener;
    OnMapLongPressListener mapLongPressListener;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /** Zoom level from 4 (country) to 18 (street). */
    public void setZoom(int zoom) {
        mapView.setZoom(Math.max(4, Math.min(18, zoom)));
    }

    /** Centres the map on the point at once (the stand-in does not animate). */
    public void animateTo(GeoPoint point) {
        mapView.setCenter(new LatLng(point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6));
    }

    public void setOnMarkerClickListener(OnMarkerPressListener listener) {
        markerPressListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragedListener listener) {
        markerDragListener = listener;
    }

    public void setOnInforWindowClickListener(OnInforWindowClickListener listener) {
        inforWindowClickListener = listener;
    }

    public void setOnMapPressClickLisener(OnMapLongPressListener listener) {
        mapLongPressListener = listener;
    }
}
