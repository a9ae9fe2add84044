/*
 * Receives positions from LocationTask and address lookups from RegeocodeTask, each through its
 * own method.
 */
package com.obroro.zhipin.controller.map;

import com.obroro.zhipin.model.PositionEntity;

/**
 * 定位结果（LocationTask）和逆地理编码结果（RegeocodeTask）的回调
 */
public interface OnLocationGetListener {
    void onLocationGet(PositionEntity entity);

    void onRegecodeGet(PositionEntity entity);
}
