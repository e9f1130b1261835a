// Stand-in for the Tencent map renderer: told when a marker is tapped.
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.Marker;

public interface OnMarkerPressListener {
    void onMarkerPressed(Marker marker);
}
