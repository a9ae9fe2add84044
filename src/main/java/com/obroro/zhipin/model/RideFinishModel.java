/*
 * Wraps a ride summary: Data carries the amount, ride time, route id, gift, balance, destination
 * name, range and tickInfo as strings, plus an inner Position with latitude and longitude doubles.
 * The inner classes are non-static, so a Position needs a Data instance to exist and a Data needs
 * a RideFinishModel.
 */
package com.obroro.zhipin.model;

public class RideFinishModel extends BaseDTOModel {
    private Data data;

    /**
     * Returns null until setData is called.
     */
    public Data getData() {
        return data;
    }

    public class Data {
        /**
         * Holds its coordinates as primitive doubles, so a missing value reads as 0.0 rather than
         * null.
         */
        public class Position {
            private double latitude;
            private double longitude;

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
        }

        /**
         * Money and time values are strings, so arithmetic such as comparing amount against
         * balance needs parsing by the caller.
         */
        private String r1_Amount; //骑行金额
        private String r2_RideTime; //骑行时间
        private String r3_RouteId; //路线ID
        private String r4_Gift; //获得的优惠券时长或金额
        private String r5_Balance; //账户余额
        private Position r6_Position; //当前所在位置的经纬度
        private String r7_Destination; //当前所在位置的地名
        private String r8_Range; //当前行程的路线
        private String tickInfo;

        public String getR1_Amount() {
            return r1_Amount;
        }

        public void setR1_Amount(String r1_Amount) {
            this.r1_Amount = r1_Amount;
        }

        public String getR2_RideTime() {
            return r2_RideTime;
        }

        public void setR2_RideTime(String r2_RideTime) {
            this.r2_RideTime = r2_RideTime;
        }

        public String getR3_RouteId() {
            return r3_RouteId;
        }

        public void setR3_RouteId(String r3_RouteId) {
            this.r3_RouteId = r3_RouteId;
        }

        public String getR4_Gift() {
            return r4_Gift;
        }

        public void setR4_Gift(String r4_Gift) {
            this.r4_Gift = r4_Gift;
        }

        public String getR5_Balance() {
            return r5_Balance;
        }

        public void setR5_Balance(String r5_Balance) {
            this.r5_Balance = r5_Balance;
        }

        /**
         * Returns the stored Position, or null if none was set, so callers must check for null
         * before calling getLatitude on it.
         */
        public Position getR6_Position() {
            return r6_Position;
        }

        public void setR6_Position(Position r6_Position) {
            this.r6_Position = r6_Position;
        }

        public String getR7_Destination() {
            return r7_Destination;
        }

        public void setR7_Destination(String r7_Destination) {
            this.r7_Destination = r7_Destination;
        }

        public String getR8_Range() {
            return r8_Range;
        }

        public void setR8_Range(String r8_Range) {
            this.r8_Range = r8_Range;
        }

        public String getTickInfo() {
            return tickInfo;
        }

        public void setTickInfo(String tickInfo) {
            this.tickInfo = tickInfo;
        }
    }

    public void setData(Data data) {
        this.data = data;
    }
}
