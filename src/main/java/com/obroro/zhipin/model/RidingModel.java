/*
 * Wraps a ride status payload: Data holds distance, ride time, cost, savings, bike number and a
 * log id as strings, and a status code as a primitive int.
 */
package com.obroro.zhipin.model;

public class RidingModel extends BaseDTOModel {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so building one directly needs an enclosing RidingModel.
     */
    public class Data {
        /**
         * These strings are kept as received. Comparing distances or costs as numbers needs
         * parsing, and a field that was never set returns null.
         */
        private String r1_Distance;
        private String r2_RideTime;
        private String r3_RideCost;
        private String r4_Save;
        /**
         * Primitive int, so an absent status reads as 0 and cannot be told apart from a real 0
         * code.
         */
        private int r5_Status;
        private String r6_BikeNo;

        private String r7_LogId;

        public String getR6_BikeNo() {
            return r6_BikeNo;
        }

        public void setR6_BikeNo(String r6_BikeNo) {
            this.r6_BikeNo = r6_BikeNo;
        }

        public int getR5_Status() {
            return r5_Status;
        }

        public void setR5_Status(int r5_Status) {
            this.r5_Status = r5_Status;
        }

        public void setR1_Distance(String r1_Distance) {
            this.r1_Distance = r1_Distance;
        }

        public String getR1_Distance() {
            return r1_Distance;
        }

        public void setR2_RideTime(String r2_RideTime) {
            this.r2_RideTime = r2_RideTime;
        }

        public String getR2_RideTime() {
            return r2_RideTime;
        }

        public void setR3_RideCost(String r3_RideCost) {
            this.r3_RideCost = r3_RideCost;
        }

        public String getR3_RideCost() {
            return r3_RideCost;
        }

        public void setR4_Save(String r4_Save) {
            this.r4_Save = r4_Save;
        }

        public String getR4_Save() {
            return r4_Save;
        }

        public String getR7_LogId() {
            return r7_LogId;
        }

        public void setR7_LogId(String r7_LogId) {
            this.r7_LogId = r7_LogId;
        }
    }
}
