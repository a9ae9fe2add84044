/*
 * Holds the UUIDs of the lock's GATT service, its write and notify characteristics and the notify
 * descriptor used by BluetoothLeService, plus the filter for that service's broadcasts.
 */
package com.obroro.zhipin.controller.bluetooth;

import android.content.IntentFilter;

import java.util.UUID;

/**
 * 蓝牙锁的 GATT 服务、特征值 UUID 与广播过滤器
 */
public class SampleGattAttributes {
    /** 锁的服务（扫描过滤也用它） */
    public static UUID bltServerUUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    /** 写特征值：手机写入加密帧 */
    public static UUID bltWriteUUID = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb");
    /** 通知特征值：锁回复加密帧 */
    public static UUID bltNotifyUUID = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");
    /** 通知开关描述符 */
    public static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * A receiver registered with this filter gets all four service broadcasts; only
     * ACTION_BLE_REAL_DATA carries the hex data extra.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothLeService.ACTION_BLE_REAL_DATA);
        return intentFilter;
    }
}
