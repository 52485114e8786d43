// Stand-in for the AMap SDK's Projection: converts screen pixels of the map view to coordinates with Web Mercator (256-pixel tiles), the camera target at the view centre and the camera bearing pointing up.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    private static final double MAX_LAT = 85.0511287798;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double worldSize = 256 * Math.pow(2, camera.zoom);
        double lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, camera.target.latitude));
        double sin = Math.sin(Math.toRadians(lat));
        double centerX = (camera.target.longitude + 180) / 360 * worldSize;
        double centerY = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        // screen offset from the centre, turned by the bearing (screen up = bearing direction)
        double dx = point.x - width / 2.0;
        double dy = point.y - height / 2.0;
        double bearing = Math.toRadians(camera.bearing);
        double x = centerX + dx * Math.cos(bearing) - dy * Math.sin(bearing);
        double y = centerY + dx * Math.sin(bearing) + dy * Math.cos(bearing);
        double lng = x / worldSize * 360 - 180;
        double latitude = 90 - 360 * Math.atan(Math.exp(-(0.5 - y / worldSize) * 2 * Math.PI)) / Math.PI;
        return new LatLng(latitude, lng);
    }
}
