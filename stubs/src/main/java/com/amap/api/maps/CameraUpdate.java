// Stand-in for the AMap SDK's CameraUpdate: a change of camera target, zoom and/or bearing that AMap.moveCamera applies.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    // null / NaN: keep the current value
    private final LatLng target;
    private final float zoom;
    private final float bearing;

    CameraUpdate(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(target != null ? target : current.target,
                Float.isNaN(zoom) ? current.zoom : zoom,
                current.tilt,
                Float.isNaN(bearing) ? current.bearing : bearing);
    }
}
