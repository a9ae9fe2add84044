/*
 * Polls the server for the current user's ride record, publishes it on the event bus and uploads
 * the phone's location while a ride runs. getConnet starts it: on API 21 and up the service is
 * started directly and runs its own 3-second polling thread, while older versions get a repeating
 * 3-second alarm whose every delivery does one poll. stop cancels both paths. The fields
 * stopCheck, rideTime and time carry state between polls and decide when a location upload and an
 * event happen. The user id always comes from ACache under "user_id".
 */
package com.obroro.zhipin.controller.lock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.umeng.socialize.utils.ContextUtil;
import com.obroro.zhipin.Config;
import com.obroro.zhipin.controller.main.CamelBikeFragment;
import com.obroro.zhipin.controller.map.LocationTask;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.ApiHelper;
import com.obroro.zhipin.http.DefaultHttpUIDelegate;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.model.RidingModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.EventUtil;
import com.obroro.zhipin.util.Refer;

public class TimerService extends Service {
    private static final String TAG = "TimerService";
    private ApiHelper apiHelper;
    /**
     * Written on the main thread in onDestroy and read by the polling thread, so volatile makes
     * the stop visible to the loop.
     */
    private volatile boolean pushthread = false;
    private String logPath = "    TimerService    ";
    private int five_meter = -1, meter100 = -1, metter10 = -1;
    private String rideTime = null;
    private String bikeNumber = "";
    /**
     * Value of the "flags" extra that asks for a single poll instead of a loop.
     */
    public static final String CHECK_RIDING_ONCE = "check_once";
    private    boolean stopCheck = false;//结束骑行的地点定位的状态
    private int time = 0;//控制上传间隔时间
    /**
     * Last position received in upLoaeLocation; each new fix overwrites both.
     */
    double mlatitude = 0.0;
    double mlongitude = 0.0;

    public TimerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only used through startService or the alarm.
        throw new UnsupportedOperationException("Not yet implemented");
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            //flags 为 3 时轮询，为 check_once 时单次查询
            if (intent.hasExtra("flags")) {
                if(intent.getStringExtra("flags").equals("3")) {
                    // Below API 21 no thread is started: the repeating alarm set in getConnet
                    // re-delivers this intent every 3 s, so each delivery does one poll.
                    if (Build.VERSION.SDK_INT > 20) { //判断版本是不是 anroid 5.0 及以上
                        getPushThread();
                    } else {
                        getHttp();
                    }

                } else if (CHECK_RIDING_ONCE.equals(intent.getStringExtra("flags"))) {
                    getHttp();
                }
            }
        }
        return super.onStartCommand(intent, startId,3);
    }

    public void getPushThread() {
        // A start with "3" while the loop runs starts no second one. It ends when onDestroy clears
        // pushthread.
        if (pushthread) {
            return;
        }
        pushthread = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (pushthread) {
                    try {
                        // Sleeping before the poll puts the first poll 3 s after start; an
                        // interrupt is only printed and the loop continues while pushthread is
                        // true.
                        Thread.sleep(3000);
                        getHttp();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Posts the ride data only when the cached riding_status is "1" or "2"; it uploads no location
     * and leaves the polling state fields unchanged.
     */
    public void getride(){
        //看 是否存在骑行中的记录  存在返回 骑行信息
        if (apiHelper == null) {
            apiHelper = new ApiHelper(ContextUtil.getContext());
        }
        Refer<Toast> refer = new Refer<>();
        DefaultHttpUIDelegate httpUIDelegate = new DefaultHttpUIDelegate(ContextUtil.getContext(), refer);
        final ACache mACache = ACache.get(this);
        String userId = mACache.getAsString("user_id");
        apiHelper.getRiding(userId, httpUIDelegate, "", new ApiCallback<RidingModel>() {
            @Override
            protected void onApiCallback(HttpResponse httpResponse, RidingModel result) {
                super.onApiCallback(httpResponse, result);
                if (httpResponse.isSuccessful()) {
                    if (result == null) {
                        return;
                    }
                    if (result.code.equals(Config.API_CODE_OK)) {
                        Log.i("evenbus", "**获取骑行状态 ride status : " + result.getData().getR5_Status());
                        String ridingStatus = mACache.getAsString("riding_status");
                        if ("1".equals(ridingStatus) || "2".equals(ridingStatus)) {
                            EventUtil.post(result.getData());
                        }
                    }
                } else {
                    Log.e("evenbus", "获取骑行状态 code message " + (result == null ? null : result.codeMsg));
                }
            }
        });
    }

    /**
     * 轮询骑行状态
     */
    public void getHttp() {
        //看 是否存在骑行中的记录  存在返回 骑行信息
        if (apiHelper == null) {
            // Created once and reused; upLoaeLocation calls apiHelper without a null check, so it
            // depends on this assignment having run first.
            apiHelper = new ApiHelper(this);
        }
        String userId = ACache.get(this).getAsString("user_id");
        Refer<Toast> refer = new Refer<>();
        DefaultHttpUIDelegate httpUIDelegate = new DefaultHttpUIDelegate(this, refer);
        apiHelper.getRiding(userId, httpUIDelegate, "", new ApiCallback<RidingModel>() {
            @Override
            protected void onApiCallback(HttpResponse httpResponse, RidingModel result) {
                super.onApiCallback(httpResponse, result);
                if (httpResponse.isSuccessful()) {
                    if (result == null) {
                        return;
                    }
                    if (result.code.equals(Config.API_CODE_OK)) {
                        Log.i("even bus", "获取骑行信息   状态码" + result.code + " 骑行状态  " +result.getData().getR5_Status());
                        //标示状态 等于0表示 已结束
                        if (result.getData().getR5_Status() == 0) {
                            Log.i("timer", result.codeMsg);
                            if(!stopCheck){
                                upLoaeLocation(userId, result.getData().getR6_BikeNo());
                                EventUtil.post(result.getData());
                                stopCheck = true;
                            }
                        } else {
                            stopCheck = false;
                            EventUtil.post(result.getData());	//更新骑行中的数据
                            // On the first in-progress poll the ride time is stored, a location is
                            // uploaded and the method returns before time++, so the counter starts
                            // with the next poll.
                            if (rideTime == null) { //首次获取骑行时长
                                rideTime = result.getData().getR2_RideTime();
                                upLoaeLocation(userId, result.getData().getR6_BikeNo());
                                return;
                            }
                        }
                        // Counts OK polls and uploads on every fifth; with 3 s polls, time
                        // reaching 5, 10, 15 gives about one upload each 15 s. A finished ride
                        // with stopCheck already true also reaches here and keeps uploading every
                        // fifth poll.
                        time++;
                        if(time %5 == 0 ){
                            upLoaeLocation(userId, result.getData().getR6_BikeNo());
                        }

                    } else {  //结束后
                        Log.i("timer", result.codeMsg);
                        upLoaeLocation(userId, result.getData().getR6_BikeNo());
                        Log.i("evenbus", "发送骑行结束的信息");
                        EventUtil.post(CamelBikeFragment.RIDE_FINISH);
                        Log.d(TAG, "骑行停止");
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Ends the polling loop after its current sleep and poll.
        pushthread = false;
        super.onDestroy();
    }
    /**
     * 开启服务
     */
    public static void getConnet(Context context) {
        Intent intent = new Intent(context, TimerService.class);
        intent.putExtra("flags", "3");
        getConnet(context, intent);
    }

    public static void getConnet(Context context,Intent intent){
        try {
            if (Build.VERSION.SDK_INT > 20) {
                context.startService(intent);
            } else {
                // stop builds its PendingIntent with the same request code 0 but no extras;
                // PendingIntent matching ignores extras, so its cancel finds this alarm.
                PendingIntent pintent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarm = (AlarmManager) context.getSystemService(ALARM_SERVICE);
                // RTC_WAKEUP fires even with the device asleep, first at the current time and then
                // every 3000 ms.
                alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 3 * 1000, pintent);
            }
        }catch (Exception e){
            // Any failure to start is only printed; the caller is not told.
            e.printStackTrace();
        }
    }
    /**
     * 关闭服务
     */
    public static void stop(Context context) {
        Intent intent = new Intent(context, TimerService.class);
        PendingIntent pintent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // Cancels the alarm set below API 21 and stops the service started on API 21 and up.
        alarm.cancel(pintent);
        context.stopService(intent);
    }

    //跟新位置信息
    private void upLoaeLocation(final String userId, final String bike_number) {
        // The fix arrives asynchronously, so the upload happens later than the poll that asked for
        // it.
        new LocationTask(getApplicationContext()).heightPrecisionLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                mlatitude = aMapLocation.getLatitude();
                mlongitude = aMapLocation.getLongitude();
                // The send's response is passed only to the base callback and otherwise ignored.
                apiHelper.sendRidingLocation(userId, bike_number, mlatitude, mlongitude, null, "", new ApiCallback<BaseDTOModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse httpResponse, BaseDTOModel result) {
                        super.onApiCallback(httpResponse, result);
                    }
                });
            }
        });

    }

}
