/*
 * Wraps an earnings payload: Data holds yesterday's, total and weekly returns as strings, and a
 * list of R4_ReturnsList entries that pair a time with a returns value. Nothing here parses or
 * sums these values, so the totals and the list are stored independently and nothing checks that
 * they agree.
 */
package com.obroro.zhipin.model;

import java.util.List;

public class MyEarningsModel extends BaseDTOModel {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        private String r1_YesterdayReturns;
        private String r2_TotalReturns;
        private String r3_WeekReturns;
        /**
         * Null until setR4_ReturnsList is called. The getter hands back the stored list itself, so
         * a caller that changes it changes this model.
         */
        private List<R4_ReturnsList> r4_ReturnsList;

        public void setR1_YesterdayReturns(String r1_YesterdayReturns) {
            this.r1_YesterdayReturns = r1_YesterdayReturns;
        }

        public String getR1_YesterdayReturns() {
            return r1_YesterdayReturns;
        }

        public void setR2_TotalReturns(String r2_TotalReturns) {
            this.r2_TotalReturns = r2_TotalReturns;
        }

        public String getR2_TotalReturns() {
            return r2_TotalReturns;
        }

        public void setR3_WeekReturns(String r3_WeekReturns) {
            this.r3_WeekReturns = r3_WeekReturns;
        }

        public String getR3_WeekReturns() {
            return r3_WeekReturns;
        }

        public void setR4_ReturnsList(List<R4_ReturnsList> r4_ReturnsList) {
            this.r4_ReturnsList = r4_ReturnsList;
        }

        public List<R4_ReturnsList> getR4_ReturnsList() {
            return r4_ReturnsList;
        }

        /**
         * Non-static inner class holding one time/returns pair, both as strings; building one
         * directly needs an enclosing Data instance.
         */
        public class R4_ReturnsList {
            private String time;
            private String returns;

            public void setReturns(String returns) {
                this.returns = returns;
            }

            public String getReturns() {
                return returns;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getTime() {
                return time;
            }

        }
    }
}
