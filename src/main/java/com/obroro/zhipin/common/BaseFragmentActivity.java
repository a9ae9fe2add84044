/*
 * Gives every activity a shared base that keeps an optional title view in sync with the activity
 * title and shows messages as one reused toast or as a prompt dialog. It picks API error text from
 * the server response or a code lookup, and creates an ApiHelper during onCreate. It also tracks
 * the handlers made through makeHandler. On destroy it flags each tracked handler as destroyed,
 * drops the list and cancels pending API calls. The title view is looked up only inside
 * setContentView, so title changes made before that are shown only through the copy taken at that
 * point.
 */
package com.obroro.zhipin.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.http.ApiHelper;
import com.obroro.zhipin.http.DefaultHttpUIDelegate;
import com.obroro.zhipin.http.HttpUIDelegate;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.util.Refer;

import java.util.ArrayList;
import java.util.Iterator;

public class BaseFragmentActivity extends FragmentActivity{
    protected HttpUIDelegate httpUIDelegate;
    public ApiHelper apiHelper;
    protected TextView tv_title;

    //=============== toast / dialog 相关 =================
    protected final Refer<Toast> toast = new Refer<>();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Looked up after the super call because the view only exists once the layout is inflated;
        // it stays null for layouts without R.id.tv_title.
        tv_title = findViewById_(R.id.tv_title);
        if (tv_title != null)
            tv_title.setText(getTitle());
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        tv_title = findViewById_(R.id.tv_title);
        if (tv_title != null)
            tv_title.setText(getTitle());
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Before setContentView tv_title is still null and the change is ignored here, but
        // setContentView later copies getTitle, so nothing is lost.
        if (tv_title != null)
            tv_title.setText(title);
    }

    public void toast(@StringRes int msgR){
        toast(getString(msgR));
    }
    /**
     * The first call creates the Toast and later calls reuse it with new text, so quick successive
     * messages replace each other instead of queueing.
     */
    public void toast(String msg) {
        if (toast.obj == null) {
            toast.obj = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.obj.show();
        }else {
            toast.obj.setText(msg);
            toast.obj.show();
        }
    }
    /**
     * The server's codeMsg wins, then the lookup of code in Config.raCodeMsg; a null response
     * falls back to error_service. If the code has no entry either, no dialog is shown.
     */
    public void dialogApi(BaseDTOModel res){
        String msg= null;
        if (res != null)
            msg = res.codeMsg != null ? res.codeMsg : Config.raCodeMsg.get(res.code);
        else
            msg = getString(R.string.error_service);
        if (msg != null) {
            dialogMsg(msg);
        }
    }

    /**
     * Same message choice as dialogApi, shown as the shared toast instead of a dialog.
     */
    public void toastApi(BaseDTOModel res){
        String msg= null;
        if (res != null)
            msg = res.codeMsg != null ? res.codeMsg : Config.raCodeMsg.get(res.code);
        else
            msg = getString(R.string.error_service);
        if (msg != null) {
            toast(msg);
        }
    }

    public void dialogMsg(@StringRes int msgR){
        dialogMsg(getString(msgR));
    }
    public void dialogMsg(String msg){
        new PromptDialog(this).setMessage(msg).show();
    }

    /**
     * Created lazily and handed the same toast holder, so delegate toasts and toast() reuse one
     * Toast.
     */
    public HttpUIDelegate getHttpUIDelegate() {
        if (httpUIDelegate == null)
            httpUIDelegate = new DefaultHttpUIDelegate(this, toast);
        return httpUIDelegate;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        //SwipeRefreshLayout
        if ("android.support.v4.widget.SwipeRefreshLayout".equals(name)) {
            SwipeRefreshLayout view = new SwipeRefreshLayout(context, attrs);
            view.setColorSchemeColors(0xFFFF0000, 0xFFFFFF00, 0xFF0000FF, 0xFF00FF00);
            return view;
        }
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window background is reset before super.onCreate; subclasses can override
        // resetWindowsBackground to keep their own.
        resetWindowsBackground();
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so subclasses can use apiHelper once their own super.onCreate
        // call returns; overriding createApiHelper swaps the helper.
        createApiHelper();
    }

    protected void resetWindowsBackground() {
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Holds every handler made by makeHandler; it stays null until the first call and is nulled
     * again on destroy.
     */
    protected ArrayList<BaseHandler> mHandlers;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandlers != null){
            Iterator<BaseHandler> iterator = mHandlers.iterator();
            // Handlers only get isDestroy set here; code that reads the flag must check it before
            // touching the destroyed activity.
            while (iterator.hasNext())
                iterator.next().isDestroy = true;
            mHandlers = null;
        }
        if (apiHelper != null)
            apiHelper.cancelAll();
    }

    protected void createApiHelper() {
        apiHelper = new ApiHelper(this);
    }

    public BaseHandler makeHandler(Handler.Callback callback){
        if (mHandlers == null) {
            mHandlers = new ArrayList<>();
        }
        // The NULL callback shares one main-looper handler kept at index 0; it is reused when the
        // first entry already uses NULL, otherwise a new one is inserted at the front. Any other
        // callback gets a new handler on the current thread's looper, appended on every call.
        if (callback == BaseHandler.NULL){
            if (mHandlers.isEmpty() ||  mHandlers.get(0).callback != callback){
                BaseHandler handler = new BaseHandler(Looper.getMainLooper(), callback);
                mHandlers.add(0, handler);
                return handler;
            }else{
                return mHandlers.get(0);
            }
        }else {
            BaseHandler handler = new BaseHandler(callback);
            mHandlers.add(handler);
            return handler;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Nullable
    public <T extends View> T findViewById_(@IdRes int id) {
        return super.findViewById(id);
    }
}
