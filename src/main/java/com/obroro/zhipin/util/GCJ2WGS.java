/*
 * Converts between WGS-84 and GCJ-02 by computing one offset pair per point in offset, then adding
 * it (gps84_To_Gcj02) or subtracting it (delta). The offset is zero outside a fixed
 * latitude/longitude box, so points beyond it come back unchanged. delta evaluates the offset at
 * the GCJ point it receives, so converting a point there and back lands near the start, not
 * exactly on it.
 */
package com.obroro.zhipin.util;

import com.amap.api.maps.model.LatLng;

/**
 * WGS-84 与 GCJ-02（高德坐标）互转，用公开的偏移公式；中国境外不偏移。
 */
public class GCJ2WGS {
    /**
     * A and EE appear only in the final degree conversion in offset, as the radius and the
     * squared-eccentricity terms.
     */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /** GCJ-02 转 WGS-84（减去该点的偏移量） */
    public LatLng delta(double lat, double lon) {
        double[] d = offset(lat, lon);
        return new LatLng(lat - d[0], lon - d[1]);
    }

    /** WGS-84 转 GCJ-02 */
    public static LatLng gps84_To_Gcj02(double lat, double lon) {
        double[] d = offset(lat, lon);
        return new LatLng(lat + d[0], lon + d[1]);
    }

    private static double[] offset(double lat, double lon) {
        // Returning a zero pair rather than null lets both callers add or subtract without a
        // branch.
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{0, 0};
        }
        // Both sums are taken relative to (105, 35). At exactly that point x and y are 0 and every
        // sine and root term vanishes, so dLat starts at -100 and dLon at 300.
        double x = lon - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // Turns the metre-scale value into degrees of latitude by dividing by the meridian radius
        // of curvature at this latitude, times π/180.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        // Does the same for longitude with the radius of the parallel (A / sqrtMagic times cos
        // latitude), so one unit becomes more degrees toward the poles.
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLon};
    }
}
