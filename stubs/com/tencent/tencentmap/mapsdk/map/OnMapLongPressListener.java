// Stand-in for the Tencent map renderer: told where the map was long-pressed.
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;

public interface OnMapLongPressListener {
    void onMapLongPress(LatLng latLng);
}
