/*
 * Rotates the marker given to setCurrentMarker according to the orientation sensor's azimuth.
 * Nothing happens until the listener is registered and a marker is set, and on devices without
 * that sensor registration does nothing.
 */
package com.obroro.zhipin.controller.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.amap.api.maps.model.Marker;

/**
 * 方向传感器：按罗盘方向旋转当前位置标记
 */
public class SensorEventHelper implements SensorEventListener {
    private final SensorManager mSensorManager;
    private final Sensor mSensor;
    private Marker mMarker;

    public SensorEventHelper(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    public void registerSensorListener() {
        if (mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unRegisterSensorListener() {
        // Unregisters this listener from every sensor it was registered for.
        mSensorManager.unregisterListener(this);
    }

    public void setCurrentMarker(Marker marker) {
        mMarker = marker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events that arrive before a marker is set are ignored. Otherwise the rotation is 360
        // minus the azimuth: an azimuth of 90 (east) gives 270, so values in [0, 360) map to (0,
        // 360].
        if (mMarker == null) {
            return;
        }
        // 方位角以正北为 0 顺时针增加，标记的旋转角是逆时针
        mMarker.setRotation(360 - event.values[0]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
