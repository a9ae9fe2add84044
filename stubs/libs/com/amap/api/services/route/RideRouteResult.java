// Stand-in for the AMap search SDK: a riding route answer (never searched here).
package com.amap.api.services.route;

public class RideRouteResult {
}
