// Stand-in for the AMap search SDK: a driving route answer (never searched here).
package com.amap.api.services.route;

public class DriveRouteResult {
}
