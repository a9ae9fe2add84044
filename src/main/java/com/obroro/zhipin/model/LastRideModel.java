/*
 * Response model for the last ride: a non-static inner Data holds the bike number and the start
 * and end times. The times are boxed Longs, so an absent value reads as null, and unboxing it into
 * a long throws NullPointerException.
 */
package com.obroro.zhipin.model;

public class LastRideModel extends BaseDTOModel {


    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {


        private String r1_BikeNo;

        private Long r2_StartTime;

        private Long r3_EndTime;


        public String getR1_BikeNo() {
            return r1_BikeNo;
        }

        public void setR1_BikeNo(String r1_BikeNo) {
            this.r1_BikeNo = r1_BikeNo;
        }

        public Long getR2_StartTime() {
            return r2_StartTime;
        }

        public void setR2_StartTime(Long r2_StartTime) {
            this.r2_StartTime = r2_StartTime;
        }

        public Long getR3_EndTime() {
            return r3_EndTime;
        }

        public void setR3_EndTime(Long r3_EndTime) {
            this.r3_EndTime = r3_EndTime;
        }
    }
}
