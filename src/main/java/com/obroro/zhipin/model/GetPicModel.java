/*
 * List of home page ad images. It adds getters for the inherited code and codeMsg, and holds
 * entries that each carry one image URL.
 */
package com.obroro.zhipin.model;

import java.util.List;

/**
 * 首页广告图片列表
 */
public class GetPicModel extends BaseDTOModel {

    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getCodeMsg() {
        return codeMsg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Unlike the inner Data classes in the other models, this class is static, so instances can be
     * created without an enclosing GetPicModel.
     */
    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
