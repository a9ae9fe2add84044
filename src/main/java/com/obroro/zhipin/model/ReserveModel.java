/*
 * Reply to a reservation request; its Data is Serializable so ACache can store it as an object.
 */
package com.obroro.zhipin.model;

import java.io.Serializable;

/**
 * 预约结果：r1_Timestamp 为预约到期时间（秒）；可存入缓存 book_flag
 */
public class ReserveModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data implements Serializable {
        /**
         * A boxed Long, so it is null when absent. Compare it with the current time in seconds,
         * System.currentTimeMillis() / 1000.
         */
        private Long r1_Timestamp;

        public Long getR1_Timestamp() {
            return r1_Timestamp;
        }

        public void setR1_Timestamp(Long r1_Timestamp) {
            this.r1_Timestamp = r1_Timestamp;
        }
    }
}
