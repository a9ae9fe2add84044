// Stand-in for the AMap map SDK: a camera move, worked out against the map's current camera and size.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height) {
        if (position != null) {
            return position;
        }
        // The zoom at which the bounds fill the view less the padding on each side, between 3 and 19.
        double x1 = Projection.worldX(bounds.southwest.longitude, 0), x2 = Projection.worldX(bounds.northeast.longitude, 0);
        double y1 = Projection.worldY(bounds.northeast.latitude, 0), y2 = Projection.worldY(bounds.southwest.latitude, 0);
        double spanX = Math.max(x2 - x1, 1e-9), spanY = Math.max(y2 - y1, 1e-9);
        double scale = Math.min(Math.max(width - 2 * padding, 1) / spanX, Math.max(height - 2 * padding, 1) / spanY);
        float zoom = (float) Math.max(3, Math.min(19, Math.log(scale) / Math.log(2)));
        LatLng center = Projection.fromWorld((x1 + x2) / 2, (y1 + y2) / 2, 0);
        return new CameraPosition(center, zoom, current.tilt, current.bearing);
    }
}
