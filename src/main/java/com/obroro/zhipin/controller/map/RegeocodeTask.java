/*
 * Finds the address of a GCJ-02 map point by converting it with GCJ2WGS.delta and handing the
 * result to LocationTask.fillAddress. It then returns, through onRegecodeGet, an entity that holds
 * the original coordinates.
 */
package com.obroro.zhipin.controller.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.obroro.zhipin.model.PositionEntity;
import com.obroro.zhipin.util.GCJ2WGS;

/**
 * 逆地理编码：异步回答，带回查询时的坐标（GCJ-02），地址查不到时为空
 */
public class RegeocodeTask {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnLocationGetListener mListener;

    public RegeocodeTask(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setOnLocationGetListener(OnLocationGetListener listener) {
        mListener = listener;
    }

    public void search(final double latitude, final double longitude) {
        // Posting to the main looper makes the answer arrive after search returns, even when
        // search is called on the main thread. The listener is read when the task runs, so
        // clearing it beforehand drops the result.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                PositionEntity entity = new PositionEntity();
                entity.latitue = latitude;
                entity.longitude = longitude;
                LatLng wgs = new GCJ2WGS().delta(latitude, longitude);
                LocationTask.fillAddress(mContext, entity, wgs.latitude, wgs.longitude);
                mListener.onRegecodeGet(entity);
            }
        });
    }
}
