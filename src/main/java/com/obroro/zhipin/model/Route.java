/*
 * Row for the trip list: five display Strings set once in the constructor, read through getters,
 * with a toString for logging.
 */
package com.obroro.zhipin.model;

/**
 * 行程列表的一行（由 MyRouteModel 的记录生成）
 */
public class Route {
    private String routeId;
    private String bikeNo;
    private String startTime;
    private String rideTime;
    private String cost;

    /**
     * The argument order is id, bike number, start time, ride time, cost. All five are Strings, so
     * swapping two of them still compiles.
     */
    public Route(String routeId, String bikeNo, String startTime, String rideTime, String cost) {
        this.routeId = routeId;
        this.bikeNo = bikeNo;
        this.startTime = startTime;
        this.rideTime = rideTime;
        this.cost = cost;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getBikeNo() {
        return bikeNo;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getRideTime() {
        return rideTime;
    }

    public String getCost() {
        return cost;
    }

    @Override
    public String toString() {
        // Fields are printed in constructor order, and null fields appear as the text null.
        return "Route{routeId=" + routeId + ", bikeNo=" + bikeNo + ", startTime=" + startTime
                + ", rideTime=" + rideTime + ", cost=" + cost + "}";
    }
}
