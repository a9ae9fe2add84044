/*
 * Exercises BluetoothLeService against a LockStandIn on Robolectric's Bluetooth shadows. setUp
 * enables the adapter, starts the service, and registers a receiver that records each GATT
 * broadcast action and decrypts any "data" extra with the lock key. connectedLock scans, connects
 * and waits for service discovery; later tests write frames with writeCharacteristic, which
 * encrypts them, and read the lock's decrypted replies through lastAnswer. Scan outcomes reach the
 * recorder callback as strings, and the advertisement parser is checked on raw bytes.
 */
package com.obroro.zhipin.controller.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.obroro.zhipin.util.HexUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.lock.LockStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {
    /**
     * Address, password and key are shared by the lock object and the service, and the same key
     * decrypts the replies.
     */
    private static final String MAC = "C8:FD:19:00:12:34";
    private static final byte[] PASS = {1, 2, 3, 4, 5, 6};
    private static final byte[] KEY = {34, 78, 31, 58, 15, 118, 107, 102, 52, 33, 106, 88, 10, 95, 20, 35};

    private BluetoothLeService service;
    /**
     * Filled by the broadcast receiver and the recorder and read by the tests: actions in arrival
     * order, decrypted reply frames, and scan callback names.
     */
    private final List<String> actions = new ArrayList<>();
    private final List<byte[]> answers = new ArrayList<>();
    private final List<String> scan = new ArrayList<>();

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = Robolectric.setupService(BluetoothLeService.class);
        // Registered with the service's own intent filter so each broadcast it sends is captured;
        // replies arrive as hex strings and are decoded and decrypted before being stored.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
                if (intent.hasExtra("data"))
                    answers.add(BluetoothLeService.Decrypt(HexUtils.hexStringToBytes(intent.getStringExtra("data")), KEY));
            }
        }, SampleGattAttributes.makeGattUpdateIntentFilter());
    }

    /** 扫描找到锁并连上，直到服务发现完成 */
    private LockStandIn connectedLock() {
        LockStandIn lock = new LockStandIn(RuntimeEnvironment.getApplication(), MAC, PASS, KEY, 87);
        // initBluetooth must succeed before scanning, and the recorder must be set before
        // startScan so the find callback lands in scan.
        assertTrue(service.initBluetooth(Build.VERSION.SDK_INT));
        service.setUnlockFailed(recorder());
        service.setmBluetoothDeviceAddress(MAC);
        service.startScan();
        // startScan reports the lock before it returns, so scan already holds exactly one find
        // entry.
        assertEquals("[find]", scan.toString());
        // closeTempt is called between the scan and the connect; idling after connect lets the
        // connection and discovery callbacks deliver their broadcasts.
        service.closeTempt();
        service.connect(MAC);
        idle();
        assertTrue(actions.contains("com.nokelock..ACTION_GATT_CONNECTED"));
        assertTrue(actions.contains("com.nokelock..ACTION_GATT_SERVICES_DISCOVERED"));
        return lock;
    }

    private byte[] token() {
        // Command 6,1,1,1 asks for a token; the reply starts 06 02 and carries the four token
        // bytes at offsets 3 to 6, which later frames must echo.
        service.writeCharacteristic(new byte[]{6, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, KEY);
        byte[] reply = lastAnswer();
        assertEquals("0602", HexUtils.bytesToHexString(reply).substring(0, 4));
        return new byte[]{reply[3], reply[4], reply[5], reply[6]};
    }

    private static byte[] unlockFrame(byte[] pass, byte[] t) {
        // Unlock frame layout: command bytes 5,1,6, the six password bytes, the four token bytes,
        // then zero padding to the 16-byte block.
        return new byte[]{5, 1, 6, pass[0], pass[1], pass[2], pass[3], pass[4], pass[5], t[0], t[1], t[2], t[3], 0, 0, 0};
    }

    @Test
    public void framesAreAesEncryptedWithTheLockKey() {
        // FIPS-197 附录 C.1 的已知答案
        byte[] key = HexUtils.hexStringToBytes("000102030405060708090a0b0c0d0e0f");
        byte[] plain = HexUtils.hexStringToBytes("00112233445566778899aabbccddeeff");
        byte[] cipher = HexUtils.hexStringToBytes("69c4e0d86a7b0430d8cdb78070b4c55a");
        // Decrypt is AES on one block: the standard vector decrypts to the plaintext, and a null
        // key gives null instead of throwing.
        assertArrayEquals(plain, BluetoothLeService.Decrypt(cipher, key));
        assertNull(BluetoothLeService.Decrypt(cipher, null));

        connectedLock();
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        // Writing with the same key must put exactly the standard ciphertext on the GATT
        // characteristic, so frames are encrypted before they are written.
        service.writeCharacteristic(plain, key);
        assertArrayEquals(cipher, shadowOf(gatt).getLatestWrittenBytes());
        // 电量帧只有 2 字节：补 0 到 16 字节再加密
        service.writeCharacteristic(new byte[]{1, 1}, KEY);
        // The lock's reply to the 2-byte battery frame begins 02 02 01.
        assertEquals("02020157", HexUtils.bytesToHexString(lastAnswer()).substring(0, 8));
    }

    @Test
    public void lockGivesTokenStateAndOpensOnTheRightPassword() {
        LockStandIn lock = connectedLock();
        byte[] t = token();
        // A state query that carries the token must get a reply starting 05 0f 01 01.
        service.writeCharacteristic(new byte[]{5, 14, 1, 1, t[0], t[1], t[2], t[3], 0, 0, 0, 0, 0, 0, 0, 0}, KEY);
        assertEquals("050f0101", HexUtils.bytesToHexString(lastAnswer()).substring(0, 8));

        // With the right password and token the reply starts 05 02 01 00 and the lock reports
        // open.
        service.writeCharacteristic(unlockFrame(PASS, t), KEY);
        assertEquals("05020100", HexUtils.bytesToHexString(lastAnswer()).substring(0, 8));
        assertTrue(lock.isOpen());

        // Closing the lock by hand sends an unrequested 05 08 frame, which arrives once the looper
        // is idled.
        lock.close();
        idle();
        assertEquals("05080100", HexUtils.bytesToHexString(lastAnswer()).substring(0, 8));
    }

    @Test
    public void wrongKeyOrPasswordIsRefused() {
        LockStandIn lock = connectedLock();
        byte[] wrongKey = KEY.clone();
        // With the last key byte changed, the lock sends no reply, so no data broadcast is
        // recorded.
        wrongKey[15]++;
        service.writeCharacteristic(new byte[]{6, 1, 1, 1}, wrongKey);
        idle();
        assertTrue(answers.isEmpty());

        byte[] t = token();
        // The password differs only in its last byte; the reply ends in 01 instead of 00 and the
        // lock stays shut.
        service.writeCharacteristic(unlockFrame(new byte[]{1, 2, 3, 4, 5, 7}, t), KEY);
        assertEquals("05020101", HexUtils.bytesToHexString(lastAnswer()).substring(0, 8));
        assertFalse(lock.isOpen());
    }

    @Test
    public void scanWithoutLockRunsOutOfTime() {
        assertTrue(service.initBluetooth(Build.VERSION.SDK_INT));
        service.setUnlockFailed(recorder());
        service.setmBluetoothDeviceAddress(MAC);
        service.startScan();
        // Eleven seconds with no lock answering leaves only the outOfTime callback, with no find
        // or failure entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("[outOfTime]", scan.toString());
    }

    @Test
    public void advertisementCarriesManufacturerData0102() {
        // Advertising data is a run of length-type-value structures ended by a zero length; the
        // 0xFF structure has length 5, so its value is the four bytes after the type.
        byte[] adv = {2, 1, 6, 3, 3, (byte) 0xE7, (byte) 0xFE, 5, (byte) 0xFF, 1, 2, 9, 9, 0, 0};
        assertArrayEquals(new byte[]{1, 2, 9, 9}, ParseLeAdvData.adv_report_parse((short) 0xFF, adv));
        // A type that is not present gives null.
        assertNull(ParseLeAdvData.adv_report_parse((short) 0x09, adv));
        // 结构长度超出数据：不越界
        assertNull(ParseLeAdvData.adv_report_parse((short) 0xFF, new byte[]{2, 1, 6, 9, (byte) 0xFF, 1, 2}));
    }

    private byte[] lastAnswer() {
        // Idles first so broadcasts posted by the last write are delivered before the newest
        // answer is taken; an empty list throws here.
        idle();
        return answers.get(answers.size() - 1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BluetoothLeService.IUnlockFailed recorder() {
        return new BluetoothLeService.IUnlockFailed() {
            public void unlockFailed(int status, int newState) {
                scan.add("failed " + status);
            }

            public void scannerNull() {
                scan.add("scannerNull");
            }

            public void outOfTime() {
                scan.add("outOfTime");
            }

            public void notDiscoverable() {
                scan.add("notDiscoverable");
            }

            public void findDevice() {
                scan.add("find");
            }
        };
    }
}
