/*
 * Plays a Bluetooth lock under Robolectric: frames the phone writes are AES-decrypted with the
 * lock's key and answered by a small frame protocol, and replies go back encrypted as
 * notifications. Unlike a real radio link, nothing travels over the air. Robolectric shadows carry
 * the connection, the writes and the notifications, and every connection and reply waits for the
 * main looper to run.
 */
package stubs.lock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obroro.zhipin.controller.bluetooth.SampleGattAttributes;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothGattServer;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.robolectric.Shadows.shadowOf;

/**
 * 蓝牙锁替身（测试源，设备替身）：在 Robolectric 下以 BluetoothGattServer 扮演一把锁。
 * 服务与特征值取自 SampleGattAttributes；MAC、6 字节开锁密码、16 字节密钥与后端替身的单车一致（由测试传入）。
 * 手机连接时把服务提供给手机的 BluetoothGatt，手机写入的帧交给服务器的写请求回调，
 * 锁的回复（用密钥加密）经通知特征值发回。锁以服务 UUID 与厂商数据 01 02 广播。
 * 帧：06 01 01 01 取令牌 → 06 02 04 令牌(4)；05 0E 01 01 令牌 查状态 → 05 0F 01 (00 开 / 01 关)；
 * 05 01 06 密码(6) 令牌 开锁 → 05 02 01 (00 成功 / 01 失败)；05 0C 01 01 令牌 复位 → 05 0D 01 00；
 * 01 01 电量 → 02 02 01 电量；关锁（close()）→ 通知 05 08 01 00。令牌不符或解不开的帧不回复。
 */
public class LockStandIn {
    private static final int RSSI = -60;

    private final String mac;
    private final byte[] pass;
    private final byte[] key;
    private final int battery;
    private byte[] token;
    private boolean open;
    private boolean away;

    private final Handler radio = new Handler(Looper.getMainLooper());
    private final BluetoothGattServer server;
    private final BluetoothDevice device;
    private final List<BluetoothGatt> phones = new ArrayList<>();
    private final Set<BluetoothGatt> notifying = new HashSet<>();

    public LockStandIn(Context context, String mac, byte[] pass, byte[] key, int battery) {
        this.mac = mac;
        this.pass = pass.clone();
        this.key = key.clone();
        this.battery = battery;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        server = manager.openGattServer(context, new BluetoothGattServerCallback() {
            @Override
            public void onCharacteristicWriteRequest(BluetoothDevice phone, int requestId, BluetoothGattCharacteristic characteristic,
                                                     boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
                byte[] answer = answer(aes(Cipher.DECRYPT_MODE, value));
                if (answer != null)
                    send(answer);
            }
        });
        server.addService(lockService());
        device = adapter.getRemoteDevice(mac);
        // The interceptor on the shadow device replaces a real connection attempt, so any
        // connectGatt to this MAC runs link() instead.
        shadowOf(device).setGattConnectionInterceptor(this::link);
        // 被 BluetoothLeScanner 扫到（需先打开蓝牙）
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), RSSI, 0));
    }

    public boolean isOpen() {
        return open;
    }

    /** 骑手手动关锁：锁上报"已关" */
    public void close() {
        open = false;
        send(new byte[]{5, 8, 1, 0});
    }

    /** 锁离开手机的信号范围：连着的手机断开，再次广播前连不上 */
    public void goOutOfRange() {
        away = true;
        for (BluetoothGatt gatt : phones)
            if (shadowOf(gatt).isConnected())
                shadowOf(gatt).notifyDisconnection(mac);
    }

    /** 回到范围内，向用 BluetoothAdapter.startLeScan 扫描的回调广播一次 */
    public void advertise() {
        away = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Scan callbacks are called directly with the advertisement bytes, in place of a broadcast
        // a real adapter would receive. The list is copied first, so a callback that stops
        // scanning while it runs does not change the list being walked.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
            callback.onLeScan(device, RSSI, advertisement());
    }

    /** 广播数据：flags；16 位服务 UUID；厂商数据 01 02 + MAC */
    private byte[] advertisement() {
        int uuid16 = (int) (SampleGattAttributes.bltServerUUID.getMostSignificantBits() >>> 32);
        byte[] adv = new byte[]{2, 1, 6, 3, 3, (byte) uuid16, (byte) (uuid16 >> 8), 9, (byte) 0xFF, 1, 2, 0, 0, 0, 0, 0, 0};
        String[] parts = mac.split(":");
        for (int i = 0; i < 6; i++)
            adv[11 + i] = (byte) Integer.parseInt(parts[i], 16);
        return adv;
    }

    private static BluetoothGattService lockService() {
        BluetoothGattService service = new BluetoothGattService(SampleGattAttributes.bltServerUUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(SampleGattAttributes.bltWriteUUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(SampleGattAttributes.bltNotifyUUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        return service;
    }

    /** 手机对本锁 connectGatt：提供服务，转交写入，随后连上 */
    private void link(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt phone = shadowOf(gatt);
        final BluetoothGattCallback app = phone.getGattCallback();
        BluetoothGattService service = lockService();
        phone.addDiscoverableService(service);
        phone.allowCharacteristicNotification(service.getCharacteristic(SampleGattAttributes.bltNotifyUUID));
        phone.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                if (SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())
                        && Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue()))
                    notifying.add(g);
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(g, characteristic, status);
                if (SampleGattAttributes.bltWriteUUID.equals(characteristic.getUuid())) {
                    ShadowBluetoothGattServer lock = shadowOf(server);
                    // The shadow hands the write to the server's callback in place of a radio,
                    // with request id 0 and a copy of the written bytes.
                    lock.notifyOnCharacteristicWriteRequest(device, 0,
                            server.getService(SampleGattAttributes.bltServerUUID).getCharacteristic(SampleGattAttributes.bltWriteUUID),
                            false, false, 0, characteristic.getValue().clone());
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
                app.onCharacteristicChanged(g, characteristic, value);
            }
        });
        phones.add(gatt);
        radio.post(new Runnable() {
            @Override
            public void run() {
                // The connection comes up on a later main-looper turn, and only if the lock is in
                // range and the phone has not closed its GATT. Otherwise the attempt stays pending
                // and no callback is made.
                if (!away && !phone.isClosed()) {
                    phone.notifyConnection(mac);
                    shadowOf(server).notifyConnection(device);
                }
            }
        });
    }

    /** 锁对一帧明文的回复，不回复时为 null */
    private byte[] answer(byte[] f) {
        if (f == null)
            return null;
        if (f[0] == 6 && f[1] == 1 && f[2] == 1 && f[3] == 1) {
            token = new byte[4];
            new SecureRandom().nextBytes(token);
            return new byte[]{6, 2, 4, token[0], token[1], token[2], token[3]};
        }
        if (f[0] == 1 && f[1] == 1)
            return new byte[]{2, 2, 1, (byte) battery};
        if (f[0] != 5)
            return null;
        if (f[1] == 0x0E && f[2] == 1 && f[3] == 1 && tokenAt(f, 4))
            return new byte[]{5, 0x0F, 1, (byte) (open ? 0 : 1)};
        if (f[1] == 0x0C && f[2] == 1 && f[3] == 1 && tokenAt(f, 4))
            return new byte[]{5, 0x0D, 1, 0};
        if (f[1] == 1 && f[2] == 6 && tokenAt(f, 9)) {
            boolean right = Arrays.equals(pass, Arrays.copyOfRange(f, 3, 9));
            if (right)
                open = true;
            return new byte[]{5, 2, 1, (byte) (right ? 0 : 1)};
        }
        return null;
    }

    private boolean tokenAt(byte[] f, int from) {
        return token != null && Arrays.equals(token, Arrays.copyOfRange(f, from, from + 4));
    }

    /** 加密后经通知特征值发给已打开通知且仍连着的手机 */
    private void send(byte[] plain) {
        final byte[] frame = aes(Cipher.ENCRYPT_MODE, Arrays.copyOf(plain, 16));
        radio.post(new Runnable() {
            @Override
            public void run() {
                for (BluetoothGatt gatt : new ArrayList<>(phones)) {
                    ShadowBluetoothGatt phone = shadowOf(gatt);
                    if (phone.isClosed() || !phone.isConnected() || !notifying.contains(gatt))
                        continue;
                    BluetoothGattCharacteristic notify = gatt.getService(SampleGattAttributes.bltServerUUID)
                            .getCharacteristic(SampleGattAttributes.bltNotifyUUID);
                    notify.setValue(frame);
                    // The phone's callback is called directly, not through
                    // BluetoothGattServer.notifyCharacteristicChanged as on a device.
                    phone.getGattCallback().onCharacteristicChanged(gatt, notify, frame.clone());
                }
            }
        });
    }

    private byte[] aes(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
