/*
 * Keeps track of the bike markers it adds to the AMap so they can be swapped out as one set. Other
 * markers on the map are left alone, because only markers held in mBikeMarkers are ever removed.
 */
package com.obroro.zhipin.controller.map;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上的单车标记（定位标记和起点标记不在这里）
 */
public class BikeManager {
    private final AMap mAMap;
    private final List<Marker> mBikeMarkers = new ArrayList<>();

    public BikeManager(AMap aMap) {
        mAMap = aMap;
    }

    /**
     * 用新的单车标记替换原来的
     */
    public void addBikeOptiption(ArrayList<MarkerOptions> options) {
        // Clearing first means only one set of bike markers exists at a time; an empty list just
        // clears the map of them.
        clearBike();
        for (MarkerOptions option : options) {
            mBikeMarkers.add(mAMap.addMarker(option));
        }
    }

    public void clearBike() {
        for (Marker marker : mBikeMarkers) {
            marker.remove();
        }
        mBikeMarkers.clear();
    }
}
