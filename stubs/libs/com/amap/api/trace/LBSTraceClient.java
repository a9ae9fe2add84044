// Stand-in for the AMap trace SDK: the correction service is not reachable here, so the corrected path is
// the given points themselves and its distance their summed great-circle metres, answered on the main thread.
package com.amap.api.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LBSTraceClient {

    public LBSTraceClient(Context context) {
    }

    public void queryProcessedTrace(final int lineId, List<TraceLocation> locations, int coordinateType,
                                    final TraceListener listener) {
        final List<LatLng> path = new ArrayList<>();
        float distance = 0;
        for (TraceLocation location : locations) {
            LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
            if (!path.isEmpty()) {
                distance += AMapUtils.calculateLineDistance(path.get(path.size() - 1), point);
            }
            path.add(point);
        }
        final int metres = Math.round(distance);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (path.isEmpty()) {
                    listener.onRequestFailed(lineId, "轨迹点为空");
                } else {
                    listener.onFinished(lineId, path, metres, 0);
                }
            }
        });
    }
}
