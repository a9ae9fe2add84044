/*
 * A saved place stored as a Sugar ORM record. Its fields are public so PositionItem can assign
 * them directly, and the getters only read them.
 */
package com.obroro.zhipin.model;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * 本地保存的地点（Sugar ORM 记录）：坐标、地址、名称
 */
public class Position extends SugarRecord implements Serializable {
    public double latitue;
    public double longitude;
    public String address;
    public String name;

    public double getLatitue() {
        return latitue;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }
}
