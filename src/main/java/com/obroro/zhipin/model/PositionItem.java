/*
 * Position subclass with a four-value constructor for building a place in one step.
 */
package com.obroro.zhipin.model;

/**
 * 搜索选中或历史中的地点；作为 Intent 的 "item" 传回地图
 */
public class PositionItem extends Position {

    /**
     * Must be written out because declaring the other constructor removes Java's default
     * no-argument constructor.
     */
    public PositionItem() {
    }

    public PositionItem(double latitue, double longitude, String address, String name) {
        this.latitue = latitue;
        this.longitude = longitude;
        this.address = address;
        this.name = name;
    }
}
