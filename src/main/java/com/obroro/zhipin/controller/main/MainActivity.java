/*
 * Runs the single-tab main screen and, on a fresh launch from the home screen, steers the user
 * through registration, login, verification and any unfinished ride. ACache keys such as
 * access_token, IS_CHECKED, IS_CHECKED_SUCCESS and riding_status carry state between this
 * activity, server callbacks and later launches. While an order number is cached, onResume binds
 * the Bluetooth LE service through MyHandler and registers a GATT receiver. GATT events then drive
 * a chain: a delayed token request, parseData storing the token, a lock-state query, and
 * lockSucess finishing the order on the server. Results from child screens return through
 * onActivityResult, where custom result codes trigger login, re-registration or finish.
 */
package com.obroro.zhipin.controller.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.tencent.bugly.beta.Beta;
import com.obroro.zhipin.App;
import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseFragmentActivity;
import com.obroro.zhipin.controller.TagAndCode;
import com.obroro.zhipin.controller.bluetooth.BluetoothLeService;
import com.obroro.zhipin.controller.bluetooth.SampleGattAttributes;
import com.obroro.zhipin.controller.lock.LockingActivity;
import com.obroro.zhipin.controller.login.BindCard2Activity_;
import com.obroro.zhipin.controller.login.IdentifyVerify2Activity_;
import com.obroro.zhipin.controller.login.Login2Activity_;
import com.obroro.zhipin.controller.login.RegisterActivity_;
import com.obroro.zhipin.controller.login.VerifyFinish2Activity_;
import com.obroro.zhipin.controller.my.MyCenterActivity_;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.RegisterHelper;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.http.interfaces.IGetInviteCodeConfig;
import com.obroro.zhipin.interfaces.IGoLogin;
import com.obroro.zhipin.interfaces.ILoginNotice;
import com.obroro.zhipin.interfaces.INoticeRideStausChanged;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.model.RidingModel;
import com.obroro.zhipin.model.UserStatusModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.DisplayUtil;
import com.obroro.zhipin.util.EventUtil;
import com.obroro.zhipin.util.HexUtils;
import com.obroro.zhipin.util.MyFragmentTabHost;
import com.obroro.zhipin.util.StatusUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity implements CamelBikeFragment.OnFragmentListener,TagAndCode,IGoLogin {
	final int REQUEST_GO_VERIFY_RESULT = 3;
	boolean isGoAuthentication = false;
	private static final int GET_TOKEN=0;
	private static final int BIND_B_SERVICE=3;
	private static final int RECONECT=12;
	private static final int UPDATE_ORDER=10;
	private static final int RESET_CAN_GO=13;
	int REQUEST_GO_VERIFY = 18;
	final int REQUEST_GO_BIND_BANK = 19;
	boolean isResume = false;
	boolean isGoLogin = false;
	final int REQUEST_GO_REGISTER=6;
	String address = "";
	IGetInviteCodeConfig getInviteCodeConfigHelper;
	final int REQUEST_GO_CENTER=36;
	boolean bindService = false;
	private boolean showLine = false;
	private String logPath = "    MainActivity";
	private BluetoothLeService bluetoothService=null;
	private int connectTimes;
	/**
	 * Fixed 16-byte request that the GET_TOKEN message writes through the service together with
	 * the cached KEY.
	 */
	private static byte[] gettoken={0x06,0x01,0x01,0x01,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	/**
	 * Filled only by parseData from a reply that begins 06 02; until then all four bytes are zero.
	 * getLockState splices them into bytes 4 to 7 of its request.
	 */
	private byte[] token=new byte[4];//存令牌
	Handler delayHandler;
	private boolean isConnected=false;
	/**
	 * MAC of the lock, loaded from the cache in onResume; it is passed as the RECONECT payload.
	 */
	private String mac=null;
	private String userId=null;
	private String bluetoothLockNumber=null;
	private String orderNumber=null;
	private BroadcastReceiver broadcastReceiver=null;
	private byte[] sendDataBytes=null;
	private MyHandler handler;
	private ACache mACache;
	/**
	 * Not read anywhere in the shown class.
	 */
	private long DELAY=3000L;

	/**
	 * The flag is written here, before initUI reads and clears it. Only a first creation (no saved
	 * state) started with ACTION_MAIN qualifies, so recreation after a configuration change does
	 * not replay the guided flow.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 每次从桌面图标启动都由首页做一次启动引导 (注册、认证、审核、未结束的骑行)
		if (savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
			ACache.get(this).put("showpic", "true");
		}
		super.onCreate(savedInstanceState);
	}

	@AfterViews void initUI() {
		// The handler takes the connection field, which is already set because field initializers
		// run before onCreate. It must exist before any code below posts to it.
		handler = new MyHandler(this,connection);
		mACache = ACache.get(this);
		StatusUtil.setStatus(this, Color.WHITE, true);
		contentView = this
				.findViewById(android.R.id.content);
		initTabHost();
		getPersimmions();
		Beta.checkUpgrade(false,false);
		// Landscape does nothing. In portrait, when showpic is "true" the flag is set to "false"
		// so the flow runs once per launch. Not logged in leads to goRegister. Checked and
		// successful leads to checkRideState. Checked but failed leads to goCheckFailed. Not yet
		// checked leads to a "react" status request, which chooses the next screen from the
		// server's answer.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if ("true".equals(mACache.getAsString("showpic"))) {
				mACache.put("showpic", "false");
				if (checkLogin()) {
					if (isChecked()) {
						if (isCheckedSuccess()) {
							checkRideState();
						} else {
							goCheckFailed();
						}
					}else {
						Log.d("initUI", "now is checking");
						getUserStatus();
					}
				} else {
					goRegister();
				}
			}
		}
	}
	View contentView = null;
	/**
	 * The result comes back under REQUEST_GO_VERIFY_RESULT, which has no branch of its own. Only
	 * the resultCode switch in onActivityResult acts on it.
	 */
	public void goCheckFailed() {
		Intent intent = new Intent(this,VerifyFinish2Activity_.class);
		intent.putExtra("EXTRA_VERIFY_RESULT","failed");
		startActivityForResult(intent, REQUEST_GO_VERIFY_RESULT);
	}

	public void goChecking() {
		Intent intent = new Intent(this,VerifyFinish2Activity_.class);
		intent.putExtra("EXTRA_VERIFY_RESULT","checking");
		startActivityForResult(intent, REQUEST_GO_VERIFY_RESULT);
	}

	public boolean canRide() {
		return isChecked()&&isCheckedSuccess();
	}

	/**
	 * The flag stops several delayed posts from stacking verification screens. onPause clears it,
	 * so the screen can open again once this activity has been left.
	 */
	public void goAuthentication() {
		if (!isGoAuthentication) {
			isGoAuthentication = true;
			Intent intent = new Intent(this, IdentifyVerify2Activity_.class);
			startActivityForResult(intent, REQUEST_GO_VERIFY);
		}
	}

	/**
	 * Opens only while resumed, so a delayed post that arrives while another screen is in front is
	 * dropped.
	 */
	public void goBindBank() {
		if (isResume) {
			Intent intent = new Intent(this, BindCard2Activity_.class);
			startActivityForResult(intent, REQUEST_GO_BIND_BANK);
		}
	}
	/**
	 * A missing key reads as null and therefore as false, so a new install counts as unchecked.
	 */
	boolean isChecked() {
		return "true".equals(mACache.getAsString("IS_CHECKED"));
	}

	boolean isCheckedSuccess() {
		return "true".equals(mACache.getAsString("IS_CHECKED_SUCCESS"));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After back, a later initUI that was not preceded by a launcher start finds no "true"
		// flag and skips the guided flow.
		mACache.remove("showpic");
	}

	@Override
	protected void onPause () {
		super.onPause();
		// These three guards are reset here, so each pause permits one new login, verification or
		// navigation attempt after the next resume.
		isGoLogin = false;
		isGoAuthentication = false;
		isResume = false;
	}
	private MyFragmentTabHost mTabHost;
	// 底部导航
	private View indicator;
	/**
	 * The tag "camelbike" is the one looked up with findFragmentByTag for login, logout and ride
	 * notices. A rename must be made in every one of those places.
	 */
	private void initTabHost(){
		mTabHost = findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(),  R.id.realtabcontent);//setup方法加载根布局

		//开启指示器

		mTabHost.addTab(mTabHost.newTabSpec("camelbike").setIndicator(indicator=getIndicatorView(getString(R.string.app_name),R.layout.camelbike_indicator)),
				CamelBikeFragment.class, null);

	}

	//导航代码
	private View getIndicatorView(String name,int layout){
		View view = getLayoutInflater().inflate(layout,null);
		TextView textView = view.findViewById(R.id.tabText);
		textView.setText(name);
		return view;
	}
	@Override
	protected void onResume() {
		super.onResume();
		isResume = true;
		//隐藏状态栏
		contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		if (checkLogin()) {
			if (isChecked()) {
				orderNumber=mACache.getAsString(Config.p2_LogId);
				if(orderNumber!=null){
					if(broadcastReceiver==null){definReceiver();}
					mac=mACache.getAsString("MAC");
					bluetoothLockNumber=mACache.getAsString("denumber");
					bluetoothService=App.getInstance().getBluetoothLeService();
					if(bluetoothService!=null){
						handler.obtainMessage(BIND_B_SERVICE,1).sendToTarget();
					}else {
						handler.obtainMessage(BIND_B_SERVICE,0).sendToTarget();
					}
					registerReceiver(broadcastReceiver,SampleGattAttributes.makeGattUpdateIntentFilter());
				}
			}else {
				getCheckStatus();
			}
		}
		// This is the activity's own counter. MyHandler keeps a separate count that limits
		// RECONECT attempts.
		connectTimes=0;
	}
    public void getCheckStatus(){
        Log.d("MainActivity", "getCheckStatus");
            // The "silence" tag makes onUserStatusGet update the cached check flags without toasts
            // or screen changes.
            getUserStatus("silence");
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(handler!=null){
			handler.removeCallbacksAndMessages();
		}
		if (delayHandler!=null) {
			delayHandler.removeCallbacks(null);
		}
		// unbindService throws IllegalArgumentException when the connection was never bound. That
		// case is swallowed here.
		try {
			if (connection!=null) {
				unbindService(connection);
				connection=null;
			}
		} catch (RuntimeException e) {
		}
		BluetoothLeService bluetoothLeService=App.getInstance().getBluetoothLeService();
		if (bluetoothLeService!=null) {
			bluetoothLeService.close();
			App.getInstance().setBluetoothLeService(null);
		}
		try {
			if(broadcastReceiver!=null){
				unregisterReceiver(broadcastReceiver);
				broadcastReceiver=null;
			}
		} catch (IllegalArgumentException|NullPointerException e) {}
		if (!"2".equals(mACache.getAsString("riding_status"))) {
			mACache.put("riding_status", "3");
		}else{
			mACache.remove("riding_status");
		}
	}
	/**
	 * Toasts and returns false when logged out. Otherwise it returns true only when cache key "0"
	 * holds "4".
	 */
	public boolean checkVerify() {
		if (!checkLogin()) {
			toast("请登录后再试");
			return false;
		}
		return ("4".equals(mACache.getAsString("0")));
	}

	/**
	 * The cache is created lazily so this works even before initUI has run. A user is logged in
	 * when access_token is non-empty.
	 */
	public boolean checkLogin() {
		if (mACache==null) {
			mACache=ACache.get(this);
		}
		return !TextUtils.isEmpty(mACache.getAsString("access_token"));
	}

	private boolean initFailed;
	@Override
	protected void onActivityResult(
			int requestCode,
			int resultCode,
			Intent data) {
		// The requestCode branches run first. The resultCode switch below then runs for every
		// request, so a child screen can trigger login or finish whatever code it was opened with.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RequestBP) {
			if(mac==null){return;}
			// Returning from the enable-Bluetooth prompt restarts reconnection. MyHandler ignores
			// arg1 and checks its own connected flag instead.
			handler.obtainMessage(RECONECT,isConnected?1:0,-1,mac).sendToTarget();
		}else if (requestCode == REQUEST_GO_LOGIN) {
			if (resultCode == RESULT_OK) {
				userId = mACache.getAsString("user_id");
				Fragment fragment=getSupportFragmentManager().findFragmentByTag("camelbike");
				if (fragment!=null&&fragment.isAdded()) {
					if (fragment instanceof ILoginNotice) {
						((ILoginNotice)fragment).onLoginSuccess();
					}
				}
			}
		}else if (requestCode == REQUEST_GO_VERIFY){
			if (resultCode == RESULT_OK) {
				Log.d("onActivityResult", "request verify success ");
			}
		}
		// Result codes 10 to 17 are custom codes set by child screens. For example, 14 opens the
		// checking screen and then the login screen, so login sits on top.
		switch (resultCode) {
			case 17:
				goLogin();
				break;
			case 10:
				onReRegister();
				break;
			case 11:
				onVerifyStatusChanged();
				break;
			case 12:
				Log.d("onActivityResult", "already main");
				break;
			case 13:
				finish();
				break;
			case 14:
				goChecking();
				goLogin();
				break;
			default:
				break;
		}
	}

	public void onReRegister() {
		showLogOut();
		goRegister();
	}

	/**
	 * The helper is built once. A successful config fetch opens registration with the server's
	 * invite-code flag. A failed fetch toasts, then opens registration 2 seconds later with the
	 * default flag. delayHandler is assigned in the same block before getInviteCodeConfig starts
	 * the request.
	 */
	public void goRegister() {
		if (getInviteCodeConfigHelper==null) {
			getInviteCodeConfigHelper=new RegisterHelper(this);
			((RegisterHelper) getInviteCodeConfigHelper).setDelegate(getHttpUIDelegate());
			((RegisterHelper) getInviteCodeConfigHelper).setInviteCodeCallback(new RegisterHelper.IGetInviteConfiResult() {
				@Override
				public void onSuccess(final boolean needInviteCode) {
					Intent intent = new Intent(MainActivity.this,
							RegisterActivity_.class);
					intent.putExtra("TAG_NEED_INVITE_CODE",needInviteCode);
					startActivityForResult(intent,REQUEST_GO_REGISTER);
				}

				@Override
				public void onFailed(final boolean defaultNeedInviteCode, String message) {
					toast(message);
					delayHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(MainActivity.this,
									RegisterActivity_.class);
							intent.putExtra("TAG_NEED_INVITE_CODE",defaultNeedInviteCode);
							startActivityForResult(intent,REQUEST_GO_REGISTER);
						}
					},2000);
				}
			});
			delayHandler=new Handler();
		}
		getInviteCodeConfigHelper.getInviteCodeConfig();
	}

	/**
	 * Clears every cache key in removeList, then tells the tab fragment about the logout if it
	 * implements ILoginNotice.
	 */
	public void showLogOut() {
		for (String key:removeList) {
			mACache.remove(key);
		}
		Fragment fragment=getSupportFragmentManager().findFragmentByTag("camelbike");
		if (fragment!=null&&fragment.isAdded()) {
			if (fragment instanceof ILoginNotice) {
				((ILoginNotice)fragment).onLogOut();
			}
		}
	}
	
	public void onVerifyStatusChanged() {
		Log.d("onVerifyStatusChanged", " ");
	}
	
	@Override
	public void back(int step) {
	}

	@Override
	public void address(String address) {
		this.address = address;
	}

	@Override
	public void goToMyCenter() {
		if (isResume) {
			Intent intent = new Intent(this, MyCenterActivity_.class);
			startActivityForResult(intent, REQUEST_GO_CENTER);
		}
	}
	
	/**
	 * 从上方滑入显示一个view
	 */
	public void popShow(View view) {
		view.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(
				0,
				0,
				-DisplayUtil.dip2px(this, view.getHeight()),
				0);
		animation.setDuration(1000);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	/**
	 * 向上滑出并隐藏一个view
	 */
	public void popDismiss(final View view) {
		TranslateAnimation animation = new TranslateAnimation(
				0,
				0,
				0,
				-DisplayUtil.dip2px(this, view.getHeight()));
		animation.setDuration(1000);
		animation.setFillAfter(true);
		view.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {	
				 view.setVisibility(View.GONE);
			}
		});
	}

	
	public static final int SDK_PERMISSION_REQUEST = 127;
	private String permissionInfo;

	@TargetApi(23)
	private void getPersimmions() {
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		ArrayList<String> permissions = new ArrayList<String>();
		/**
		 * 定位权限为必须权限，用户如果禁止，则每次进入都会申请
		 */
		// 定位精确位置
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.CAMERA);
		}
		if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
		if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE))
			permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
		if (permissions.size() > 0) {
			requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
		}
	}

	@TargetApi(23)
	private boolean addPermission(ArrayList<String> permissionsList, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			if (shouldShowRequestPermissionRationale(permission))
				return true;
			else {
				permissionsList.add(permission);
				return false;
			}
		}

		return true;
	}

	@TargetApi(23)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == SDK_PERMISSION_REQUEST) {
			for (int i = 0; i < grantResults.length; i++) {
				if (Manifest.permission.CAMERA.equals(permissions[i])
						&& grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					getSharedPreferences("userinfo", MODE_PRIVATE).edit().putBoolean("camera", false).apply();
					toast("照相机权限被拒绝");
				}
			}
		}
	}
	@Override
	public void goLogin() {
		if (!isGoLogin) {
			isGoLogin = true;
			Intent intent = new Intent(this, Login2Activity_.class);
			startActivityForResult(intent, REQUEST_GO_LOGIN);
		}
	}
	private AlertDialog paramsErrorDialog;
	@Override
	public void showPramsError() {
		// Shown only when no login screen is already on its way and this activity is in front. The
		// dialog is built once and reused. Confirming clears the logout keys, user_id and
		// access_token, so checkLogin becomes false, and then opens login.
		if (!isGoLogin
				&&isResume) {
			if (paramsErrorDialog!=null) {
				if (!paramsErrorDialog.isShowing()) {
					paramsErrorDialog.show();
				}
				
			}else {
				paramsErrorDialog=new AlertDialog.Builder(this).setMessage(R.string.params_error_login)
						.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(R.string.confirm_login, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								showLogOut();
								mACache.remove("user_id");
								mACache.remove("access_token");
								if (!isGoLogin) {
									goLogin();
								}
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						})
						.create();
				paramsErrorDialog.show();
			}
		}
	}
	private void definReceiver() {
		// A connection resets the retry counters. A disconnection queues RECONECT. Service
		// discovery requests the token after a 500 ms delay. Real data is decrypted in parseData
		// with the cached KEY.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				switch (action) {
					case "com.nokelock..ACTION_GATT_CONNECTED":
						isConnected=true;
						connectTimes=0;
						handler.setConnected(true);
						break;
					case "com.nokelock..ACTION_GATT_DISCONNECTED":
						isConnected=false;
						handler.setConnected(false);
						handler.obtainMessage(RECONECT,0,-1,mac).sendToTarget();
						break;
					case "com.nokelock..ACTION_GATT_SERVICES_DISCOVERED":
						//延迟后请求令牌
						handler.sendEmptyMessageDelayed(GET_TOKEN,500);
						break;
					case "com.nokelock..ACTION_BLE_REAL_DATA":
						if (intent.hasExtra("data")) {
							String data=intent.getStringExtra("data");
							parseData(data, mACache.getAsBinary("KEY"));
						}
						break;
					default:
						break;
				}
			}
		};
	}
	private void parseData(String data, byte[] password) {
		// Only the first 16 bytes are decrypted with the cached KEY; a shorter payload makes
		// arraycopy throw. The result is compared as upper-case hex. For example, a reply whose
		// decrypted bytes start 06 02 yields "0602...", so bytes 3 to 6 become the token and the
		// lock state is queried.
		byte[] bytes= HexUtils.hexStringToBytes(data);
		byte[] datas=new byte[16];
		System.arraycopy(bytes, 0, datas, 0, 16);
		byte[] raw= BluetoothLeService.Decrypt(datas,password);
		String hexString=HexUtils.bytesToHexString(raw);
		if (hexString==null) {
			return;
		}
		// Upper case is needed because the prefix tests below include "050F".
		hexString=hexString.toUpperCase();
		if (hexString.startsWith("0602")) {
			//保存令牌后查询锁状态
			if (raw!=null&&raw.length==16&&raw[0]==6&&raw[1]==2) {
				token[0]=raw[3];
				token[1]=raw[4];
				token[2]=raw[5];
				token[3]=raw[6];
				getLockState();
			}
		}else if (hexString.startsWith("0508")) {
			if (!hexString.startsWith("05080101")) {//检查订单信息
				if (mACache.getAsString(Config.p2_LogId)!=null) {
					handler.sendEmptyMessage(LockingActivity.B_LOCK_SUCESS);
				}
			}
		}else if (hexString.startsWith("0502")) {
			if (!hexString.startsWith("05020101")) {
				if (mACache.getAsString(Config.p2_LogId)!=null) {
                    return;
                }
			}
		}else if (hexString.startsWith("050F")) {
			if (hexString.startsWith("050F0101")) {
				if ("1".equals(mACache.getAsString("riding_status"))) {
					handler.sendEmptyMessage(LockingActivity.B_LOCK_SUCESS);
					isConnected=false;
				}
			}else {
				if ("0".equals(mACache.getAsString("riding_status"))) {
					return;
				}
			}
		}
	}
	private void lockSucess() {
		// All three ids are required. On API_CODE_OK the lock number, order id and KEY are cleared
		// and riding_status becomes "2". onDestroy and checkRideState read "2" as a finished ride.
		userId=mACache.getAsString("user_id");
		if (userId==null||bluetoothLockNumber==null||orderNumber==null) {
			return;
		}
		apiHelper.finishOrder(userId,orderNumber,bluetoothLockNumber,getHttpUIDelegate(),"",new ApiCallback<BaseDTOModel>(){
			@Override
			protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
				super.onApiCallback(response, data);
				if (response.isSuccessful()) {
					if (data==null) {
						Log.e("mtag", logPath+"结束订单回调 data=null");
						return;
					}
					if (Config.API_CODE_OK.equals(data.code)) {
						LockingActivity.closeBluetooth();
						mACache.remove("denumber");
						mACache.remove(Config.p2_LogId);
						mACache.remove("KEY");
						mACache.put("riding_status", "2");
					}
				}
			}
		});
	}
	private void updateOrder() {
		// All ids are re-read from the cache before the request. On API_CODE_OK the event
		// "unlocking_success" is posted. This method runs when an UPDATE_ORDER message arrives.
		orderNumber=mACache.getAsString(Config.p2_LogId);
		if(userId==null){userId=mACache.getAsString("user_id");}
		bluetoothLockNumber=mACache.getAsString("denumber");
		if(orderNumber==null||userId==null||bluetoothLockNumber==null){return;}
		apiHelper.updateBluetoothOrder(userId,orderNumber,bluetoothLockNumber,getHttpUIDelegate(),"",new ApiCallback<BaseDTOModel>(){
			@Override
			protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
				super.onApiCallback(response, data);
				if (response.isSuccessful()) {
					if (data==null) {
						Log.e("mtag", logPath+"更新订单成功 data=null");
						return;
					}
					if (Config.API_CODE_OK.equals(data.code)) {
						EventUtil.post("unlocking_success");
					}
				}
			}
		});
	}
	//查询锁状态
	private void getLockState() {
		// The request carries the four token bytes at positions 4 to 7. It is written only when
		// App currently holds a service.
		sendDataBytes=new byte[]{0x05,0x0E,0x01,0x01,token[0],token[1],token[2],token[3],0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
		if (App.getInstance().getBluetoothLeService()!=null) {
			App.getInstance().getBluetoothLeService().writeCharacteristic(sendDataBytes,mACache.getAsBinary("KEY"));
		}
	}
	/**
	 * The class is static and holds the activity through its context field.
	 * removeCallbacksAndMessages() nulls that field, after which any message whose case uses
	 * context would fail. Its isConnected and connectTimes fields are separate from the activity's
	 * fields of the same names.
	 */
	public static class MyHandler extends Handler {
		private Context context;private ACache mACache;
		private ServiceConnection connection;boolean isConnected=false;private String logPath;private int connectTimes;

		/**
		 * A successful connection resets the retry count, so a later drop again allows five
		 * attempts.
		 */
		public void setConnected(boolean isConnected) {
			this.isConnected = isConnected;
			if (isConnected) {
				connectTimes=0;
			}
		}

		protected MyHandler(Context context,ServiceConnection connection){
			this.context=context;
			this.connection=connection;
			logPath = MyHandler.class.getSimpleName();
			mACache = ACache.get(context);
			connectTimes=0;
			isConnected=false;
		}
		public void removeCallbacksAndMessages() {
			this.removeCallbacksAndMessages(null);
			context=null;
		}

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// The token request is written only if App holds a service when the delayed
				// message fires.
				case GET_TOKEN:
					BluetoothLeService bluetoothLeService=App.getInstance().getBluetoothLeService();
					if (bluetoothLeService!=null) {
						bluetoothLeService.writeCharacteristic(gettoken,mACache.getAsBinary("KEY"));
					}
					break;
				case UPDATE_ORDER:
					((MainActivity)context).updateOrder();
					break;
				case LockingActivity.B_LOCK_SUCESS:
					((MainActivity)context).lockSucess();
					break;
				// With arg1 1 the bind goes through the existing service's context; with 0 it goes
				// through the activity. Both use the same connection, so onServiceConnected runs
				// either way.
				case BIND_B_SERVICE:
					bluetoothLeService=App.getInstance().getBluetoothLeService();
					if (msg.arg1==1) {
						if (bluetoothLeService==null) {
							return;
						}
						bluetoothLeService.bindService(new Intent(context,BluetoothLeService.class),connection,Context.BIND_AUTO_CREATE);
					}else {
						context.bindService(new Intent(context,BluetoothLeService.class),connection,Context.BIND_AUTO_CREATE);
					}
					break;
				case RECONECT:
					// At most five connect attempts are made, one every 5 seconds. For example, a
					// drop at 0 s retries at 0, 5, 10, 15 and 20 s, and the message at 25 s finds
					// the count at 5 and stops. If no service is held, the count does not rise and
					// the message keeps re-posting.
					if(isConnected){return;}
					final String mac;
					if (msg.obj instanceof String) {
						mac = (String) msg.obj;
					}else {
						return;
					}
					if (TextUtils.isEmpty(mac)) {
						return;
					}
					if (connectTimes < 5) {
						bluetoothLeService = App.getInstance().getBluetoothLeService();
						if (bluetoothLeService != null) {
							bluetoothLeService.closeTempt();
							bluetoothLeService.connect(mac);
							connectTimes++;
						}
						postDelayed(new Runnable() {
							@Override
							public void run() {
								obtainMessage(RECONECT, mac).sendToTarget();
							}
						}, 5000);
					}
					break;
				default:
					break;
			}
		}
		
	}
	/**
	 * Blocks overlapping status requests. It is cleared in the response callback.
	 */
	boolean isGettingStatus=false;
	private void getUserStatus(){
		getUserStatus("react");
	}
	/**
	 * The tag travels to onUserStatusGet. "react" shows a toast and navigates; "silence" only
	 * updates the cache.
	 */
	public void getUserStatus(final String myTag){
		if(!isGettingStatus){
			isGettingStatus=true;
			if(TextUtils.isEmpty(mACache.getAsString("access_token"))){
				return;
			}
			userId= mACache.getAsString("user_id");
			if(TextUtils.isEmpty(userId)){return;}
			apiHelper.getUserStatus(userId,getHttpUIDelegate(),getString(R.string.process_get_user_status),new ApiCallback<UserStatusModel>(){
				@Override
				protected void onApiCallback(HttpResponse response, UserStatusModel data) {
					super.onApiCallback(response, data);
					if (response.isSuccessful()) {
						if (data!=null&&Config.API_CODE_OK.equals(data.code)) {
							onUserStatusGet(data,myTag);
						}
					}
					isGettingStatus=false;
				}
			});
		}
	}
	public void onUserStatusGet(UserStatusModel data,String myTag) {
        // Server status maps to the cache: 0 or 1 leads to verification, 2 to bank binding, 3 to
        // the checking screen (each after 2 seconds, and each leaves both flags false). 4 sets
        // both flags true and checks for a ride. 5 sets checked true and success false and shows
        // the failure screen. For example, status "5" makes the next launch take initUI's
        // goCheckFailed branch without a request. A null or unknown status changes nothing.
        String newStatus = data.getData().getR1_Status();
        if (newStatus!=null) {
            switch (newStatus) {
				case "0":
				case "1":
					mACache.put("IS_CHECKED", "false");
					mACache.put("IS_CHECKED_SUCCESS","false");
                    if ("react".equals(myTag)) {
                        toast(R.string.not_request_authentication);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								goAuthentication();
							}
						},2000);
                    }
                    break;
				case "2":
					mACache.put("IS_CHECKED", "false");
					mACache.put("IS_CHECKED_SUCCESS","false");
					if ("react".equals(myTag)) {
                        toast(R.string.not_request_bind_bank);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								goBindBank();
							}
						},2000);
                    }
                    break;
				case "3":
					mACache.put("IS_CHECKED", "false");
					mACache.put("IS_CHECKED_SUCCESS","false");
					if ("react".equals(myTag)) {
                        toast(R.string.request_checking);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								goChecking();
							}
						},2000);
                    }
                    break;
				case "4":
					mACache.put("IS_CHECKED", "true");
					mACache.put("IS_CHECKED_SUCCESS","true");
                    if ("react".equals(myTag)) {
						checkRideState();
                    }
                    break;
				case "5":
					mACache.put("IS_CHECKED", "true");
					mACache.put("IS_CHECKED_SUCCESS","false");
                    if ("react".equals(myTag)) {
                        goCheckFailed();
                    }
                    break;
                default:
                    break;
            }
        }
    }
	/**
	 * Server ride status 0 means no ride. If the cache is not already "2", it becomes "2", and a
	 * "3" left by onDestroy first triggers onChanged(false) on the fragment. Status 1 means
	 * riding. Unless the cache already says "1", it stores "1" and the bike number as denumber,
	 * then calls onChanged(true).
	 */
	private void checkRideState() {
		mACache.getAsString("user_id");
		if(!checkLogin()){return;}
		apiHelper.getRiding(mACache.getAsString("user_id"),getHttpUIDelegate(),"", new ApiCallback<RidingModel>() {
			@Override
			protected void onApiCallback(HttpResponse response, RidingModel data) {
				super.onApiCallback(response, data);
				if (response.isSuccessful()) {
					if (Config.API_CODE_OK.equals(data.code)) {
						int ridingStatus=data.getData().getR5_Status();
						if (ridingStatus==0) {
							if (!"2".equals(mACache.getAsString("riding_status"))) {
								if ("3".equals(mACache.getAsString("riding_status"))) {
									Fragment fragment=getSupportFragmentManager().findFragmentByTag("camelbike");
									if (fragment!=null&&fragment.isAdded()) {
										if (fragment instanceof INoticeRideStausChanged) {
											((INoticeRideStausChanged)fragment).onChanged(false);
										}
									}
								}
								mACache.put("riding_status", "2");
							}
						}else if (ridingStatus==1) {//代表骑行中
							if ("1".equals(mACache.getAsString("riding_status"))) {
								return;
							}
							mACache.put("riding_status", "1");
							mACache.put("denumber", data.getData().getR6_BikeNo());
							Fragment fragment=getSupportFragmentManager().findFragmentByTag("camelbike");
							if (fragment!=null&&fragment.isAdded()) {
								if (fragment instanceof INoticeRideStausChanged) {
									((INoticeRideStausChanged)fragment).onChanged(true);
								}
							}
						}
					}
				}
			}
		});
	}
	/**
	 * 获取签名
	 */
	public void getSignature() {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo("com.obroro.zhipin",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : packageInfo.signatures) {
				MessageDigest messageDigest = MessageDigest.getInstance("SHA");
				messageDigest.update(signature.toByteArray());
				Log.e("hash key", new String(Base64.encode(messageDigest.digest(), 0)));
			}

		} catch (PackageManager.NameNotFoundException e) {
			Log.e("name not found", e.toString());

		} catch (NoSuchAlgorithmException e) {
			Log.e("no such an algorithm", e.toString());

		} catch (Exception e) {
			Log.e("exception", e.toString());

		}
	}
	/**
	 * These request codes must stay distinct from 3, 6, 18, 19 and 36, because onActivityResult
	 * branches on the value.
	 */
	int REQUEST_GO_LOGIN=105;
	private int RequestBP=2;

	/**
	 * 蓝牙连接服务
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			BluetoothLeService bluetoothService = ((BluetoothLeService.LocalBinder) iBinder).getService();
			if (bluetoothService.initBluetooth(Build.VERSION.SDK_INT)) {
				App.getInstance().setBluetoothLeService(bluetoothService);
				BluetoothAdapter bluetoothAdapter = bluetoothService.getmBluetoothAdapter();
				if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
					Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(intent, RequestBP);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Clearing the shared reference makes writes and reconnects skip until the service is
			// bound again.
			App.getInstance().setBluetoothLeService(null);
		}
	};
	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

}
