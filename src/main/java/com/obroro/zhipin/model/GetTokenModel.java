/*
 * Response model whose payload is one string, held in the field Data.
 */
package com.obroro.zhipin.model;

public class GetTokenModel extends BaseDTOModel {


    private String Data;

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }
}
