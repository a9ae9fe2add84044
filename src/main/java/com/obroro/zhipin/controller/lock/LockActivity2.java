/*
 * Runs an unlock screen that fills a RoundView ring step by step while the inherited unlock flow
 * tries the lock over Bluetooth or over the network. initUI reads the scanned URL from the intent,
 * takes the lock number from its tail, and starts Bluetooth at once when the adapter is on,
 * otherwise asks through a dialog. One Handler drives every step: each message type runs one
 * action and grows the ring by a fixed share, and many steps repost themselves with delays,
 * bounded by counters and flags shared with the parent class. Network results come back through
 * checkLockStatus, which caches the outcome in ACache.
 */
package com.obroro.zhipin.controller.lock;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.controller.map.MyCustomDialog;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.LockStatusModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.EventUtil;
import com.obroro.zhipin.util.StatusUtil;
import com.obroro.zhipin.util.WindowInfo;
import com.obroro.zhipin.view.RoundView;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.activity_unlocking2)
public class LockActivity2 extends LockingActivity {

    /**
     * Assigned by LockActivity2_.onViewChanged before initUI runs, so the handler steps, which
     * start from initUI, can use it.
     */
    @ViewById(R.id.round_view)
    RoundView roundView;

    float currentProgress = 0;
    /**
     * Ring shares for the network path: checking, net connection and status polling, 0.1 + 0.2 +
     * 0.5 = 0.8 in all.
     */
    float progressChecking = 0.1F, progressNetConnection = 0.2F, progressGettingStatus = 0.5F;
    /**
     * Ring shares for the Bluetooth path; with progressChecking they add up to 0.1 + 0.3 + 0.1 +
     * 0.1 + 0.1 + 0.1 + 0.2 = 1.0, though the handler calls startGrow again with the token,
     * lock-status and unlocking shares each time those steps repeat.
     */
    float progressConnection = 0.3F, progressGetToken = 0.1F, progressGetBattery = 0.1F,
            progressGetLockStatus = 0.1F, progressUnlocking = 0.1F, progressSuccess = 0.2F;

    /**
     * This is true once the Bluetooth attempt has started. While it is true, the first status poll
     * (CHECK_LOCK) does not grow the ring a second time.
     */
    boolean isTryBluetooth = false;

    /**
     * Prefix for this screen's log messages.
     */
    String logPath = "LockActivity2";

    @Override
    public void clearAnimation() {

    }

    /**
     * Sizes the decor view to the screen width and to the screen height plus the status bar
     * height, so the window also covers the strip under the immersive status bar. For example, a
     * 1080 by 1920 screen with a 72-pixel status bar gets a 1080 by 1992 window.
     */
    @Override
    public void onAttachedToWindow() {
        WindowInfo mWindowInfo = new WindowInfo(this);
        int width = mWindowInfo.getWidth();
        int height = mWindowInfo.getHeight();

        int status_bar_height = StatusUtil.getStatusHeight(this);
        View mView = getWindow().getDecorView();
        WindowManager.LayoutParams mLayoutParams = (WindowManager.LayoutParams) mView.getLayoutParams();
        mLayoutParams.width = width;
        mLayoutParams.height = height + status_bar_height;
        getWindowManager().updateViewLayout(mView, mLayoutParams);
    }

    /**
     * Shown when the adapter is missing or off; whichever button is pressed, its action runs first
     * and the dialog is then dismissed.
     */
    @Override
    protected void showChooseDialog() {
        useBluetoothDialog = new MyCustomDialog(this, new String[]{getString(R.string.not_use),
                "确定"}, getString(R.string.open_bluetooth),
                getString(R.string.bluetooth_require),
                new MyCustomDialog.OnCustomDialogListener() {

                    @Override
                    public void back(View view) {
                        switch (view.getId()) {
                            // Declining Bluetooth grows the net-connection share and unlocks over
                            // the network with the scanned URL.
                            case R.id.btn_canceld:

                                roundView.startGrow(progressNetConnection, 2000);
                                unLocking(getIntent().getStringExtra("url"));

                                break;
                            case R.id.btn_confirmd:

                                intiBlueTooth();
                                isTryBluetooth = true;

                                break;
                            default:
                                break;
                        }
                        useBluetoothDialog.dismiss();
                    }
                });
        useBluetoothDialog.show();
    }

    /**
     * The Handler is bound to the looper of the thread that calls initHandler; it must exist
     * before initUI starts Bluetooth or shows the dialog, because both paths post to it.
     */
    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // What 0 closes the screen; any value no case matches falls to the default
                    // branch as a countdown.
                    case 0:
                        finish();
                        break;
                    case UNLOCK_SUCESS:
                        unlockSucess();
                        break;
                    case CHECK_SERVICE:
                        // Keeps retrying the connect every 2 seconds until the device is found. A
                        // link up without services is dropped, and the disconnect reconnects.
                        if (!isfind) {
                            if (isBConnected)
                                checkService();
                            else
                                sendEmptyMessage(RECONECT);
                            sendEmptyMessageDelayed(CHECK_SERVICE, 2000);
                        }
                        break;
                    case GET_TOKEN:

                        // Does nothing once a token has arrived, so a late retry from the
                        // CHECK_TOKEN chain is harmless; while the token is still missing, each
                        // attempt grows the token share again.
                        if (token == null) {
                            roundView.startGrow(progressGetToken, 1000);

                            getToken(key);
                            // Only the first token request arms the CHECK_TOKEN watchdog, so a
                            // single retry chain exists.
                            if (!doGetToken) {
                                handler.sendEmptyMessageDelayed(CHECK_TOKEN, 3000);
                                doGetToken = true;
                            }
                        }

                        break;
                    // Grows the lock-status share every time this is posted, then asks for the
                    // lock state with key.
                    case B_LOCK_STATE:
                        roundView.startGrow(progressGetLockStatus, 500);
                        getLockState(key);
                        break;
                    case CHECK_BN_PERMISION:
                        // Requests the Bluetooth permission for this URL only while
                        // canBluetoothUnlock is still false.
                        if (!canBluetoothUnlock)
                            getMacPermission(url);
                        break;
                    case UNLOCK_FAILED_TRUE:
                        unlockFaided(true);
                        break;
                    case GET_MAC:
                        getMac();
                        break;
                    case CREATE_B_ORDER:
                        createOrder();
                        break;
                    case UPDATE_B_ORDER:
                        updateOrder();
                        break;
                    case RESET:
                        // Allows one reset. On a second failure the cached order id is cleared
                        // (REMOVE_ORDER) and the failure is shown.
                        if (!isReseted) {
                            isReseted = true;
                            reset(key);
                        } else {
                            sendEmptyMessage(REMOVE_ORDER);

                            unlockFaided(true);
                        }

                        break;
                    case UNLOCK:
                        // The unlocking share grows even after the lock has reported success; only
                        // the unlock command is skipped then.
                        roundView.startGrow(progressUnlocking, 500);

                        if (!isUnlockSucess)
                            unlock(paswd, key);
                        break;
                    case RECONECT:

                        // While iscreateNOrder is set, the reconnect chain stops here without
                        // posting again.
                        if (iscreateNOrder) {
                            return;
                        }

                        // Makes at most 8 connect attempts, 3 seconds apart (about 24 seconds).
                        // The ring grows only on the first attempt. A reconnect posted while
                        // connected does nothing.
                        if (!isBConnected && connectTimes < 8) {
                            if (connectTimes == 0)
                                roundView.startGrow(progressConnection, 10000);

                            connectTimes++;

                            connect(mac);
                            handler.sendEmptyMessageDelayed(RECONECT, 3000);
                        } else if (!isBConnected) {
                            if (isDelingUnlocking) {
                                unlockFaided(true);
                            } else
                                unlockFaided();
                        }
                        break;
                    case B_LOCK_SUCESS:
                        lockSucess();
                        break;
                    case INTERNET_UNLOCK:
                        unlockFaided();
                        break;
                    case CHECK_LOCK_NORESPONSE:
                    case CHECK_LOCK:

                        // Once the lock is known to be open, the message is dropped, and a dropped
                        // CHECK_LOCK is not reposted, which ends the poll chain. The null check
                        // keeps the Boolean from being unboxed while it is unset.
                        if (isunlock != null && isunlock) {
                            return;
                        }

                        // CHECK_LOCK_NORESPONSE checks once; CHECK_LOCK polls up to 14 times, every
                        // 2 seconds
                        if ((msg.what == CHECK_LOCK && check_times < 14) || msg.what == CHECK_LOCK_NORESPONSE) {

                            // The status share is added only on the first network poll; on the
                            // Bluetooth path the Bluetooth steps fill the ring instead.
                            if (msg.what == CHECK_LOCK && check_times == 0 && !isTryBluetooth)
                                roundView.startGrow(progressGettingStatus, 5000);

                            // msg.obj carries the lock number, and the reposted message copies it,
                            // so every poll asks about the same lock.
                            final String denumber = (String) msg.obj;
                            checkLockStatus(denumber);

                            if (msg.what == CHECK_LOCK) {
                                Message message = handler.obtainMessage();
                                message.what = CHECK_LOCK;
                                message.obj = msg.obj;
                                // The counter rises before the delayed repost, so the poll run
                                // with check_times 13 is the 14th and last, and the message after
                                // it takes the else branch.
                                check_times++;
                                handler.sendMessageDelayed(message, CHECK_DELAY);
                            }

                        } else {
                            // Polling is exhausted, which for CHECK_LOCK means 14 polls or about 28
                            // seconds. The choice dialog is shown only once, and the cached riding
                            // status is cleared.
                            mTvMsg.setText(getString(R.string.unlock_failed));
                            if (isShownDialog) {
                                showChooseDialog(getString(R.string.unlock_failed_not_sure));
                                isShownDialog = false;
                                mACache.put("riding_status", "");
                            }
                            mTvSkip.setVisibility(View.VISIBLE);

                        }
                        break;
                    case REMOVE_ORDER:
                        // Drops the order id cached under Config.p2_LogId when one is present; if
                        // the key is absent, nothing happens.
                        if (mACache.getAsString(Config.p2_LogId) != null) {
                            Log.d("mTag", logPath + "移除蓝牙订单号");
                            mACache.remove(Config.p2_LogId);
                        }
                        break;
                    case CHECK_TOKEN:
                        // The watchdog first fires 3 s after the first token request, then checks
                        // at 3, 5 and 7 s, raising gettoken_time from 0 to 1, 2 and 3 and asking
                        // again each time; at 9 s the count is 3, so it gives up. Once a token
                        // arrives, neither branch matches and the chain ends.
                        if (token == null && gettoken_time < 3) {
                            gettoken_time++;
                            sendEmptyMessage(GET_TOKEN);
                            sendEmptyMessageDelayed(CHECK_TOKEN, 2000);
                        } else if (token == null && gettoken_time >= 3) {
                            // Unless isDelingUnlocking is set, falls back to the network unlock
                            // with the scanned URL; if it is set, the failure is shown.
                            if (isDelingUnlocking) {
                                unlockFaided(true);
                            } else {
                                unLocking(url);
                            }
                        }
                        break;
                    case CHECK_ENERGY:

                        // Grows the battery share, then queries the battery with key.
                        roundView.startGrow(progressGetBattery, 500);

                        getBattery(key);

                        break;
                    // Any other what value is taken as the seconds left before the automatic jump
                    // and shown on mTvSkip; what 0, handled above, finishes the screen.
                    default:
                        mTvSkip.setText(msg.what + "秒后自动跳转");
                        break;
                }
            }
        };
    }

    /**
     * Runs once the views are bound. The handler is created first because Bluetooth setup and the
     * dialog buttons post to it.
     */
    @Override
    void initUI() {
        initHandler();
        mACache = ACache.get(this);
        userId = mACache.getAsString("user_id");

        StatusUtil.statusBarImmersive(this, true);

        url = getIntent().getStringExtra("url");

        lock_num_length = getResources().getInteger(R.integer.lock_num_length);

        // A URL shorter than the configured lock-number length cannot hold a lock number, so the
        // failure is shown and setup stops before Bluetooth, the ring or any message starts.
        if (url.length() < lock_num_length) {
            unlockFaided(true, getString(R.string.incorect_scan));
            return;
        }
        // The lock number is the last lock_num_length characters of the URL; with a length of 10
        // and a 40-character URL, this is substring(30, 40).
        bluetoothLockNumber = url.substring(url.length() - lock_num_length, url.length());

        // A null adapter (no Bluetooth hardware) or a disabled one sends the user to the choice
        // dialog instead.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            intiBlueTooth();
            isTryBluetooth = true;
        } else
            showChooseDialog();

        // Rotation and the first 0.1 share start on both paths, but only after the URL has passed
        // the length check.
        roundView.startRotate(1000);

        roundView.startGrow(progressChecking, 500);
    }

    /**
     * Queries the lock state once. It retries transport failures itself and switches to CHECK_LOCK
     * polling when the lock is not open yet.
     */
    @Override
    protected void checkLockStatus(final String denumber) {
        apiHelper.checkLock(userId, denumber, getHttpUIDelegate(), "", new ApiCallback<LockStatusModel>() {

            @Override
            protected void onApiCallback(HttpResponse httpResponse,
                                         final LockStatusModel entity) {
                super.onApiCallback(httpResponse, entity);
                // A failed HTTP response goes to the retry branch below; a successful response
                // without a body is polled again through CHECK_LOCK.
                if (httpResponse.isSuccessful()) {
                    if (entity == null) {
                        handler.sendEmptyMessage(CHECK_LOCK);
                        return;
                    }

                    if (Config.API_CODE_OK.equals(entity.code)) {
                        // R1_Status 1 is treated as open: the lock number and riding status "1"
                        // are cached, the success event is posted and the countdown starts.
                        // Setting isunlock makes any pending CHECK_LOCK return early.
                        if (entity.getData().getR1_Status() == 1) {
                            mTvMsg.setText("开锁成功");
                            isunlock = true;

                            mACache.put("denumber", denumber);

                            mACache.put("riding_status", "1");

                            EventUtil.post("unlocking_success");
                            count();
                            mTvSkip.setVisibility(View.VISIBLE);
                        } else {
                            // Only the first "not open" reply starts a CHECK_LOCK polling chain.
                            // Later replies from that chain do not spawn parallel chains.
                            if (!isResponseClosed) {
                                handler.obtainMessage(CHECK_LOCK, denumber).sendToTarget();
                                isResponseClosed = true;
                            }
                        }
                    } else {
                        // Any server code other than Config.API_CODE_OK shows the server's message
                        // and starts the countdown with no retry.
                        mTvMsg.setText(entity.codeMsg);
                        count();
                        mTvSkip.setVisibility(View.VISIBLE);
                    }

                } else {

                    // Retries an unsuccessful HTTP response up to 5 times, 2 seconds apart,
                    // through CHECK_LOCK_NORESPONSE.
                    if (no_response < 5) {
                        no_response++;
                        Message message = handler.obtainMessage();
                        message.what = CHECK_LOCK_NORESPONSE;
                        message.obj = denumber;
                        handler.sendMessageDelayed(message, CHECK_DELAY);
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

    /**
     * On a Bluetooth success, grows the final 0.2 share and caches the lock number cut from the
     * URL, where checkLockStatus caches the number it was asked about.
     */
    @Override
    protected void unlockSucess() {
        roundView.startGrow(progressSuccess, 2000);
        mTvMsg.setText("开锁成功");
        unlockstate = true;

        mACache.put("denumber", bluetoothLockNumber);

        EventUtil.post("unlocking_success");
        count();
        mTvSkip.setVisibility(View.VISIBLE);
    }

    /**
     * With isDislay false, nothing is shown; callers pass true when the failure message, the
     * countdown and the skip link should appear.
     */
    @Override
    protected void unlockFaided(boolean isDislay) {
        if (isDislay) {
            mTvMsg.setText(getString(R.string.unlock_failed));
            count();
            mTvSkip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusUtil.statusBarImmersive(this, false, 0);
    }

    /**
     * Reapplies the immersive status bar each time the window gets focus back, for example after a
     * dialog closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            StatusUtil.statusBarImmersive(this, false, 0);
        }
    }
}
