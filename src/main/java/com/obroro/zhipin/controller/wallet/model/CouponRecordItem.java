/*
 * Extends R1DetailListBean with an optional TicketInfo that holds endtime, money and count as
 * strings, through plain getters and setters.
 */
package com.obroro.zhipin.controller.wallet.model;

import com.obroro.zhipin.model.R1DetailListBean;

public class CouponRecordItem extends R1DetailListBean {
    /**
     * Null when never set; RideCouponAdapter then leaves the expiry views hidden.
     */
    TicketInfo ticketInfo;

    public void setTicketInfo(TicketInfo ticketInfo) {
        this.ticketInfo = ticketInfo;
    }

    public TicketInfo getTicketInfo() {
        return ticketInfo;
    }

    public static class TicketInfo {
        /**
         * RideCouponAdapter parses this as whole seconds with Long.parseLong. When it is empty, no
         * expiry is shown.
         */
        String endtime;
        String money;
        String count;

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getMoney() {
            return money;
        }

        public String getCount() {
            return count;
        }
    }
}
