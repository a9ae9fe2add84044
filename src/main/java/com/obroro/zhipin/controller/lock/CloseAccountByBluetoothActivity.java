/*
 * Ends a Bluetooth ride by locking the bike and then closing the order on the server. onCreate
 * binds BluetoothLeService and registers for its GATT broadcasts, and onResume scans for the lock
 * whose address came in the intent. Once the service reports discovered services, the handler
 * writes a token request, and the decrypted reply stores the token and enables the close button.
 * Pressing the button writes the lock command. A reply starting 050F0101 posts CLOSE_ACCOUNT,
 * which calls finishOrder and clears the ride's cache entries on success. The scan callback,
 * broadcast receiver, handler and UI share token, key, buttonClose and the service reference, so
 * initUI must have set the views before any lock reply is parsed.
 */
package com.obroro.zhipin.controller.lock;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obroro.zhipin.App;
import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseBackActivity;
import com.obroro.zhipin.controller.bluetooth.BluetoothLeService;
import com.obroro.zhipin.controller.bluetooth.ParseLeAdvData;
import com.obroro.zhipin.controller.bluetooth.SampleGattAttributes;
import com.obroro.zhipin.controller.main.CamelBikeFragment;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.HttpUIDelegate;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.model.BleDevice;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.HexUtils;
import com.obroro.zhipin.util.NetUtil;
import com.obroro.zhipin.util.StatusUtil;
import com.obroro.zhipin.util.SystemInfo;
import com.obroro.zhipin.util.WindowInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 结束蓝牙骑行即关锁
 *
 */
@EActivity(R.layout.activity_close_account_by_bluetooth)
public class CloseAccountByBluetoothActivity extends BaseBackActivity implements View.OnClickListener {
    /**
     * Failure dialog shown when the lock answers the close command with anything other than
     * success; onBackPressed hides it before it lets the activity close.
     */
    private LinearLayout dialogLayout = null;
    private TextView tvAmount = null;
    private RelativeLayout relativeDialog = null;
    BluetoothAdapter adapter;
    private String bikeNumber, orderNumber, mac, userId;  // 车牌号码，订单号，蓝牙MAC地址，用户ID
    /**
     * Byte key taken from the intent; it is passed with every characteristic write and is used by
     * parseData to decrypt each reply.
     */
    private byte[] key;
    /**
     * Every device the scan has reported so far. The list is never cleared, so each device's
     * advertisement is judged once per activity instance, and a rejected lock is not tried again
     * by the scan.
     */
    private List<BluetoothDevice> bluetoothDeviceList = new ArrayList<>();
    private BleDevice bleDevice = null;
    /**
     * Taken from App when another screen already holds the service; otherwise it is filled in by
     * onServiceConnected.
     */
    private BluetoothLeService bluetoothService = null;
    private final static int CLOSE_ACCOUNT = 19;
    /**
     * Used only to centre the failure dialog in parseData.
     */
    int screenHeight, screenWidth;      // 屏幕分辨率的高、宽

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Throws when the device has no Bluetooth adapter, and turns the adapter on without asking
        // the user.
        super.onCreate(savedInstanceState);

        StatusUtil.setStatus(this, Color.WHITE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        mACache = ACache.get(getApplicationContext());
        if (adapter == null) {
            throw new RuntimeException("bluetooth is not supported ");
        }
        if (!adapter.isEnabled()) {
            adapter.enable();
        }

        // When App already holds a service, the bind goes through that service object as the
        // Context and the bindService flag stays false, so onDestroy never unbinds it; only the
        // else branch records a bind that onDestroy undoes.
        bluetoothService = App.getInstance().getBluetoothLeService();
        if (bluetoothService != null) {
            bluetoothService.bindService(new Intent(this, BluetoothLeService.class), connection,
                    BIND_AUTO_CREATE);
        } else {
            bindService = bindService(new Intent(this, BluetoothLeService.class), connection,
                    BIND_AUTO_CREATE);
        }
        registerReceiver(broadcastReceiver, SampleGattAttributes.makeGattUpdateIntentFilter());

    }

    @Override
    public void onBackPressed() {
        if (dialogLayout.getVisibility() == View.VISIBLE) {
            dialogLayout.setVisibility(View.GONE);
        } else {
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    protected void back() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @AfterViews
    void initUI() {
        dialogLayout = findViewById(R.id.dialog_close_account_failed);
        tvAmount = findViewById(R.id.tv_close_account_amount);
        findViewById(R.id.tv_known).setOnClickListener(this);
        buttonClose = findViewById(R.id.bt_close_account);
        relativeDialog = findViewById(R.id.relativeLayout_dialog);

        //获取屏幕分辨率信息
        SystemInfo systemInfo = SystemInfo.getInstance(getApplicationContext());
        WindowInfo windowInfo = systemInfo.getWindowInfo();
        screenHeight = windowInfo.getHeight();
        screenWidth = windowInfo.getWidth();

        buttonClose.setOnClickListener(this);
        // Stays disabled until parseData stores a token, so a press cannot reach CHECK_LOCK_STATUS
        // while token is null.
        buttonClose.setEnabled(false);

        Intent intent = getIntent();
        if (intent.hasExtra(CamelBikeFragment.intentOrderNumber)
                && intent.hasExtra(CamelBikeFragment.intentMac)
                && intent.hasExtra(CamelBikeFragment.intentBikeNumber)
                && intent.hasExtra(CamelBikeFragment.intentKey)
                && intent.hasExtra(CamelBikeFragment.intentAmount)
                && intent.hasExtra(CamelBikeFragment.intentUerId)) {
            tvAmount.setText(intent.getStringExtra(CamelBikeFragment.intentAmount));
            orderNumber = intent.getStringExtra(CamelBikeFragment.intentOrderNumber);
            mac = intent.getStringExtra(CamelBikeFragment.intentMac);
            bikeNumber = intent.getStringExtra(CamelBikeFragment.intentBikeNumber);
            key = intent.getByteArrayExtra(CamelBikeFragment.intentKey);
            userId = intent.getStringExtra(CamelBikeFragment.intentUerId);
        } else {
            throw new RuntimeException(logPath + "intent param is null ");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_known: // 关闭对话框
                dialogLayout.setVisibility(View.GONE);
                break;
            case R.id.bt_close_account: // 响应关锁
                handler.sendEmptyMessage(CHECK_LOCK_STATUS);
                // Disabled until the lock's reply or a failed server request enables it again,
                // which blocks repeated presses.
                v.setEnabled(false);
                break;
        }
    }

    /**
     * Reacts to a device only the first time it is seen, and only if its address equals mac. A
     * strong enough advertisement with the expected data leads to a new connection through the
     * service. Otherwise a toast is shown and the activity finishes 3 seconds later.
     */
    BluetoothAdapter.LeScanCallback scanCallBack = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (bluetoothDeviceList.contains(device)) {
                return;
            }
            bluetoothDeviceList.add(device);
            // 过滤出需要的骑行蓝牙
            if (device.getAddress().equals(mac)) {
                bleDevice = new BleDevice(device, scanRecord, rssi);
                if (parseAdvData(bleDevice.getRiss(), bleDevice.getScanBytes())) {
                    if (bluetoothService != null) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            // closeTempt is called before every connect, here and in
                            // onServiceConnected.
                            bluetoothService.closeTempt();
                            bluetoothService.connect(bleDevice.getDevice().getAddress());
                        }
                    }
                } else {
                    toast("蓝牙连接失败，请退出后重试", Toast.LENGTH_LONG);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 3000);
                }
            }
        }
    };

    private Button buttonClose = null;
    private String logPath = "CloseAccountByBluetoothActivity    ";
    /**
     * Acts only when no service reference was available in onCreate. On SDK 21 and up it
     * initialises the service, publishes it to App on success and enables its adapter. If no token
     * has arrived yet, it connects to mac directly without waiting for the scan.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (bluetoothService == null) {
                bluetoothService = ((BluetoothLeService.LocalBinder) service).getService();
                if (Build.VERSION.SDK_INT >= 21) {
                    boolean init = bluetoothService.initBluetooth(Build.VERSION.SDK_INT);
                    if (init) {
                        App.getInstance().setBluetoothLeService(bluetoothService);
                        BluetoothAdapter bluetoothAdapter = bluetoothService.getmBluetoothAdapter();
                        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                            bluetoothAdapter.enable();
                        }
                    }
                }

                if (token == null) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        // 连接蓝牙锁
                        bluetoothService.closeTempt();
                        bluetoothService.connect(mac);
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears only App's shared reference; the local bluetoothService field keeps the old
            // object.
            App.getInstance().setBluetoothLeService(null);
        }
    };
    /**
     * True only when this activity made the bind itself in onCreate, and only then does onDestroy
     * unbind.
     */
    boolean bindService = false;
    private String TAG = "mTag";
    /**
     * Connect and disconnect broadcasts are ignored. Service discovery schedules the token request
     * 500 ms later, and each data broadcast is decrypted with key in parseData.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case ("com.nokelock..ACTION_GATT_CONNECTED"): {
                }
                break;
                case ("com.nokelock..ACTION_GATT_DISCONNECTED"): {
                }
                break;
                case ("com.nokelock..ACTION_GATT_SERVICES_DISCOVERED"): {
                    handler.sendEmptyMessageDelayed(GET_TOKEN, 500);
                }
                break;
                case ("com.nokelock..ACTION_BLE_REAL_DATA"): {
                    if (intent.hasExtra("data")) {
                        String extra = intent.getStringExtra("data");
                        parseData(extra, key);
                    }
                }
                break;
            }
        }
    };

    /**
     * Fixed 16-byte request written when GET_TOKEN fires; it needs no token.
     */
    private byte[] gettoken = new byte[]{(byte) 0x06, (byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00};

    private final static int GET_TOKEN = 12; // 请求token
    private final static int CHECK_LOCK_STATUS = 14; // 查询锁状态

    /**
     * CHECK_LOCK_STATUS throws if no token is stored. GET_TOKEN writes through App's shared
     * service rather than the local field. CLOSE_ACCOUNT runs closeAccount on this handler's
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_LOCK_STATUS:
                    if (token == null) {
                        throw new RuntimeException("token == null cant check lock status ");
                    }
                    // A 16-byte command with the four token bytes at indices 4 to 7 and zeros
                    // after them.
                    byte[] closeByte = new byte[]{(byte) 0x05, (byte) 0x0E, (byte) 0x01,
                            (byte) 0x01, token[0], token[1], token[2], token[3], (byte) 0,
                            (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
                    if (Build.VERSION.SDK_INT >= 21) {
                        if (bluetoothService != null) {
                            bluetoothService.writeCharacteristic(closeByte, key);
                        }
                    }
                    break;
                case GET_TOKEN:
                    if (Build.VERSION.SDK_INT >= 21) {
                        if (App.getInstance().getBluetoothLeService() != null) {
                            App.getInstance().getBluetoothLeService().writeCharacteristic(gettoken, key);
                        }
                    }
                    break;
                case CLOSE_ACCOUNT: // 关锁成功，结束订单
                    closeAccount();
                    break;
            }
        }
    };
    /**
     * Four bytes copied from indices 3 to 6 of a decrypted 0602 reply; null until the first such
     * reply arrives.
     */
    private byte[] token = null;

    /**
     * Rejects weak signals first: an rssi of -80 returns false, while -60 goes on. Then it takes
     * the advertisement field of type 0xFF and accepts it only if it holds at least two bytes and
     * begins 0x01, 0x02.
     */
    private boolean parseAdvData(int mRssi, byte[] mScanRecord) {
        if (mRssi < -75) {
            return false;
        }
        byte[] advData = ParseLeAdvData.adv_report_parse((short) 0xFF, mScanRecord);
        if (advData == null || advData.length < 2) {
            return false;
        }
        byte b1 = (byte) 0x01;
        byte b2 = (byte) 0x02;
        return ((advData[0] == b1) && (advData[1] == b2));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.stopLeScan(scanCallBack);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!CamelBikeFragment.isRiding) {
            finish();
            return;
        }
        if (adapter != null && !adapter.isDiscovering()) {
            adapter.startDiscovery();
            adapter.startLeScan(new UUID[]{SampleGattAttributes.bltServerUUID}, scanCallBack);
        }
    }

    /**
     * Expects a hex string of at least 16 bytes, since arraycopy throws on less. Only the first 16
     * bytes are decrypted, and the result is routed by the prefix of its uppercase hex form.
     */
    private void parseData(String dataBles, byte[] key) {
        byte[] data = HexUtils.hexStringToBytes(dataBles);
        byte[] buffer = new byte[16];
        System.arraycopy(data, 0, buffer, 0, 16);
        byte[] bytes = BluetoothLeService.Decrypt(buffer, key);
        String s = HexUtils.bytesToHexString(bytes);
        if (s == null) {
            return;
        }
        s = s.toUpperCase();
        if (s.startsWith("0602")) {
            if (bytes != null && bytes.length == 16 && bytes[0] == 0x06 && bytes[1] == 0x02) {
                // For example, a decrypted reply of 06 02 00 A1 B2 C3 D4 … gives the token A1 B2
                // C3 D4.
                token = new byte[]{bytes[3], bytes[4], bytes[5], bytes[6]};
                // 拿到token后启用关锁按钮
                if (!buttonClose.isEnabled()) {
                    buttonClose.setEnabled(true);
                }
            }
        } else if (s.startsWith("050F")) {
            if (s.startsWith("050F0101")) {
                handler.sendEmptyMessage(CLOSE_ACCOUNT);
            } else {
                // A failure is acted on only while the button is disabled, that is, while a press
                // is waiting for an answer. A failure reply that comes with the button enabled
                // changes nothing.
                if (!buttonClose.isEnabled()) {
                    buttonClose.setEnabled(true);
                    // 结束骑行失败对话框
                    if (dialogLayout.getVisibility() != View.VISIBLE) {
                        // The layout params are built once and kept in param, so later failures
                        // only show the dialog again.
                        if (param == null) {
                            int dialogHeight = (int) getResources().getDimension(
                                    R.dimen.close_count_failed_dialog_height);
                            int dialogWidth = (int) getResources().getDimension(
                                    R.dimen.close_count_failed_dialog_width);
                            param = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
                            // Centres the dialog: on a 1920×1080 screen with a 600-high, 800-wide
                            // dialog, topMargin = 960 − 300 = 660 and leftMargin = 540 − 400 =
                            // 140.
                            param.topMargin = screenHeight / 2
                                    - dialogHeight / 2;
                            param.leftMargin = screenWidth / 2
                                    - dialogWidth / 2;
                            relativeDialog.setLayoutParams(param);
                        }
                        dialogLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            this.unregisterReceiver(broadcastReceiver);
        }
        if (connection != null) {
            if (bindService) {
                unbindService(connection);
            }
        }
        if (App.getInstance().getBluetoothLeService() != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                App.getInstance().getBluetoothLeService().closeTempt();
            }
        }
        handler.removeCallbacksAndMessages(null);
    }

    ACache mACache = null;
    LinearLayout.LayoutParams param = null;

    /**
     * Runs only after the lock has confirmed the close. With no access_token it opens
     * LockingActivity_ and finishes, and with no ride in progress it just finishes. Otherwise it
     * asks the server to finish the order.
     */
    private void closeAccount() {
        String s = mACache.getAsString("access_token");
        if (s == null) {
            toast(R.string.not_login);
            startActivity(new Intent(this, LockingActivity_.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
            return;
        }
        if (!CamelBikeFragment.isRiding) {
            toast(R.string.not_riding);
            finish();
            return;
        }
        // 请求结束订单
        final HttpUIDelegate delegate = getHttpUIDelegate();
        // Without a delegate no request is sent.
        if (delegate == null) return;
        apiHelper.finishOrder(userId, orderNumber, bikeNumber, delegate, "结束订单中", new ApiCallback<BaseDTOModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                super.onApiCallback(response, data);
                delegate.end(response);
                // An API code other than OK shows the server's message and returns
                // RESULT_CANCELED. A failed HTTP response leaves the activity open so the user can
                // try again.
                if (response.isSuccessful()) {
                    if (data == null) {
                        Log.e(TAG, logPath + "结束订单回调 data=null");
                        return;
                    }
                    if (Config.API_CODE_OK.equals(data.code)) {
                        LockingActivity.closeBluetooth();
                        // The ride's cache entries are cleared once the server has ended the
                        // order.
                        mACache.remove("denumber");
                        mACache.remove(Config.p2_LogId);
                        mACache.remove("KEY");
                        // Written after the ride keys are removed; RESULT_OK then tells the caller
                        // the order is closed.
                        mACache.put("riding_status", "2");
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        toast(data.codeMsg);
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                } else {
                    // Picks the toast by whether the device has a network connection at all.
                    if (!NetUtil.isNetConnected(getApplicationContext())) {
                        toast(R.string.error_not_network);
                    } else {
                        toast(R.string.error_service);
                    }
                    // Re-enabled so a press can resend the close command and retry the request.
                    if (!buttonClose.isEnabled()) {
                        buttonClose.setEnabled(true);
                    }
                }
            }
        });
    }
}
