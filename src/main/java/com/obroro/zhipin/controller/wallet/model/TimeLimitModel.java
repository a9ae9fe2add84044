/*
 * Response body listing time-limit options. Each entry has a string id and a name and is exposed
 * through ITimeLimit.
 */
package com.obroro.zhipin.controller.wallet.model;

import com.obroro.zhipin.interfaces.ITimeLimit;
import com.obroro.zhipin.model.BaseDTOModel;

import java.util.List;

/**
 * 骑行券的时限套餐列表
 */
public class TimeLimitModel extends BaseDTOModel {
    List<Data> data;

    public void setData(List<Data> data) {
        this.data = data;
    }

    public List<Data> getData() {
        return data;
    }

    /**
     * Both the id and the name are returned exactly as they were set, with no parsing.
     */
    public static class Data implements ITimeLimit {
        String id;
        String name;

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
