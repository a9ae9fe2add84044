/*
 * One page of credit history. Data combines a Page with the list of entries for that page, and
 * each entry keeps its remark, time, type and score as Strings.
 */
package com.obroro.zhipin.model;

import java.util.List;

/**
 * 信用历史，分页
 */
public class CreditHistoryModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        /**
         * Tells which page, out of how many, the accompanying list is.
         */
        private Page page;
        private List<R1_CreditList> r1_CreditList;

        public Page getPage() {
            return page;
        }

        public void setPage(Page page) {
            this.page = page;
        }

        public List<R1_CreditList> getR1_CreditList() {
            return r1_CreditList;
        }

        public void setR1_CreditList(List<R1_CreditList> r1_CreditList) {
            this.r1_CreditList = r1_CreditList;
        }

        /**
         * time 为秒；type 为 "1" 加分，其他减分
         */
        public class R1_CreditList {
            private String remark;
            /**
             * The value is in seconds, not milliseconds, so multiply it by 1000 before building a
             * java.util.Date.
             */
            private String time;
            /**
             * Because this is a String, the rule above is an exact text match: "1" adds points,
             * while "01" or null fall into the deduction case.
             */
            private String type;
            /**
             * The amount is text, so parse it before doing any arithmetic.
             */
            private String scorc;

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getScorc() {
                return scorc;
            }

            public void setScorc(String scorc) {
                this.scorc = scorc;
            }
        }
    }
}
