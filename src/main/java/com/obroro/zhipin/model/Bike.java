/*
 * Mutable holder for one bike: its number, AMap LatLng position, a gift flag, a list of
 * destination strings and power as a string. The constructor sets all five fields, and each has a
 * getter and setter. The gift getter is named isHasGift.
 */
package com.obroro.zhipin.model;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class Bike {

    private String bikeNo;
    private LatLng latLng;
    private boolean hasGift;
    private List<String> destination;
    private String power;

    public Bike(String bikeNo, LatLng latLng, boolean hasGift, List<String> destination, String power) {
        this.bikeNo = bikeNo;
        this.latLng = latLng;
        this.hasGift = hasGift;
        // The caller's list is stored by reference, not copied, so later changes to it show
        // through getDestination.
        this.destination = destination;
        this.power = power;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public List<String> getDestination() {
        return destination;
    }

    public void setDestination(List<String> destination) {
        this.destination = destination;
    }

    public boolean isHasGift() {
        return hasGift;
    }

    public void setHasGift(boolean hasGift) {
        this.hasGift = hasGift;
    }

    public String getBikeNo() {
        return bikeNo;
    }

    public void setBikeNo(String bikeNo) {
        this.bikeNo = bikeNo;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
