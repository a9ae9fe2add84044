/*
 * Carries one route record as a plain bean: the outer object wraps a Data value whose ride fields
 * are all strings, plus an ordered list of coordinate points held in R7_Locations. Data and
 * R7_Locations are non-static inner classes, so each instance keeps a hidden reference to the
 * object that created it. Building one by hand therefore needs that object first, as in model.new
 * Data(), and Java serialization writes the enclosing objects along with it.
 */
package com.obroro.zhipin.model;

import java.io.Serializable;
import java.util.List;

/** 行车路线的实体 */
public class RouteDetailModel extends BaseDTOModel implements Serializable
{
    /**
     * Null until setData is called, and every ride value sits behind this reference, so callers
     * need to check it before reading fields.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data implements Serializable
    {
        /**
         * All five ride values are kept as raw strings, so any sum or comparison needs parsing
         * first, and each stays null when never set.
         */
        private String r1_Phone;
        private String r2_biekNo;
        private String r3_RideTime;
        private String r4_Expense;
        private String r5_Distance;

        public String getR6_Save() {
            return r6_Save;
        }

        public void setR6_Save(String r6_Save) {
            this.r6_Save = r6_Save;
        }

        private String r6_Save;
        public List<R7_Locations> getR7_Locations() {
            return r7_Locations;
        }

        public void setR7_Locations(List<R7_Locations> r7_Locations) {
            this.r7_Locations = r7_Locations;
        }

        /**
         * The getter hands back this same list, so changes made through it show up here too; it is
         * null until set.
         */
        private List<R7_Locations> r7_Locations;
        public void setR1_Phone(String r1_Phone) {
            this.r1_Phone = r1_Phone;
        }

        public String getR1_Phone() {
            return r1_Phone;
        }

        public void setR2_biekNo(String r2_biekNo) {
            this.r2_biekNo = r2_biekNo;
        }

        public String getR2_biekNo() {
            return r2_biekNo;
        }

        public void setR3_RideTime(String r3_RideTime) {
            this.r3_RideTime = r3_RideTime;
        }

        public String getR3_RideTime() {
            return r3_RideTime;
        }

        public void setR4_Expense(String r4_Expense) {
            this.r4_Expense = r4_Expense;
        }

        public String getR4_Expense() {
            return r4_Expense;
        }

        public void setR5_Distance(String r5_Distance) {
            this.r5_Distance = r5_Distance;
        }

        public String getR5_Distance() {
            return r5_Distance;
        }

        public class R7_Locations implements Serializable {
            /**
             * Primitive doubles, so a coordinate that was never set reads 0.0 rather than null.
             */
            private double latitude;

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

            private double longitude;

        }

    }
}
