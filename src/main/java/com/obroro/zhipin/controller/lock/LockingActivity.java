/*
 * Runs the screen that unlocks a scanned lock, first over Bluetooth and, when that fails, through
 * the server. After location permission is granted, it asks the server whether Bluetooth unlock is
 * allowed and for the lock's MAC address, password and key. It then scans and connects through the
 * app-wide BluetoothLeService. GATT broadcasts and decrypted lock replies then move a chain of
 * handler messages forward: token, lock state, Bluetooth order, unlock command, order update,
 * success. Failure steps either show a failure message or fall back to unLocking(url), which asks
 * the server to unlock and polls the lock status; the flags isCreateOrder and iscreateNOrder let
 * at most one of the two order paths start. Results are shown through count(), a short countdown
 * that finishes the activity.
 */
package com.obroro.zhipin.controller.lock;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroro.zhipin.App;
import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseBackActivity;
import com.obroro.zhipin.controller.bluetooth.BluetoothLeService;
import com.obroro.zhipin.controller.bluetooth.SampleGattAttributes;
import com.obroro.zhipin.controller.map.MyCustomDialog;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.BOderModel;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.model.BleDevice;
import com.obroro.zhipin.model.LockModel;
import com.obroro.zhipin.model.LockStatusModel;
import com.obroro.zhipin.model.MacModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.EventUtil;
import com.obroro.zhipin.util.HexUtils;
import com.obroro.zhipin.util.StatusUtil;
import com.obroro.zhipin.util.StringUtils;
import com.obroro.zhipin.view.RingView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_unlocking)
public class LockingActivity extends BaseBackActivity {
    private static final String TAG = "LockingActivity";
    private String logPath = "LockingActivity   ";
    /**
     * Persistent cache shared with other screens; this class writes riding_status, denumber, KEY,
     * MAC and the Bluetooth order id under Config.p2_LogId, and clears some of them in onCreate.
     */
    protected ACache mACache;
    @ViewById(R.id.tv_msg)
    TextView mTvMsg;
    @ViewById(R.id.tv_skip)
    TextView mTvSkip;
    protected String userId;
    /**
     * Counts HTTP failures of the server status check; checkLockStatus retries until it reaches 5
     * and then shows the unsure-result dialog.
     */
    protected int no_response;
    /**
     * Event posted through EventUtil when either the Bluetooth path or the server poll reports the
     * lock open.
     */
    public static final String UNLOCKING_SUCCESS = "unlocking_success";
    protected MyCustomDialog useBluetoothDialog = null;
    /**
     * Set by createOrder when a Bluetooth order request goes out and never cleared; from then on
     * unLocking(url) and unlockFaided() no longer start the network path.
     */
    private boolean isCreateOrder = false;
    /**
     * Set by unLocking(url) and never cleared; from then on connect, RECONECT and createOrder do
     * nothing, and Bluetooth replies no longer cache or update orders.
     */
    protected boolean iscreateNOrder = false;
    /**
     * Set when the lock answers the unlock command with a non-failure reply; afterwards the UNLOCK
     * message no longer writes the unlock command.
     */
    protected boolean isUnlockSucess = false;
    private ImageView ivLeftWheel;
    private ImageView ivRightWheel;
    private RingView ringView;
    /**
     * One-off status check used after an HTTP failure; unlike CHECK_LOCK it doesn't reschedule
     * itself, checkLockStatus does.
     */
    protected static final int CHECK_LOCK_NORESPONSE = 25;
    /**
     * Lets checkLockStatus post its extra CHECK_LOCK only once, when the server first answers that
     * the lock is still closed.
     */
    protected boolean isResponseClosed;
    /**
     * Gap between server status checks; with the 14-check cap in CHECK_LOCK the poll gives up
     * after roughly 14 × 2 s = 28 s.
     */
    protected static final long CHECK_DELAY = 2000;
    protected static final long RECHECK = 3000;
    private int unlockFailedTimes = 0;
    protected boolean isfind = false;
    /**
     * Keeps the unsure-result dialog and the server refusal dialog to a single showing; cleared
     * after the first one.
     */
    protected boolean isShownDialog = true;
    /**
     * Number of trailing characters of the scanned url that form the lock number, read from
     * resources in initUI.
     */
    protected int lock_num_length;
    /**
     * The first RESET writes the reset command; a second RESET drops the cached order id and shows
     * failure.
     */
    protected boolean isReseted = false;
    protected boolean isPaused = false;
    /**
     * Makes the first GET_TOKEN of a connection arm the CHECK_TOKEN watchdog once; the disconnect
     * broadcast clears it.
     */
    protected boolean doGetToken = false;
    private boolean isShownUsed = false;
    MyCustomDialog unlockFieldDialog = null;
    protected String url = null;
    /**
     * Counts CHECK_LOCK polls; polling stops at 14.
     */
    protected int check_times = 0;
    /**
     * Stays null until the server reports the lock open, then true, which makes both pending poll
     * messages return at once.
     */
    protected Boolean isunlock = null;
    /**
     * Reconnect attempts over the whole screen; RECONECT stops at 8.
     */
    protected int connectTimes = 0;
    protected int checkBluetoothNetPermision = 0;
    /**
     * Token retries made by CHECK_TOKEN; after 3 the screen gives up on Bluetooth.
     */
    protected int gettoken_time = 0;
    private boolean isResetSucess = false;
    private static final int BLUETOOTH_UNLOCK = 13;
    protected static final int CHECK_BN_PERMISION = 15;
    public static final int B_LOCK_SUCESS = 23;
    protected static final int UNLOCK_SUCESS = 10;
    protected static final int UNLOCK_FAILED_TRUE = 16;
    protected static final int CREATE_B_ORDER = 18;
    protected static final int UPDATE_B_ORDER = 19;
    /**
     * UNLOCK shares the value 21 with START_TIME, so the START_TIME message that parseData posts
     * on a 0202 reply is handled by the UNLOCK case.
     */
    protected static final int UNLOCK = 21;
    protected static final int RESET = 20;
    public static final int B_LOCK_STATE = 14;
    protected static final int REMOVE_ORDER = 26;
    protected static final int CHECK_TOKEN = 27;
    protected static final int CHECK_ENERGY = 28;
    private MyCustomDialog canceBluetoothDialog = null;

    /**
     * Handler created on the activity's thread, so every retry, timeout and Bluetooth step posted
     * here runs one at a time on the main thread; codes 0 to 3 come from count(), 0 finishing the
     * screen.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String denuber;
            switch (msg.what) {
                case GET_MAC://扫码成功
                    getMac();
                    break;
                // Code 0 is the last step of count() and the button action of
                // showChooseDialog(String); both end the screen here.
                case 0:
                    finish();
                    break;
                case CHECK_LOCK:
                    // Once the server has reported the lock open, polls still queued stop here
                    // without rescheduling.
                    if (isunlock != null) {
                        if (isunlock)
                            return;
                    }
                    // Each poll reposts itself with the same lock number in obj; check_times runs
                    // 0 to 13 over 14 polls, and the next arrival, about 28 s after the first,
                    // shows failure instead.
                    if (check_times < 14) {
                        denuber = (String) msg.obj;
                        checkLockStatus(denuber);
                        Message message = handler.obtainMessage();
                        message.what = CHECK_LOCK;
                        message.obj = msg.obj;
                        check_times++;
                        handler.sendMessageDelayed(message, CHECK_DELAY);
                    } else {
                        mTvMsg.setText(getString(R.string.unlock_failed));
                        // riding_status is blanked because the outcome is unknown; the flag keeps
                        // the dialog to one showing even if checkLockStatus reaches its own limit
                        // too.
                        if (isShownDialog) {
                            showChooseDialog(getString(R.string.unlock_failed_not_sure));
                            mACache.put("riding_status", "");
                            isShownDialog = false;
                        }
                        mTvSkip.setVisibility(View.VISIBLE);
                    }
                    break;
                // Single retry after an HTTP failure; checkLockStatus schedules the next one
                // itself, up to five in all.
                case CHECK_LOCK_NORESPONSE:
                    if (isunlock != null) {
                        if (isunlock)
                            return;
                    }
                    denuber = (String) msg.obj;
                    checkLockStatus(denuber);
                    break;
                case UNLOCK_FAILED_TRUE:
                    unlockFaided(true);
                    break;
                case CHECK_BN_PERMISION:
                    // The server permission check runs only while it hasn't succeeded;
                    // getMacPermission also guards itself to a single request.
                    if (!canBluetoothUnlock) {
                        getMacPermission(url);
                    }
                    break;
                case CHECK_SERVICE:
                    // Reconnects every 2 s until the GATT services-discovered broadcast sets
                    // isfind. A link up without services is dropped by checkService, and the
                    // disconnect broadcast then reconnects.
                    if (!isfind) {
                        if (isBConnected)
                            checkService();
                        else
                            sendEmptyMessage(RECONECT);
                        sendEmptyMessageDelayed(CHECK_SERVICE, 2000);
                    }
                    break;
                case GET_TOKEN:
                    // Writes the token request only while no token is held; the first write of a
                    // connection also arms CHECK_TOKEN 3 s later as a watchdog.
                    if (token == null) {
                        getToken(key);
                        if (!doGetToken) {
                            handler.sendEmptyMessageDelayed(CHECK_TOKEN, 3000);
                            doGetToken = true;
                        }
                    }
                    break;
                // Posted by parseData when the lock already reports open in the combined path
                // after an order was created.
                case CHECK_ENERGY:
                    getBattery(key);
                    break;
                case B_LOCK_STATE:
                    getLockState(key);
                    break;
                case UNLOCK:
                    if (!isUnlockSucess)
                        unlock(paswd, key);
                    break;
                case CREATE_B_ORDER:
                    createOrder();
                    break;
                case UPDATE_B_ORDER:
                    updateOrder();
                    break;
                case UNLOCK_SUCESS:
                    unlockSucess();
                    break;
                case B_LOCK_SUCESS:
                    lockSucess();
                    break;
                case INTERNET_UNLOCK:
                    unlockFaided();
                    break;
                case RESET:
                    // The reset is attempted only once per screen; a repeat means the lock didn't
                    // recover, so the cached order is dropped.
                    if (!isReseted) {
                        isReseted = true;
                        reset(key);
                    } else {
                        sendEmptyMessage(REMOVE_ORDER);
                        unlockFaided(true);
                    }
                    break;
                case RECONECT:
                    // While the network path runs, the Bluetooth link is left alone and the loop
                    // stops.
                    if (iscreateNOrder)
                        return;

                    // connectTimes is never reset, so at most 8 attempts, 3 s apart (about 24 s),
                    // are made across the whole screen, disconnects included. After that the code
                    // falls back to network unlock, or shows failure when the combined path is
                    // already running. A reconnect posted while connected does nothing.
                    if (!isBConnected && connectTimes < 8) {
                        connectTimes++;
                        connect(mac);
                        handler.sendEmptyMessageDelayed(RECONECT, 3000);
                    } else if (!isBConnected) {
                        if (isDelingUnlocking) {
                            unlockFaided(true);
                        } else {
                            unlockFaided();
                        }
                    }
                    break;
                case REMOVE_ORDER:
                    // With the order id gone, onDestroy closes the Bluetooth link instead of
                    // keeping it open.
                    if (mACache.getAsString(Config.p2_LogId) != null) {
                        Log.d("mTag", logPath + "移除蓝牙订单号");
                        mACache.remove(Config.p2_LogId);
                    }
                    break;
                case CHECK_TOKEN:
                    // Example: CHECK_TOKEN first fires 3 s after the first token request, then
                    // every 2 s; gettoken_time goes 1, 2, 3 with a new request each time, and if
                    // no token has arrived at the fourth check, about 9 s in, the screen falls
                    // back or fails.
                    if (token == null && gettoken_time < 3) {
                        gettoken_time++;
                        sendEmptyMessage(GET_TOKEN);
                        sendEmptyMessageDelayed(CHECK_TOKEN, 2000);
                    } else if (token == null && gettoken_time >= 3) {
                        if (isDelingUnlocking) {
                            unlockFaided(true);

                        } else {
                            unLocking(url);
                        }
                    }
                    break;
                default:
                    // Codes 1 to 3 from count() land here and show the seconds left before the
                    // screen closes.
                    mTvSkip.setText(msg.what + "秒后自动跳转");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mACache = ACache.get(this);
        // riding_status starts at 0 for this attempt; later steps set 1 on server-reported
        // success, 2 when permissions are cancelled, or empty when the result is unsure. Order id
        // and key from an earlier attempt are removed, so createOrder and onDestroy see no old
        // order.
        mACache.put("riding_status", "0");
        mACache.remove(Config.p2_LogId);
        mACache.remove("KEY");
        backVisible = false;
        mACache.remove("book_flag");
    }

    @AfterViews
    void initUI() {
        ivLeftWheel = findViewById(R.id.iv_left_wheel);
        ivRightWheel = findViewById(R.id.iv_right_wheel);
        ringView = findViewById(R.id.ringview);
        mACache = ACache.get(this);
        userId = mACache.getAsString("user_id");
        StatusUtil.setStatus(this, "#FFFFFF", true);
        // The "url" extra must be present, since its length is read right below.
        url = getIntent().getStringExtra("url");
        lock_num_length = getResources().getInteger(R.integer.lock_num_length);
        // Example: with lock_num_length 8, a url shorter than 8 characters fails at once;
        // otherwise its last 8 characters become bluetoothLockNumber, which getMac, createOrder
        // and the order updates send to the server.
        if (url.length() < lock_num_length) {
            unlockFaided(true, getString(R.string.incorect_scan));
            return;
        }
        bluetoothLockNumber = url.substring(url.length() - lock_num_length, url.length());
        //是否打开蓝牙
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter or Bluetooth off, the user chooses in a dialog between network unlock
        // and starting the Bluetooth setup.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            showChooseDialog();
        } else {
            intiBlueTooth();
        }
    }

    /**
     * 服务器开锁
     *
     * @param url
     */
    protected void unLocking(final String url) {
        // Returns when either order path is already claimed, so at most one network unlock request
        // is sent per screen.
        if (isCreateOrder || iscreateNOrder)
            return;

        // Claiming the network path here also makes connect, RECONECT and createOrder do nothing
        // from now on.
        iscreateNOrder = true;
        if (userId == null)
            userId = mACache.getAsString("user_id");
        if (url.length() < lock_num_length) {
            unlockFaided(true, getResources().getString(R.string.incorect_scan));
        }
        final String lockNum = url.substring(url.length() - lock_num_length, url.length());
        apiHelper.unlocking(userId, url, getUnlockHttpDelegate(handler, lockNum), "网络开锁中", new ApiCallback<LockModel>() {

            @Override
            protected void onApiCallback(HttpResponse response, LockModel lockModel) {
                // An OK code, an empty body and an HTTP failure all start the CHECK_LOCK poll, so
                // the lock status reported by the server, not this reply, decides the outcome.
                if (response.isSuccessful()) {
                    if (lockModel == null) {
                        handler.obtainMessage(CHECK_LOCK, lockNum).sendToTarget();
                        return;
                    }
                    if (lockModel.code.equals(Config.API_CODE_OK)) {
                        handler.obtainMessage(CHECK_LOCK, lockNum).sendToTarget();
                    } else if (lockModel.code.equals(Config.API_CODE_LACK_MONEY)) {
                        toast(lockModel.codeMsg);
                        finish();
                    } else if (Config.API_CODE_ORDERED.equals(lockModel.code)) {
                        toast(lockModel.codeMsg);
                        finish();
                    } else {
                        mTvMsg.setText(lockModel.codeMsg);
                        count();
                        mTvSkip.setVisibility(View.VISIBLE);
                    }
                } else {
                    handler.obtainMessage(CHECK_LOCK, lockNum).sendToTarget();
                }
            }
        });
    }

    protected void unlockFaided(boolean show) {
        unlockFaided(show, getString(R.string.unlock_failed));
    }

    /**
     * With show false nothing changes on screen; otherwise the message is shown and count() closes
     * the screen about 3 s later.
     */
    protected void unlockFaided(boolean show, String message) {
        if (!show)
            return;
        mTvMsg.setText(message);
        count();
        mTvSkip.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and onBackPressed is empty, so the screen only closes
        // through count(), a dialog button or the finish calls in the server replies.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean checkBlueToothPermission() {

        PackageManager pk = this.getPackageManager();
        // Below API 23 the install-time Bluetooth permissions are checked; from API 23 on only
        // coarse location, which BLE scanning needs at runtime.
        if (Build.VERSION.SDK_INT < 23) {
            boolean permission = (PackageManager.PERMISSION_GRANTED == pk.checkPermission(Manifest.permission.BLUETOOTH, this.getPackageName()))
                    && (PackageManager.PERMISSION_GRANTED == pk.checkPermission(Manifest.permission.BLUETOOTH_ADMIN, this.getPackageName()));
            return permission;
        } else {
            boolean permission = (PackageManager.PERMISSION_GRANTED == pk.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, this.getPackageName()));
            return permission;

        }
    }

    /**
     * Binds BluetoothLeService, listens for its GATT broadcasts, then requests location
     * permission, whose grant leads to the server checks and the MAC lookup; when unlockstate is
     * true the permission step is skipped.
     */
    protected void intiBlueTooth() {
        initBLE();
        registerReceiver(broadcastReceiver, SampleGattAttributes.makeGattUpdateIntentFilter());
        if (unlockstate == null) {
            refreshDevice();
        } else {
            if (!unlockstate)
                refreshDevice();//如果状态成功不用初始化蓝牙了
        }
    }

    /**
     * 当前是否在执行网络+蓝牙开锁
     */
    protected boolean isDelingUnlocking = false;

    protected void unLocking(String mac, boolean isUseBlueTooth) {
        // The combined path: isDelingUnlocking makes later failures show an error instead of
        // falling back to network unlock, and RECONECT starts connecting to the stored mac.
        isDelingUnlocking = true;
        isSucess = false;
        handler.sendEmptyMessage(RECONECT);
    }

    protected void connect(String mac) {
        // Does nothing while the network path runs or a link is already up, so repeated RECONECT
        // messages can't open a second connection.
        if (iscreateNOrder)
            return;
        if (isBConnected)
            return;
        BluetoothLeService bluetoothLeService = App.getInstance().getBluetoothLeService();
        // StringUtils.checkMac decides whether mac is usable; closeTempt runs on the service
        // before each connect attempt.
        if (bluetoothLeService != null && StringUtils.checkMac(mac)) {
            bluetoothLeService.closeTempt();
            bluetoothLeService.connect(mac);
        } else {
            if (isDelingUnlocking) {
                // In the combined path a null mac returns without a message, leaving RECONECT to
                // keep retrying until its limit.
                if (mac == null)
                    return;
                unlockFaided(true);
            } else {
                unlockFaided();
            }
        }
    }

    /**
     * 初始化蓝牙
     */

    private void initBLE() {
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives in
        // connection.onServiceConnected.
        this.bindService(gattServiceIntent, connection, BIND_AUTO_CREATE);
    }

    private void refreshDevice() {
        // Request code 101 is the one for which permissionSuccess sets hasPermission.
        String[] permissions = {android.Manifest.permission.ACCESS_COARSE_LOCATION};
        requestPermission(permissions, 101);
    }

    public void requestPermission(String[] permissions, int requestCode) {
        // The code is stored so onRequestPermissionsResult can match the answer to this request.
        REQUEST_CODE_PERMISSION = requestCode;
        if (checkPermissions(permissions)) {
            permissionSuccess(REQUEST_CODE_PERMISSION);
        } else {
            List<String> needPermissions = getDeniedPermissions(permissions);
            // Only missing permissions are requested; the answer arrives in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, needPermissions.toArray(new String[needPermissions.size()]), REQUEST_CODE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to other request codes are ignored. An empty grantResults passes
        // verifyPermissions, because its loop finds no denial.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (verifyPermissions(grantResults)) {
                permissionSuccess(REQUEST_CODE_PERMISSION);
            } else {
                permissionFail(REQUEST_CODE_PERMISSION);
                showTipsDialog();
            }
        }
    }

    /**
     * 检测权限
     *
     * @param permissions
     * @return
     */
    private boolean checkPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private List<String> getDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList();
        for (String permission : permissions) {
            // A permission is requested again when denied or when the system says a rationale
            // should be shown.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                needRequestPermissionList.add(permission);
            }
        }
        return needRequestPermissionList;
    }

    private boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Posts both server steps: CHECK_BN_PERMISION asks whether Bluetooth unlock is allowed and
     * GET_MAC fetches address, password and key. Either can lead to a connect, since
     * getMacPermission connects when mac is already known and the scan started by getMac reaches
     * connect through findDevice and RECONECT.
     */
    public void permissionSuccess(int requestCode) {
        if (requestCode == 101) {
            hasPermission = true;
        }
        handler.sendEmptyMessage(CHECK_BN_PERMISION);
        handler.sendEmptyMessage(GET_MAC);
    }

    /**
     * Default request code, replaced by requestPermission before each request.
     */
    protected int REQUEST_CODE_PERMISSION = 0X99;

    public void permissionFail(int requestCode) {
    }

    private void showTipsDialog() {
        // Cancel stores riding_status 2 and ends the screen; confirm opens this app's settings
        // page and leaves the dialog showing.
        canceBluetoothDialog = new MyCustomDialog(this, new String[]{"取消", "确定"}, "提示信息",
                "当前应用缺少必要权限，该功能暂时无法使用。如若需要，请单击【确定】按钮前往设置中心进行权限授权。",
                new MyCustomDialog.OnCustomDialogListener() {
                    @Override
                    public void back(View v) {
                        switch (v.getId()) {
                            case R.id.btn_canceld:
                                mACache.put("riding_status", "2");
                                if (canceBluetoothDialog != null) {
                                    canceBluetoothDialog.dismiss();
                                    canceBluetoothDialog = null;
                                }
                                finish();
                                break;
                            case R.id.btn_confirmd:
                                startAppSettings();
                                break;
                            default:
                                break;
                        }
                    }
                });
        canceBluetoothDialog.show();
    }

    protected void showChooseDialog() {
        //需要蓝牙弹出窗口
        useBluetoothDialog = new MyCustomDialog(this, new String[]{getString(R.string.not_use), "确定"},
                getString(R.string.open_bluetooth), getString(R.string.bluetooth_require), new MyCustomDialog.OnCustomDialogListener() {
            @Override
            public void back(View v) {
                switch (v.getId()) {
                    case R.id.btn_canceld:
                        unLocking(getIntent().getStringExtra("url"));
                        break;
                    case R.id.btn_confirmd: {
                        intiBlueTooth();
                    }
                    break;
                    default:
                        break;
                }
                useBluetoothDialog.dismiss();
            }
        });
        useBluetoothDialog.show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI makes the settings screen open on this app's details.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the enable-Bluetooth request sent from onServiceConnected.
        if (requestCode == 1) {
            switch (resultCode) {
                case RESULT_OK:
                    // Bluetooth is on now. Binding again runs onServiceConnected, which installs the
                    // failure callbacks, and refreshDevice looks the lock up again to scan for it.
                    unbindService(connection);
                    initBLE();
                    refreshDevice();
                    break;
                case RESULT_CANCELED:
                    // Declining to turn Bluetooth on shows the tips dialog, whose cancel ends the
                    // screen.
                    showTipsDialog();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPaused) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Stops the wheel animations started by wheelRotation on success.
     */
    public void clearAnimation() {
        ivLeftWheel.clearAnimation();
        ivRightWheel.clearAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending retry, poll and countdown step so none runs against the destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        try {
            // The receiver is registered only in intiBlueTooth, so after a network-only choice
            // unregisterReceiver throws IllegalArgumentException, which is caught; unbindService
            // below is handled the same way.
            if (broadcastReceiver != null && !broadcastReceiver.getDebugUnregister()) {
                unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }
        } catch (IllegalArgumentException e) {
        }
        clearAnimation();
        try {
            if (connection != null)
                unbindService(connection);
        } catch (IllegalArgumentException e) {
        }
        // A cached order id means a Bluetooth order is still open, and the shared link stays up;
        // without one it is closed.
        if (mACache.getAsString(Config.p2_LogId) == null) {
            closeBluetooth();
        }
        if (canceBluetoothDialog != null) {
            canceBluetoothDialog.dismiss();
        }
        if (useBluetoothDialog != null) {
            useBluetoothDialog.dismiss();
        }
    }

    public static void closeBluetooth() {
        // Works on the app-wide service stored in App; does nothing when no service is set.
        BluetoothLeService bluetoothLeService = App.getInstance().getBluetoothLeService();
        if (bluetoothLeService != null)
            bluetoothLeService.close();
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            BluetoothLeService inBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // initBluetooth receives the SDK level; when it returns false the service is not
            // stored in App and no callbacks are installed.
            if (inBluetoothLeService.initBluetooth(android.os.Build.VERSION.SDK_INT)) {
                App.getInstance().setBluetoothLeService(inBluetoothLeService);
                BluetoothAdapter mBluetoothAdapter = inBluetoothLeService.getmBluetoothAdapter();
                // If Bluetooth is off, the result comes back in onActivityResult with request code
                // 1, which binds again to install the failure callbacks.
                if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    LockingActivity.this.startActivityForResult(enableBtIntent, 1);
                } else {

                    // Connection failure, missing scanner and scan timeout fall back to network
                    // unlock, or show failure in the combined path; notDiscoverable and findDevice
                    // both post RECONECT once a mac is known.
                    inBluetoothLeService.setUnlockFailed(new BluetoothLeService.IUnlockFailed() {
                        @Override
                        public void unlockFailed(final int status, final int newState) {
                            toast("蓝牙连接失败 status :" + status + " new State : " + newState + " 网络开锁");
                            if (isDelingUnlocking) {
                                unlockFaided(true);
                            } else {
                                unLocking(url);
                            }
                        }

                        @Override
                        public void scannerNull() {
                            toast("扫描失败 scanner null,网络开锁");
                            if (isDelingUnlocking) {
                                unlockFaided(true);
                            } else {
                                unLocking(url);
                            }
                        }

                        @Override
                        public void outOfTime() {
                            toast("扫描超时，网络开锁");
                            if (isDelingUnlocking) {
                                unlockFaided(true);
                            } else {
                                unLocking(url);
                            }
                        }

                        @Override
                        public void notDiscoverable() {
                            Log.w("mTag", "蓝牙设备不可见");
                            if (mac == null)
                                return;
                            handler.obtainMessage(RECONECT, mac).sendToTarget();
                        }

                        @Override
                        public void findDevice() {
                            if (mac == null)
                                return;
                            handler.obtainMessage(RECONECT, mac).sendToTarget();
                        }
                    });
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Clearing the stored service makes connect, getToken and the other writers take their
            // no-service branches.
            App.getInstance().setBluetoothLeService(null);
        }
    };


    /**
     * Set only when the location permission request with code 101 succeeds.
     */
    boolean hasPermission = false;


    /**
     * 网络请求蓝牙锁的mac地址
     */
    protected void getMac() {
        // Both values come from the cache and initUI; a missing one throws instead of sending the
        // request.
        if (userId == null || bluetoothLockNumber == null)
            throw new NullPointerException("null pointer when get mac");
        apiHelper.getMac(userId, bluetoothLockNumber, getHttpUIDelegate(), "", new ApiCallback<MacModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, MacModel macModel) {
                super.onApiCallback(response, macModel);
                if (response.isSuccessful()) {
                    // An empty body returns with no fallback, leaving the scan unstarted.
                    if (macModel == null)
                        return;
                    if (Config.API_CODE_OK.equals(macModel.code)) {
                        // 获取到蓝牙设备的mac地址
                        mac = macModel.getData().getMacaddress();
                        paswd = macModel.getData().getPass();
                        key = macModel.getData().getKey();
                        // The address is given to the service before its scan starts; the scan's
                        // callbacks (findDevice, notDiscoverable, outOfTime, scannerNull) decide
                        // the next step.
                        if (App.getInstance().getBluetoothLeService() != null) {
                            App.getInstance().getBluetoothLeService().setmBluetoothDeviceAddress(mac);
                            App.getInstance().getBluetoothLeService().startScan();
                        }
                    } else {
                        // A refusal or an HTTP failure falls back to network unlock through
                        // unlockFaided().
                        unlockFaided();
                    }
                } else {
                    unlockFaided();
                }
            }
        });
    }

    /**
     * Set and cleared only by the connect and disconnect broadcasts.
     */
    protected boolean isBConnected = false;
    protected static final int START_TIME = 21;
    public static final int GET_TOKEN = 12;
    public static final int CHECK_SERVICE = 11;
    public static final int CHECK_LOCK = 127;
    /**
     * Lock number cut from the end of the scanned url in initUI; sent to every server call of the
     * Bluetooth path.
     */
    protected String bluetoothLockNumber = null;
    protected int get_mac_times = 0; //当前获取 蓝牙地址和密码次数
    public static final int GET_MAC = 17;
    /**
     * Password from getMac; unlock and the CB0503 reply read its first six bytes.
     */
    protected byte[] paswd = null;
    /**
     * Key from getMac; passed with each characteristic write and to Decrypt for every reply.
     */
    protected byte[] key = null;
    private boolean isScanning = false;
    /**
     * Null until unlockSucess sets it true; intiBlueTooth then skips the permission and lookup
     * steps.
     */
    protected Boolean unlockstate = null;

    /**
     * Turns BluetoothLeService broadcasts into handler steps: connect arms the service check,
     * discovery asks for a token, and incoming data goes to parseData.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case "com.nokelock..ACTION_GATT_CONNECTED"://蓝牙连接成功
                    // While the network path runs, its pending server polls must stay, so the
                    // queue is cleared only otherwise; clearing also stops the RECONECT loop and
                    // any old CHECK_TOKEN.
                    if (!iscreateNOrder) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    // Service discovery gets 3 s before CHECK_SERVICE checks isfind.
                    handler.sendEmptyMessageDelayed(CHECK_SERVICE, 3000);
                    isBConnected = true;
                    isSucess = true;
                    isfind = false;
                    // Each new connection needs a new token, so the old one is discarded.
                    token = null;
                    break;
                case "com.nokelock..ACTION_GATT_DISCONNECTED"://蓝牙断开连接
                    isBConnected = false;
                    isfind = false;
                    doGetToken = false;
                    token = null;
                    if (!isBConnected) {
                        handler.sendEmptyMessage(RECONECT);
                    }
                    break;
                case "com.nokelock..ACTION_GATT_SERVICES_DISCOVERED"://蓝牙搜索服务成功
                    isfind = true;
                    // The token request waits 500 ms after discovery and is skipped when a token
                    // is already held.
                    if (token == null)
                        handler.sendEmptyMessageDelayed(GET_TOKEN, 500);
                    break;
                case "com.nokelock..ACTION_BLE_REAL_DATA"://收到数据
                    if (intent.hasExtra("data")) {
                        parseData(intent.getStringExtra("data"), key);
                    }
                    break;
            }
        }
    };
    protected String mac = null;
    /**
     * Request written by getToken to obtain a token; the reply is handled by the 0602 branch of
     * parseData.
     */
    protected byte[] gettoken = new byte[]{6, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Last command built by unlock, getLockState or reset before it is written.
     */
    protected byte[] sendDataBytes = null;
    /**
     * Four bytes taken from the token reply; null until then and reset on every connect and
     * disconnect. unlock, getLockState, reset and the CB0503 reply read all four, so they need it
     * set.
     */
    protected byte[] token = null;
    public static final int RECONECT = 22;
    protected static final int INTERNET_UNLOCK = 24;
    private boolean isSucess = false;

    protected void lockSucess() {
        // Reports the finished Bluetooth order to the server with orderNumber and the lock number;
        // the reply changes nothing on this screen.
        apiHelper.finishOrder(userId, orderNumber, bluetoothLockNumber, getHttpUIDelegate(), "", new ApiCallback<BaseDTOModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, BaseDTOModel baseDTOModel) {
                super.onApiCallback(response, baseDTOModel);
                if (response.isSuccessful()) {
                    if (Config.API_CODE_OK.equals(baseDTOModel.code)) {
                    }
                }
            }
        });
    }

    /**
     * Reached through UNLOCK_SUCESS after updateOrder succeeds; unlockstate true makes a later
     * intiBlueTooth skip the permission step.
     */
    protected void unlockSucess() {
        mTvMsg.setText("开锁成功");
        unlockstate = true;
        mACache.put("denumber", bluetoothLockNumber);
        EventUtil.post(UNLOCKING_SUCCESS);
        count();
        mTvSkip.setVisibility(View.VISIBLE);
        ringView.setVisibility(View.GONE);
        wheelRotation();
    }

    protected void unlockFaided() {
        // Network fallback: pending messages are cleared first, stopping Bluetooth retries and
        // watchdogs, then unLocking(url) starts unless an order path is already claimed, in which
        // case nothing more happens.
        handler.removeCallbacksAndMessages(null);
        if (isCreateOrder || iscreateNOrder)
            return;
        unLocking(url);
    }

    private void wheelRotation() {
        if (ivRightWheel == null || ivRightWheel == null)
            return;
        ivLeftWheel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.progressbar_rotate));
        ivRightWheel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.progressbar_rotate));
    }


    public void getToken(final byte key[]) {
        // Without a service or key the token can't be requested, so the screen fails in the
        // combined path or falls back to the network.
        BluetoothLeService bluetoothLeService = App.getInstance().getBluetoothLeService();
        if (bluetoothLeService != null && key != null) {
            bluetoothLeService.writeCharacteristic(gettoken, key);
        } else {
            if (isDelingUnlocking)
                unlockFaided(true);
            else
                unlockFaided();
        }
    }

    protected void checkService() {
        // A link that is up without discovered services is dropped; connect(mac) returns at once
        // while isBConnected is still true.
        if (!isfind) {
            App.getInstance().getBluetoothLeService().disconnect();
            connect(mac);
        }
    }

    /**
     * Decrypts one lock reply with key and dispatches on its leading hex: token, unlock answer,
     * lock state, reset answer, lock-closed report, and the CB0503 request that is answered with
     * the unlock packet.
     */
    private void parseData(String data, byte[] key) {
        // 解析收到的数据
        byte[] tempBt = HexUtils.hexStringToBytes(data);
        byte[] byteRecive = new byte[16];
        // The decoded reply must hold at least 16 bytes, or arraycopy throws; only the first 16
        // are decrypted.
        System.arraycopy(tempBt, 0, byteRecive, 0, 16);

        byte dataAfterDecry[] = BluetoothLeService.Decrypt(byteRecive, key);
        String deStr = HexUtils.bytesToHexString(dataAfterDecry).toUpperCase();

        if (deStr.startsWith("0602")) {//获取TOKEN返回
            if (dataAfterDecry != null && dataAfterDecry.length == 16) {
                if (token == null)
                    token = new byte[4];
                if (dataAfterDecry[0] == 0x06 && dataAfterDecry[1] == 0x02) {
                    // Bytes 3 to 6 of the decrypted reply become the token; the next step queries
                    // the lock state with it.
                    token[0] = dataAfterDecry[3];
                    token[1] = dataAfterDecry[4];
                    token[2] = dataAfterDecry[5];
                    token[3] = dataAfterDecry[6];
                    handler.sendEmptyMessage(B_LOCK_STATE);//收到TOKEN后查询锁状态
                }
            }
        } else if (deStr.startsWith("0202")) {
            if (!deStr.startsWith("020201ff")) {
                String result = deStr.substring(6, 8);
            }
            // START_TIME has the same value as UNLOCK, so this posts the unlock command unless the
            // lock already confirmed an unlock.
            handler.sendEmptyMessage(START_TIME);
        } else if (deStr.startsWith("0502")) {//开锁
            if (deStr.startsWith("05020101")) {
                handler.sendEmptyMessage(RESET);//重置
            } else {
                // Unless the network path runs, order id, lock number, key and mac are cached,
                // which keeps onDestroy from closing the link, and UPDATE_B_ORDER reports the
                // order, leading to UNLOCK_SUCESS.
                isUnlockSucess = true;
                if (!iscreateNOrder) {
                    mACache.put(Config.p2_LogId, orderNumber);
                    mACache.put("denumber", bluetoothLockNumber);
                    mACache.put("KEY", key);
                    mACache.put("MAC", mac);
                    handler.sendEmptyMessage(UPDATE_B_ORDER);//上传蓝牙订单
                }
            }
        } else if (deStr.startsWith("050F")) {  //查询锁状态
            if (deStr.startsWith("050F0101")) {//开锁状态
                // Three cases by path: combined path with an order already created sends the
                // battery query; no order yet creates one, and createOrder then sends unlock; a
                // running network path is only logged.
                if (isCreateOrder && !iscreateNOrder && isDelingUnlocking) {
                    handler.sendEmptyMessage(CHECK_ENERGY);
                } else if (!isCreateOrder && !iscreateNOrder) {
                    handler.sendEmptyMessage(CREATE_B_ORDER);
                    handler.hasMessages(CREATE_B_ORDER);//生成蓝牙订单号
                } else if (iscreateNOrder) {
                    Log.d("mtag", logPath + "检测到网络开锁暂未成功");
                }
            } else {//重置
                // Any other state triggers a reset unless the network path runs.
                if (!iscreateNOrder)
                    handler.sendEmptyMessage(RESET);
            }
        } else if (deStr.startsWith("050D")) { //重置返回
            // 050D0101 drops the cached order; any other reset reply marks the reset done and
            // calls unlockFaided(), which does nothing once an order path is claimed.
            if (deStr.startsWith("050D0101")) {  //删除蓝牙订单
                handler.sendEmptyMessage(REMOVE_ORDER);
            } else {
                isResetSucess = true;
                unlockFaided();
            }
        } else if (deStr.startsWith("0508")) {
            // A 0508 reply other than 05080101 reports the order finished through lockSucess.
            if (!deStr.startsWith("05080101"))
                handler.sendEmptyMessage(B_LOCK_SUCESS);
        } else if (deStr.startsWith("0505")) {
            if (deStr.startsWith("05050101")) {
            }
        } else if (deStr.startsWith("CB0503")) {
            if (App.getInstance().getBluetoothLeService() != null) {
                // The answer has unlock's layout: three lead bytes, password bytes 0 to 5, token
                // bytes 0 to 3, three zero bytes, 16 in all; paswd and token must both be set.
                byte sendData[] = new byte[]{05, 04, 06, paswd[0], paswd[1], paswd[2],
                        paswd[3], paswd[4], paswd[5], token[0], token[1], token[2], token[3], (byte) 0, (byte) 0, (byte) 0};
                App.getInstance().getBluetoothLeService().writeCharacteristic(sendData, key);
            }
        }
    }


    protected void unlock(byte[] pass, byte[] key) {
        // Without a password or key the command isn't sent and no failure is shown; token must
        // already be set.
        if (pass == null || key == null) {
            return;
        }
        BluetoothLeService bluetoothLeService = App.getInstance().getBluetoothLeService();
        if (bluetoothLeService != null) {
            // 16 bytes: three lead bytes, password bytes 0 to 5 at positions 3 to 8, token at 9 to
            // 12, three zero bytes.
            sendDataBytes = new byte[]{05, 01, 06, pass[0], pass[1], pass[2],
                    pass[3], pass[4], pass[5], token[0], token[1], token[2], token[3], (byte) 0, (byte) 0, (byte) 0};
            bluetoothLeService.writeCharacteristic(sendDataBytes, key);
        } else {
            // Without a service this only shows failure, even outside the combined path.
            unlockFaided(true);
        }
    }

    protected void getLockState(byte[] key) {
        // Without a key the state can't be queried: failure in the combined path, network fallback
        // otherwise.
        if (key == null) {
            if (isDelingUnlocking)
                unlockFaided(true);
            else
                unlockFaided();
            return;
        }

        BluetoothLeService bluetoothLeService = App.getInstance().getBluetoothLeService();
        if (bluetoothLeService != null) {
            // Token sits at positions 4 to 7; the reply comes back as 050F in parseData.
            sendDataBytes = new byte[]{05, 14, 01, 01, token[0], token[1], token[2], token[3], (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                    (byte) 0, (byte) 0, (byte) 0, (byte) 0};
            bluetoothLeService.writeCharacteristic(sendDataBytes, key);
        } else {
            if (isDelingUnlocking)
                unlockFaided(true);
            else
                unlockFaided();
        }
    }

    private void getWordState(byte key[]) {
    }

    /**
     * 获取电量
     *
     * @param key
     */
    public void getBattery(final byte key[]) {
        // Needs a bound service; reached only through CHECK_ENERGY.
        App.getInstance().getBluetoothLeService().writeCharacteristic(new byte[]{01, 01}, key);
    }

    /**
     * 重置
     *
     * @param key
     */
    protected void reset(final byte key[]) {
        // A null key returns silently; the reply is handled by the 050D branch of parseData.
        if (key == null)
            return;
        // Same layout as the state query, token at positions 4 to 7, with a different second byte.
        sendDataBytes = new byte[]{05, 12, 01, 01, token[0], token[1], token[2], token[3], (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, (byte) 0, (byte) 0};
        if (App.getInstance().getBluetoothLeService() != null)
            App.getInstance().getBluetoothLeService().writeCharacteristic(sendDataBytes, key);
    }


    /**
     * 网络请求
     *
     * @param denumber
     */
    protected void checkLockStatus(final String denumber) {
        // Server-side status check for the network path, called by CHECK_LOCK and
        // CHECK_LOCK_NORESPONSE with the lock number.
        apiHelper.checkLock(userId, denumber, getHttpUIDelegate(), "", new ApiCallback<LockStatusModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, LockStatusModel model) {
                super.onApiCallback(response, model);
                if (response.isSuccessful()) {
                    if (model == null) {
                        handler.sendEmptyMessage(CHECK_LOCK);
                        return;
                    }
                    if (Config.API_CODE_OK.equals(model.code)) {
                        // R1_Status 1 means open: isunlock stops both poll chains, riding_status
                        // becomes 1 and the success event is posted.
                        if (model.getData().getR1_Status() == 1) {
                            mTvMsg.setText("开锁成功");
                            isunlock = true;

                            mACache.put("denumber", denumber);
                            mACache.put("riding_status", "1");
                            EventUtil.post(UNLOCKING_SUCCESS);
                            wheelRotation();
                            ringView.setVisibility(View.GONE);
                            count();
                            mTvSkip.setVisibility(View.VISIBLE);
                        } else {
                            // While still closed, one extra CHECK_LOCK is posted the first time
                            // only; the CHECK_LOCK chain reposts itself anyway, and both share the
                            // 14-check cap.
                            if (!isResponseClosed) {
                                handler.obtainMessage(CHECK_LOCK, denumber).sendToTarget();
                                isResponseClosed = true;
                            }
                        }
                    } else {
                        // Any other code shows the server's message and counts down to close.
                        mTvMsg.setText(model.codeMsg);
                        count();
                        mTvSkip.setVisibility(View.VISIBLE);
                    }
                } else {
                    // HTTP failures retry through CHECK_LOCK_NORESPONSE every 2 s; after 5 retries
                    // the unsure-result dialog shows once.
                    if (no_response < 5) {
                        no_response++;
                        handler.sendMessageDelayed(handler.obtainMessage(CHECK_LOCK_NORESPONSE, denumber), CHECK_DELAY);
                    } else {
                        mTvMsg.setText(R.string.unlock_failed);
                        if (isShownDialog) {
                            showChooseDialog(getString(R.string.unlock_failed_not_sure));
                            mACache.put("riding_status", "");
                            isShownDialog = false;
                        }
                        mTvSkip.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    protected void showChooseDialog(String message) {
        // Either button dismisses the dialog and posts 0, which finishes the screen.
        unlockFieldDialog = new MyCustomDialog(this, new String[]{"取消", "确定"},
                getString(R.string.unlock_failed), message, new MyCustomDialog.OnCustomDialogListener() {
            @Override
            public void back(View v) {
                if (unlockFieldDialog != null) {
                    unlockFieldDialog.dismiss();
                }
                handler.sendEmptyMessage(0);
            }
        });
        unlockFieldDialog.show();
    }


    protected void count() {
        // Background thread posting 3, 2, 1, 0 one second apart: 3 to 1 show the seconds left
        // through the default case, and 0, about 3 s after the start, finishes the activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 3; i >= 0; i--) {
                    handler.sendMessage(handler.obtainMessage(i));
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    protected void getMacPermission(final String denumber) {
        // Runs once per screen; later calls return at once.
        if (haveCheckMacPermisson)
            return;
        haveCheckMacPermisson = true;
        // The caller passes url as denumber; a missing user id or url throws.
        if (userId == null || denumber == null)
            throw new RuntimeException("网络请求蓝牙权限，参数空指针");
        apiHelper.getBlueToothPermision(userId, denumber, getHttpUIDelegate(), "", new ApiCallback<BaseDTOModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, BaseDTOModel model) {
                super.onApiCallback(response, model);
                // On approval, connect right away if getMac already supplied a mac; otherwise the
                // scan callbacks connect later.
                if (response != null && response.isSuccessful() && model != null && Config.API_CODE_OK.equals(model.code)) {
                    canBluetoothUnlock = true;
                    if (!TextUtils.isEmpty(mac) && App.getInstance().getBluetoothLeService() != null) {
                        App.getInstance().getBluetoothLeService().closeTempt();
                        App.getInstance().getBluetoothLeService().connect(mac);
                        //连接mac
                    }
                    return;
                }
                // A null response, an HTTP failure or an empty body shows a toast and falls
                // through to the network fallback below.
                if (response == null) {
                    toast(R.string.error_client);
                } else if (!response.isSuccessful()) {
                    toast(R.string.request_fail);
                } else if (model == null) {
                    toast(R.string.no_data);
                } else {
                    // A refusal shows the server's message without any fallback; API_CODE_USED
                    // shows it every time, other codes only the first time, and the dialog button
                    // ends the screen.
                    if (Config.API_CODE_USED.equals(model.code)) {
                        showChooseDialog(model.codeMsg);
                    } else if (isShownDialog) {
                        showChooseDialog(model.codeMsg);
                        isShownDialog = false;
                    }
                    return;
                }
                unlockFaided();
            }
        });
    }

    boolean canBluetoothUnlock = false;
    boolean haveCheckMacPermisson = false;


    /**
     * 创建蓝牙订单
     */
    protected void createOrder() {
        // At most one Bluetooth order: nothing happens once either path is claimed or an order id
        // is already cached.
        if (isCreateOrder || iscreateNOrder)
            return;
        if (mACache.getAsString(Config.p2_LogId) != null)
            return;
        isCreateOrder = true;
        apiHelper.createBluetoothOrder(userId, bluetoothLockNumber, getHttpUIDelegate(), "", new ApiCallback<BOderModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, BOderModel model) {
                super.onApiCallback(response, model);
                if (response.isSuccessful()) {
                    if (Config.API_CODE_OK.equals(model.code)) {
                        // Only the first order id is kept; with it cached, unlock is written at
                        // once when connected, or the combined path reconnects first.
                        if (orderNumber == null) {
                            orderNumber = model.getData().getData();
                            mACache.put(Config.p2_LogId, orderNumber);
                            mACache.put("denumber", bluetoothLockNumber);
                            mACache.put("KEY", key);
                            if (orderNumber != null) {
                                if (isBConnected) {
                                    unlock(paswd, key);
                                } else {
                                    unLocking(mac, true);
                                }
                            } else {
                                unlockFaided(true);
                            }
                        } else {
                            Log.e("mTag", logPath + "order Number !=null ,有生成过一个订单");
                        }
                    } else {
                        // A refused order or an HTTP failure shows failure without falling back to
                        // the network.
                        unlockFaided(true);
                    }
                } else {
                    unlockFaided(true);
                }
            }
        });
    }

    /**
     * Bluetooth order id from createOrder; null until then, and createOrder keeps only the first
     * one.
     */
    protected String orderNumber = null;

    protected void updateOrder() {
        // Without an order there is nothing to update, and the success step never runs.
        if (orderNumber == null)
            return;
        apiHelper.updateBluetoothOrder(userId, orderNumber, bluetoothLockNumber, getHttpUIDelegate(), "", new ApiCallback<BaseDTOModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, BaseDTOModel model) {
                super.onApiCallback(response, model);
                if (response.isSuccessful()) {
                    // Only an OK reply leads to UNLOCK_SUCESS; any other reply leaves the screen
                    // as it is.
                    if (Config.API_CODE_OK.equals(model.code)) {
                        handler.sendEmptyMessage(UNLOCK_SUCESS);
                    }
                }
            }
        });
    }

    private List<BleDevice> bleDeviceList = new ArrayList<>();
    private int record = 0;
    private boolean isHasBlueToothPermision = false;
}
