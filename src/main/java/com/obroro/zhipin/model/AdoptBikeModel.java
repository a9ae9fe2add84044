/*
 * Reply to a bike adoption request; Data declares no fields, so only the inherited fields carry
 * information.
 */
package com.obroro.zhipin.model;

/**
 * 领养单车结果（GetPermisionModel 复用其 Data）
 */
public class AdoptBikeModel extends BaseDTOModel {

    public Data data;

    public class Data {
    }
}
