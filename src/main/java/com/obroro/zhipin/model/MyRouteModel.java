/*
 * Wraps a route history payload: Data holds a list of R1_RoutesList entries plus a Page value.
 * Each entry carries a bike number, a route id, and start and end times as boxed Long values. It
 * also holds longtime and longticket, which are package-private strings with public accessors.
 */
package com.obroro.zhipin.model;

import java.util.List;

public class MyRouteModel extends BaseDTOModel {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        private List<R1_RoutesList> r1_RoutesList;
        private Page page;

        public void setPage(Page page) {
            this.page = page;
        }

        public Page getPage() {
            return page;
        }

        public void setR1_RoutesList(List<R1_RoutesList> r1_RoutesList) {
            this.r1_RoutesList = r1_RoutesList;
        }

        public List<R1_RoutesList> getR1_RoutesList() {
            return r1_RoutesList;
        }

        /**
         * Non-static inner class, so each route entry is tied to the Data that encloses it.
         */
        public class R1_RoutesList {
            private String bikeNo;
            /**
             * Boxed Long, so a missing time stays null. Unboxing it, as in endTime - startTime for
             * a duration, throws NullPointerException when either one is null.
             */
            private Long endTime;
            private Long startTime;
            private String routeId;
            /**
             * No access modifier, so classes in this package can read and write these two fields
             * directly, without going through the setters.
             */
            String longtime;
            String longticket;
            public void setLongtime(String longtime) {
                this.longtime = longtime;
            }

            public void setLongticket(String longticket) {
                this.longticket = longticket;
            }

            public String getLongticket() {
                return longticket;
            }

            public String getLongtime() {
                return longtime;
            }

            public void setBikeNo(String bikeNo) {
                this.bikeNo = bikeNo;
            }

            public String getBikeNo() {
                return bikeNo;
            }

            public void setEndTime(Long endTime) {
                this.endTime = endTime;
            }

            public Long getEndTime() {
                return endTime;
            }

            public void setRouteId(String routeId) {
                this.routeId = routeId;
            }

            public String getRouteId() {
                return routeId;
            }

            public void setStartTime(Long startTime) {
                this.startTime = startTime;
            }

            public Long getStartTime() {
                return startTime;
            }
        }
    }
}
