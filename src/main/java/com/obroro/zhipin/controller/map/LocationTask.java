/*
 * Requests fixes from the GPS provider, plus the network provider when the device has one, and
 * delivers them on the main looper. The task itself is the listener for both continuous and
 * single-fix modes, and the isSingle flag set by the last start call decides whether the first fix
 * stops updates. Each fix is converted to GCJ-02, geocoded by fillAddress from its raw WGS-84
 * coordinates, and passed to the registered listener. heightPrecisionLocation uses a separate
 * one-shot listener and does neither the conversion nor the geocoding.
 */
package com.obroro.zhipin.controller.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.obroro.zhipin.model.PositionEntity;
import com.obroro.zhipin.util.GCJ2WGS;

import java.io.IOException;
import java.util.List;

/**
 * 定位：用系统的 LocationManager（GPS，有网络定位时也用网络）。定位点是 WGS-84，
 * 交给 OnLocationGetListener 前转成地图用的 GCJ-02，地址和城市来自 Geocoder（查不到时为空）。
 */
public class LocationTask implements LocationListener {
    private static final String TAG = "LocationTask";
    /**
     * Minimum milliseconds between updates in continuous mode; single mode asks with 0.
     */
    private static final long INTERVAL = 2000;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private OnLocationGetListener mListener;
    private boolean isSingle;

    public LocationTask(Context context) {
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setOnLocationGetListener(OnLocationGetListener listener) {
        mListener = listener;
    }

    /**
     * 连续定位
     */
    public void startLocate() {
        isSingle = false;
        request(this, INTERVAL);
    }

    /**
     * 单次定位：收到第一个定位点后停止
     */
    public void startSingleLocate() {
        isSingle = true;
        request(this, 0);
    }

    public void stopLocate() {
        // Removes this task's registrations on both providers, but not the separate listener
        // created by heightPrecisionLocation.
        mLocationManager.removeUpdates(this);
    }

    public void onDestroy() {
        stopLocate();
        // Once the listener is cleared, onLocationChanged drops any fix that still arrives.
        mListener = null;
    }

    /**
     * 单次定位，原样交回（WGS-84）的定位点
     */
    public void heightPrecisionLocation(final AMapLocationListener listener) {
        request(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Inside this method, this is the anonymous listener, so its first fix from either
                // provider removes both of its registrations.
                mLocationManager.removeUpdates(this);
                listener.onLocationChanged(new AMapLocation(location));
            }
        }, 0);
    }

    private void request(LocationListener listener, long interval) {
        try {
            // With a minimum distance of 0, updates are limited only by time.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, listener, Looper.getMainLooper());
            if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, 0, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // 还没有定位权限：授权后回到界面时会再次请求
            Log.e(TAG, "no location permission", e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (isSingle) {
            // The stop happens before the listener check, so a single request ends on its first
            // fix even when no listener is set.
            stopLocate();
        }
        if (mListener == null) {
            return;
        }
        LatLng latLng = GCJ2WGS.gps84_To_Gcj02(location.getLatitude(), location.getLongitude());
        PositionEntity entity = new PositionEntity();
        entity.latitue = latLng.latitude;
        entity.longitude = latLng.longitude;
        entity.accuracy = location.getAccuracy();
        // Geocoding uses the raw WGS-84 point, not the converted one.
        fillAddress(mContext, entity, location.getLatitude(), location.getLongitude());
        mListener.onLocationGet(entity);
    }

    /**
     * 用 WGS-84 坐标查地址，填入 address 和 city
     */
    static void fillAddress(Context context, PositionEntity entity, double latitude, double longitude) {
        if (!Geocoder.isPresent()) {
            return;
        }
        try {
            List<Address> list = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            // Only the first result is used. With no result or an IOException, address and city
            // keep whatever the new entity already held.
            if (list != null && !list.isEmpty()) {
                entity.address = list.get(0).getAddressLine(0);
                entity.city = list.get(0).getLocality();
            }
        } catch (IOException e) {
            Log.e(TAG, "geocoder failed", e);
        }
    }
}
