/*
 * Reply to an image upload; the stored image address is read as getData().getR1_ImageUrl().
 */
package com.obroro.zhipin.model;

/**
 * 上传图片后的地址
 */
public class UserImgModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        private String r1_ImageUrl;

        public String getR1_ImageUrl() {
            return r1_ImageUrl;
        }

        public void setR1_ImageUrl(String r1_ImageUrl) {
            this.r1_ImageUrl = r1_ImageUrl;
        }
    }
}
