// Stand-in for the AMap map SDK's MapView: a plain View keeping its AMap. It draws the overlays on a
// plain background (no tiles), reports the map loaded after onResume, pans the camera on a drag and
// passes a tap on a marker to the marker-click listener.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends FrameLayout {
    private static final int DEFAULT_MARKER_SIZE = 40;
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded;
    private float lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        BitmapDescriptorFactory.setContext(context);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Does nothing in this stub, whereas the SDK's MapView needs this call to create its map
     * before use; here the AMap already exists from construction.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        if (loaded) {
            return;
        }
        loaded = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                map.fireMapLoaded();
            }
        });
    }

    public void onPause() {
    }

    /**
     * Saves nothing here, unlike the SDK, which keeps the map's state in the Bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Only drops the overlays here; the SDK's onDestroy also releases the map itself.
     */
    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE9);
        Projection projection = map.getProjection();
        for (Polyline line : map.polylines) {
            if (!line.isVisible() || line.getPoints().isEmpty()) {
                continue;
            }
            Path path = new Path();
            for (LatLng point : line.getPoints()) {
                Point p = projection.toScreenLocation(point);
                if (path.isEmpty()) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            stroke(line.getColor(), line.getWidth());
            canvas.drawPath(path, paint);
        }
        for (Circle circle : map.circles) {
            if (!circle.isVisible() || circle.getCenter() == null) {
                continue;
            }
            LatLng center = circle.getCenter();
            Point c = projection.toScreenLocation(center);
            // A point radius metres north gives the radius in pixels (1 degree of latitude is about 111 km).
            Point edge = projection.toScreenLocation(new LatLng(center.latitude + circle.getRadius() / 111320.0, center.longitude));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(c.x, c.y, c.y - edge.y, paint);
            stroke(circle.getStrokeColor(), circle.getStrokeWidth());
            canvas.drawCircle(c.x, c.y, c.y - edge.y, paint);
        }
        for (Marker marker : byZIndex(false)) {
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            canvas.save();
            canvas.rotate(-marker.getRotation(), p.x, p.y);
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - marker.getAnchorU() * icon.getWidth(),
                        p.y - marker.getAnchorV() * icon.getHeight(), null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFE53935);
                // With no icon this stub draws a plain 40 px disc, where the SDK draws its default
                // marker image.
                canvas.drawCircle(p.x, p.y - DEFAULT_MARKER_SIZE / 2f, DEFAULT_MARKER_SIZE / 2f, paint);
            }
            canvas.restore();
        }
    }

    private void stroke(int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }

    /** The visible markers, lowest zIndex first (or topmost first when reversed). */
    private List<Marker> byZIndex(boolean topmostFirst) {
        List<Marker> shown = new ArrayList<>();
        for (Marker marker : map.getMapScreenMarkers()) {
            if (marker.getPosition() != null) {
                shown.add(marker);
            }
        }
        Collections.sort(shown, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        if (topmostFirst) {
            Collections.reverse(shown);
        }
        return shown;
    }

    private Marker markerAt(float x, float y) {
        Projection projection = map.getProjection();
        for (Marker marker : byZIndex(true)) {
            if (!marker.isClickable()) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            int w = icon != null ? icon.getWidth() : DEFAULT_MARKER_SIZE;
            int h = icon != null ? icon.getHeight() : DEFAULT_MARKER_SIZE;
            float left = p.x - marker.getAnchorU() * w, top = p.y - marker.getAnchorV() * h;
            if (x >= left && x < left + w && y >= top && y < top + h) {
                return marker;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger drags and taps are handled, and the UiSettings switches are never read;
        // the SDK's view also zooms on pinch and double tap and can rotate and tilt.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX, dy = event.getY() - lastY;
                if (dragging || Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    map.dragBy(dx, dy, false);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.dragBy(event.getX() - lastX, event.getY() - lastY, true);
                } else {
                    Marker marker = markerAt(event.getX(), event.getY());
                    if (marker != null) {
                        map.fireMarkerClick(marker);
                    } else {
                        performClick();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
