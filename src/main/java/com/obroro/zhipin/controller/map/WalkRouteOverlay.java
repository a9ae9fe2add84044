/*
 * Flattens a walking path into a single list of points, from the start through each step's
 * polyline in order to the target. It draws that list as a polyline with a start marker and an
 * optional end marker. The drawn polyline and markers are kept so removeFromMap can take them off,
 * and zoomToSpan fits the camera to every point.
 */
package com.obroro.zhipin.controller.map;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;
import com.obroro.zhipin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 步行路线：折线加起点、终点标记
 */
public class WalkRouteOverlay {
    private final AMap mAMap;
    private final List<LatLng> mPoints = new ArrayList<>();
    private final List<Marker> mMarkers = new ArrayList<>();
    private Polyline mPolyline;

    public WalkRouteOverlay(Context context, AMap aMap, WalkPath path, LatLonPoint start, LatLonPoint target) {
        mAMap = aMap;
        // The start goes first and the target last, so index 0 and the last index are always these
        // two points, which addToMap relies on. The list therefore never has fewer than two
        // points.
        mPoints.add(new LatLng(start.getLatitude(), start.getLongitude()));
        for (WalkStep step : path.getSteps()) {
            for (LatLonPoint point : step.getPolyline()) {
                mPoints.add(new LatLng(point.getLatitude(), point.getLongitude()));
            }
        }
        mPoints.add(new LatLng(target.getLatitude(), target.getLongitude()));
    }

    /**
     * @param showEnd 是否画终点标记：预约中地图上没有其它单车标记，用它标出预约的车
     */
    public void addToMap(boolean showEnd) {
        // The start marker is always drawn; the end marker is drawn only when showEnd is true.
        mPolyline = mAMap.addPolyline(new PolylineOptions().addAll(mPoints).width(13).color(Color.parseColor("#6db74d")));
        mMarkers.add(mAMap.addMarker(new MarkerOptions().position(mPoints.get(0))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.start_position)).title("起点")));
        if (showEnd) {
            mMarkers.add(mAMap.addMarker(new MarkerOptions().position(mPoints.get(mPoints.size() - 1))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_bike)).title("终点")));
        }
    }

    public void removeFromMap() {
        if (mPolyline != null) {
            mPolyline.remove();
            // Setting the polyline to null lets a second call skip it, and clearing the list does
            // the same for the markers.
            mPolyline = null;
        }
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        mMarkers.clear();
    }

    /**
     * 移动镜头，让整条路线留出 padding 像素的边距后落在地图里
     */
    public void zoomToSpan(int padding) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : mPoints) {
            builder.include(point);
        }
        // Example: a padding of 50 keeps every route point at least 50 pixels inside the map edges
        // once the animation ends.
        mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
    }
}
