// Stand-in for the Baidu map SDK's MapStatus: the camera (target, zoom, rotate, overlook); the Builder marks which parts it sets.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    public final float rotate;
    public final LatLng target;
    public final float overlook;
    public final float zoom;

    MapStatus(float rotate, LatLng target, float overlook, float zoom) {
        this.rotate = rotate;
        this.target = target;
        this.overlook = overlook;
        this.zoom = zoom;
    }

    /** Parts left unset (null target, NaN numbers) are taken from the current status when applied to a map. */
    MapStatus mergeOnto(MapStatus current) {
        return new MapStatus(Float.isNaN(rotate) ? current.rotate : rotate,
                target == null ? current.target : target,
                Float.isNaN(overlook) ? current.overlook : overlook,
                Float.isNaN(zoom) ? current.zoom : zoom);
    }

    public static final class Builder {

        private float rotate = Float.NaN;
        private LatLng target;
        private float overlook = Float.NaN;
        private float zoom = Float.NaN;

        public Builder() {
        }

        public Builder rotate(float rotate) {
            this.rotate = rotate;
            return this;
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder overlook(float overlook) {
            this.overlook = overlook;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(rotate, target, overlook, zoom);
        }
    }
}
