/*
 * Holds process-wide shared objects: the Application instance, a background executor, a
 * main-thread handler and the Bluetooth lock service reference. onCreate stores the instance and
 * builds the handler, so the static accessors and runOnUIThread only work after it has run. It
 * then starts the Sugar ORM, the image loader and crash reporting.
 */
package com.obroro.zhipin;

import android.app.Application;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obroro.zhipin.common.BaseHandler;
import com.obroro.zhipin.controller.bluetooth.BluetoothLeService;
import com.orm.SugarContext;
import com.tencent.bugly.Bugly;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class App extends Application
{
    /** Bugly 的应用 ID (占位) */
    private static final String BUGLY_APP_ID = "0000000000";

    private static App instance;
    /**
     * Created when the class loads and shared by every caller; a cached pool starts threads on
     * demand and reuses idle ones.
     */
    private static final ExecutorService BACK_EXECUTOR = Executors.newCachedThreadPool();

    private BaseHandler handler;
    private BluetoothLeService bluetoothLeService;

    /**
     * Returns null until onCreate has run; getInstance returns the same object.
     */
    public static App self()
    {
        return instance;
    }

    public static App getInstance()
    {
        return instance;
    }

    public static Executor getBackExecutor()
    {
        return BACK_EXECUTOR;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        handler = new BaseHandler(Looper.getMainLooper(), BaseHandler.NULL);
        SugarContext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        Bugly.init(this, BUGLY_APP_ID, false);
    }

    @Override
    public void onTerminate()
    {
        SugarContext.terminate();
        super.onTerminate();
    }

    public BaseHandler getHandler()
    {
        return handler;
    }

    public void runOnUIThread(Runnable runnable)
    {
        // Always posts to the main looper, so the runnable runs later even when called from the
        // main thread.
        handler.post(runnable);
    }

    public BluetoothLeService getBluetoothLeService()
    {
        return bluetoothLeService;
    }

    public void setBluetoothLeService(BluetoothLeService bluetoothLeService)
    {
        // Only stores the reference; the getter returns null until a caller sets it.
        this.bluetoothLeService = bluetoothLeService;
    }
}
