// Stand-in for the AMap map SDK: Web Mercator between map points and the MapView's pixels
// (256 px world at zoom 0, the camera target at the view's centre).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    static double worldX(double longitude, double zoom) {
        return (longitude + 180) / 360 * 256 * Math.pow(2, zoom);
    }

    static double worldY(double latitude, double zoom) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
    }

    static LatLng fromWorld(double x, double y, double zoom) {
        double size = 256 * Math.pow(2, zoom);
        double longitude = x / size * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(latitude, longitude);
    }

    /**
     * Ignores the camera's bearing and tilt, which the SDK's projection takes into account.
     */
    public Point toScreenLocation(LatLng point) {
        double x = worldX(point.longitude, camera.zoom) - worldX(camera.target.longitude, camera.zoom) + width / 2.0;
        double y = worldY(point.latitude, camera.zoom) - worldY(camera.target.latitude, camera.zoom) + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = worldX(camera.target.longitude, camera.zoom) + point.x - width / 2.0;
        double y = worldY(camera.target.latitude, camera.zoom) + point.y - height / 2.0;
        return fromWorld(x, y, camera.zoom);
    }
}
