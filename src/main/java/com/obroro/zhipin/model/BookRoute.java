/*
 * Serializable record of a booked route: a bike number, start and target coordinates as separate
 * latitude and longitude doubles, and a timestamp. The constructor sets only these six fields.
 * Address and city stay null until their setters are called. Accessor names copy the field names,
 * including the m prefix and the spelling "latitue", so callers must use getmStartlatitue and the
 * like exactly.
 */
package com.obroro.zhipin.model;

import java.io.Serializable;

public class BookRoute implements Serializable {

    private String bikeNo;
    private double mStartlatitue;
    private double mStartlongitude;
    private double mTargetlatitue;
    private double mTargetlongitude;
    /**
     * The timestamp is a boxed Long and may be null. Assigning a null from getTimeStamp to a long
     * throws NullPointerException.
     */
    private Long timeStamp;
    private String address;
    private String city;

    public BookRoute(String bikeNo, double mStartlatitue, double mStartlongitude, double mTargetlatitue, double mTargetlongitude, Long timeStamp) {
        this.bikeNo = bikeNo;
        this.mStartlatitue = mStartlatitue;
        this.mStartlongitude = mStartlongitude;
        this.mTargetlatitue = mTargetlatitue;
        this.mTargetlongitude = mTargetlongitude;
        this.timeStamp = timeStamp;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getBikeNo() {
        return bikeNo;
    }

    public void setBikeNo(String bikeNo) {
        this.bikeNo = bikeNo;
    }

    public double getmStartlatitue() {
        return mStartlatitue;
    }

    public void setmStartlatitue(double mStartlatitue) {
        this.mStartlatitue = mStartlatitue;
    }

    public double getmStartlongitude() {
        return mStartlongitude;
    }

    public void setmStartlongitude(double mStartlongitude) {
        this.mStartlongitude = mStartlongitude;
    }

    public double getmTargetlatitue() {
        return mTargetlatitue;
    }

    public void setmTargetlatitue(double mTargetlatitue) {
        this.mTargetlatitue = mTargetlatitue;
    }

    public double getmTargetlongitude() {
        return mTargetlongitude;
    }

    public void setmTargetlongitude(double mTargetlongitude) {
        this.mTargetlongitude = mTargetlongitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
