/*
 * Wraps a list of nearby bikes. Each R1_BikeList entry holds a bike number, power, destination, a
 * hasGift flag and a position stored as two doubles. getLatLng and setLatLng convert between those
 * doubles and the AMap LatLng type, so map code can read or set a position in one call.
 */
package com.obroro.zhipin.model;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class NearbyBikeModel extends BaseDTOModel {

        private List<R1_BikeList> data;

        public void setData(List<R1_BikeList> data) {
            this.data = data;
        }

        public List<R1_BikeList> getData() {
            return data;
        }

        public class R1_BikeList {

            private String bikeNo;
            private String power;
            private String destination;
            
            /**
             * Starts as "0" for entries created through the constructor, while the other strings
             * start as null.
             */
            private String hasGift="0";
            private double latitude;
            private double longitude;

           

            
            public String getPower() {
				return power;
			}

			public void setPower(String power) {
				this.power = power;
			}

			public String getDestination() {
                return destination;
            }

            public void setDestination(String destination) {
                this.destination = destination;
            }

            public String getHasGift() {
                return hasGift;
            }

            public void setHasGift(String hasGift) {
                this.hasGift = hasGift;
            }

            public String getBikeNo() {
                return bikeNo;
            }
            public void setBikeNo(String bikeNo) {
                this.bikeNo = bikeNo;
            }
            public double getLatitude() {
                return latitude;
            }
            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }
            public double getLongitude() {
                return longitude;
            }
            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }
            /**
             * Builds a new LatLng on every call from the current latitude and longitude, so
             * changing the returned object does not change this entry.
             */
            public LatLng getLatLng(){
                return new LatLng(latitude, longitude);
            }
            /**
             * Copies both coordinates out of the given LatLng; a null argument throws
             * NullPointerException when its first field is read.
             */
            public void setLatLng(LatLng lng){
                setLatitude(lng.latitude);
                setLongitude(lng.longitude);
            }


        }
    }
