// Stand-in for the AMap map SDK: the map of a MapView. It keeps markers, circles, polylines, the camera
// and the ui settings, and fires the map-loaded, camera-change and marker-click listeners.
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AMap {

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new CopyOnWriteArrayList<>();
    final List<Circle> circles = new CopyOnWriteArrayList<>();
    final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private OnMapLoadedListener mapLoadedListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, markers, options);
        markers.add(marker);
        mapView.postInvalidate();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(circles, options);
        circles.add(circle);
        mapView.postInvalidate();
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        mapView.postInvalidate();
        return polyline;
    }

    /** The markers shown on the map. */
    public List<Marker> getMapScreenMarkers() {
        // AMap returns only the markers inside the current screen; this stub returns every visible
        // marker wherever it lies.
        List<Marker> shown = new ArrayList<>();
        for (Marker marker : markers) {
            if (marker.isVisible()) {
                shown.add(marker);
            }
        }
        return shown;
    }

    public void clear() {
        markers.clear();
        circles.clear();
        polylines.clear();
        mapView.postInvalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, mapView.getWidth(), mapView.getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update);
    }

    /** Moves the camera at once; the change is reported on the main thread. */
    public void animateCamera(CameraUpdate update) {
        // AMap animates this move over time; the stub jumps straight to the new camera, and
        // moveCamera takes this same path.
        camera = update.apply(camera, mapView.getWidth(), mapView.getHeight());
        mapView.postInvalidate();
        final CameraPosition moved = camera;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(moved);
                    cameraChangeListener.onCameraChangeFinish(moved);
                }
            }
        });
    }

    /** A drag on the MapView: the camera follows the finger. */
    void dragBy(float dx, float dy, boolean finished) {
        LatLng target = getProjection().fromScreenLocation(
                new Point(Math.round(mapView.getWidth() / 2f - dx), Math.round(mapView.getHeight() / 2f - dy)));
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        mapView.invalidate();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            if (finished) {
                cameraChangeListener.onCameraChangeFinish(camera);
            }
        }
    }

    void fireMapLoaded() {
        if (mapLoadedListener != null) {
            mapLoadedListener.onMapLoaded();
        }
        // Once loaded, the map reports its initial camera like any later move.
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    boolean fireMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
