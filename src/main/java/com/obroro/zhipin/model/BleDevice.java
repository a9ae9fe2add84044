/*
 * One scan result: the device, its raw scan record bytes and the signal strength. All three are
 * set once in the constructor and only read afterwards.
 */
package com.obroro.zhipin.model;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的蓝牙设备：设备、广播数据与信号强度
 */
public class BleDevice {

    private BluetoothDevice device;
    private byte[] scanBytes;
    private int riss;

    public BleDevice(BluetoothDevice device, byte[] scanBytes, int riss) {
        this.device = device;
        this.scanBytes = scanBytes;
        this.riss = riss;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public byte[] getScanBytes() {
        return scanBytes;
    }

    public int getRiss() {
        return riss;
    }
}
