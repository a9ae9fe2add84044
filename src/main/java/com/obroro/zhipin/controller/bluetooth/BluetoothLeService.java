/*
 * Bound service that drives one BLE lock connection. A caller binds, gets the instance through
 * LocalBinder, calls initBluetooth, sets the lock address and the IUnlockFailed listener, then
 * either scans with startScan until findDevice fires or connects directly. After connect the GATT
 * callback discovers the lock service, turns on notifications and announces each stage by
 * broadcast. writeCharacteristic sends AES-encrypted frames, and replies arrive as broadcast hex
 * that receivers turn back into bytes for Decrypt. Writes do nothing until mBluetoothGatt holds a
 * connection.
 */
package com.obroro.zhipin.controller.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;

import com.obroro.zhipin.util.HexUtils;

import java.util.Arrays;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 蓝牙锁服务：扫描、连接锁的 GATT，写入用锁的密钥加密的 16 字节帧，
 * 锁的通知以广播 ACTION_BLE_REAL_DATA 发出（extra "data" 为密文的十六进制）
 */
public class BluetoothLeService extends Service {
    /**
     * Actions sent by broadcastUpdate; only ACTION_BLE_REAL_DATA carries the EXTRA_DATA extra.
     */
    public final static String ACTION_GATT_CONNECTED = "com.nokelock..ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.nokelock..ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.nokelock..ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_BLE_REAL_DATA = "com.nokelock..ACTION_BLE_REAL_DATA";
    public final static String EXTRA_DATA = "data";
    /** 扫描超时 */
    private static final long SCAN_PERIOD = 10000;

    private final IBinder mBinder = new LocalBinder();
    /**
     * Main-looper handler, so the scan timeout runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mScanner;
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;
    private IUnlockFailed unlockFailed;
    /**
     * True only between startScan and stopScan; it keeps the scanner from being stopped twice and
     * drops results that arrive after stopping.
     */
    private boolean isScanning = false;

    /**
     * Lets clients bound in the same process call the service directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    public interface IUnlockFailed {
        /** 连接出错 */
        void unlockFailed(int status, int newState);

        /** 没有扫描器 */
        void scannerNull();

        /** 扫描超时未找到锁 */
        void outOfTime();

        /** 扫描失败 */
        void notDiscoverable();

        /** 扫描到目标锁 */
        void findDevice();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returns false when the system has no Bluetooth manager or adapter. The scanner is only
     * fetched on API 21 and up, where BluetoothLeScanner exists; below that mScanner stays null
     * and startScan reports scannerNull.
     */
    public boolean initBluetooth(int sdkInt) {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null)
            return false;
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null)
            return false;
        if (sdkInt >= 21)
            mScanner = mBluetoothAdapter.getBluetoothLeScanner();
        return true;
    }

    public BluetoothAdapter getmBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public void setmBluetoothDeviceAddress(String address) {
        mBluetoothDeviceAddress = address;
    }

    public void setUnlockFailed(IUnlockFailed unlockFailed) {
        this.unlockFailed = unlockFailed;
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // The address match ignores case; with no address set nothing matches and the scan
            // ends by timeout.
            if (isScanning && result.getDevice().getAddress().equalsIgnoreCase(mBluetoothDeviceAddress)) {
                // Stopping first also cancels the timeout, so outOfTime cannot follow findDevice.
                stopScan();
                if (unlockFailed != null)
                    unlockFailed.findDevice();
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            stopScan();
            if (unlockFailed != null)
                unlockFailed.notDiscoverable();
        }
    };

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            // Runs after SCAN_PERIOD, 10000 ms, unless a match, a scan failure or a new startScan
            // removed it first.
            stopScan();
            if (unlockFailed != null)
                unlockFailed.outOfTime();
        }
    };

    /**
     * 按锁的服务 UUID 扫描，找到 setmBluetoothDeviceAddress 设定的锁为止
     */
    public void startScan() {
        if (mScanner == null) {
            if (unlockFailed != null)
                unlockFailed.scannerNull();
            return;
        }
        // Cancels any earlier scan and its timer, so two startScan calls leave one scan and one
        // 10-second timeout.
        stopScan();
        isScanning = true;
        mHandler.postDelayed(scanTimeout, SCAN_PERIOD);
        // Only devices advertising the lock service reach the callback; the address check then
        // picks the wanted one.
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SampleGattAttributes.bltServerUUID)).build();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        mScanner.startScan(Collections.singletonList(filter), settings, mScanCallback);
    }

    private void stopScan() {
        mHandler.removeCallbacks(scanTimeout);
        if (isScanning) {
            isScanning = false;
            mScanner.stopScan(mScanCallback);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A failed status goes to the listener, but the new state is still handled below.
            if (status != BluetoothGatt.GATT_SUCCESS && unlockFailed != null)
                unlockFailed.unlockFailed(status, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED, null);
                // Discovery starts on every connect; its result arrives in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcastUpdate(ACTION_GATT_DISCONNECTED, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS)
                return;
            BluetoothGattService service = gatt.getService(SampleGattAttributes.bltServerUUID);
            if (service == null)
                return;
            // 打开通知，锁的回复经通知特征值到达
            BluetoothGattCharacteristic notify = service.getCharacteristic(SampleGattAttributes.bltNotifyUUID);
            // Notifications need both the local switch and the descriptor write to the lock;
            // without either, onCharacteristicChanged is not called.
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The raw, still-encrypted bytes go out as hex; receivers convert them back and call
            // Decrypt with the lock key.
            broadcastUpdate(ACTION_BLE_REAL_DATA, HexUtils.bytesToHexString(characteristic.getValue()));
        }
    };

    private void broadcastUpdate(String action, String data) {
        Intent intent = new Intent(action);
        if (data != null)
            intent.putExtra(EXTRA_DATA, data);
        sendBroadcast(intent);
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null)
            return false;
        // getRemoteDevice throws IllegalArgumentException for a malformed address; autoConnect
        // false makes a direct attempt instead of waiting for the device.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        return true;
    }

    public void disconnect() {
        // Only drops the link; the GATT object stays until closeTempt releases it.
        if (mBluetoothGatt != null)
            mBluetoothGatt.disconnect();
    }

    /**
     * 释放当前连接，服务仍可再次连接
     */
    public void closeTempt() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    public void close() {
        stopScan();
        closeTempt();
    }

    /**
     * 不足 16 字节的帧补 0，用 key 加密后写入锁的写特征值；key 无效时不写
     */
    public void writeCharacteristic(byte[] value, byte[] key) {
        if (mBluetoothGatt == null)
            return;
        BluetoothGattService service = mBluetoothGatt.getService(SampleGattAttributes.bltServerUUID);
        if (service == null)
            return;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(SampleGattAttributes.bltWriteUUID);
        // copyOf pads a short frame with zero bytes and cuts a longer one to 16, so exactly one
        // AES block is encrypted.
        byte[] encrypted = aes(Cipher.ENCRYPT_MODE, Arrays.copyOf(value, 16), key);
        // A bad or null key makes aes return null, so nothing is written.
        if (characteristic == null || encrypted == null)
            return;
        characteristic.setValue(encrypted);
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * 用锁的 16 字节密钥解密一帧（AES/ECB/NoPadding），出错返回 null
     */
    public static byte[] Decrypt(byte[] data, byte[] key) {
        return aes(Cipher.DECRYPT_MODE, data, key);
    }

    /**
     * Used for both directions. With NoPadding the data must be a multiple of 16 bytes and the key
     * 16, 24 or 32 bytes; any exception, a null key included, yields null.
     */
    private static byte[] aes(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
