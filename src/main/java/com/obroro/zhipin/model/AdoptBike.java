/*
 * Mutable holder for one bike's number, AMap LatLng position, power and status, all passed as
 * strings except the position. The constructor sets all four fields, and each field has a plain
 * getter and setter. Unlike Bike, it carries a status but no gift flag or destinations.
 */
package com.obroro.zhipin.model;

import com.amap.api.maps.model.LatLng;

public class AdoptBike {


    private String bikeNo;
    private LatLng latLng;
    private String power;
    private String status;

    public AdoptBike(String bikeNo, LatLng latLng, String power, String status) {
        this.bikeNo = bikeNo;
        this.latLng = latLng;
        this.power = power;
        this.status = status;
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

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
