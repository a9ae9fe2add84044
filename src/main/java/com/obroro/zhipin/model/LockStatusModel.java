/*
 * Reply to a lock state request; Data holds one int status.
 */
package com.obroro.zhipin.model;

/**
 * 锁状态：r1_Status 为 1 表示已开锁
 */
public class LockStatusModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        /**
         * Because this is an int, a reply that lacks the field reads as 0, which means not
         * unlocked.
         */
        private int r1_Status;

        public int getR1_Status() {
            return r1_Status;
        }

        public void setR1_Status(int r1_Status) {
            this.r1_Status = r1_Status;
        }
    }
}
