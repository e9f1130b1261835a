// Stand-in for the Tencent map renderer: told when a marker's info window is tapped.
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.Marker;

public interface OnInforWindowClickListener {
    void onInforWindowClick(Marker marker);
}
