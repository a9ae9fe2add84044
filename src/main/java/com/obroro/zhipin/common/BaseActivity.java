/*
 * Base for the app's activities: title bar text, one shared toast, message dialogs, HTTP UI
 * delegates and lifecycle cleanup. setContentView finds tv_title and fills it from getBarTitle,
 * which subclasses may override. Every toast overload reuses one Toast held in a Refer, and the
 * HTTP delegates receive that same holder. onCreate builds the ApiHelper. onDestroy cancels its
 * requests and flags every handler made by makeHandler as destroyed.
 */
package com.obroro.zhipin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.http.ApiHelper;
import com.obroro.zhipin.http.DefaultHttpUIDelegate;
import com.obroro.zhipin.http.HttpUIDelegate;
import com.obroro.zhipin.http.UnlockHttpDelegate;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.util.Refer;

import java.util.ArrayList;

public class BaseActivity extends Activity
{
    protected HttpUIDelegate httpUIDelegate;
    protected final Refer<Toast> toast = new Refer<>();
    public ApiHelper apiHelper;
    protected TextView tv_title;

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // The lookup runs after inflation so it can succeed; a layout without this id leaves
        // tv_title null, which every later use checks.
        tv_title = findViewById_(R.id.tv_title);
        if (tv_title != null) tv_title.setText(getBarTitle());
    }

    protected CharSequence getBarTitle()
    {
        return getTitle();
    }

    protected void resetWindowsBackground()
    {
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        tv_title = findViewById_(R.id.tv_title);
        if (tv_title != null) tv_title.setText(getBarTitle());
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color)
    {
        // Activity.setTitle stores the new title before calling this, so the default getBarTitle
        // already returns it, while an overridden getBarTitle wins over any title set later.
        super.onTitleChanged(getBarTitle(), color);
        if (tv_title != null) tv_title.setText(getBarTitle());
    }

    @Nullable
    public <T extends View> T findViewById_(@IdRes int id)
    {
        // Relies on the generic findViewById; the cast to T is unchecked, so asking for the wrong
        // view type fails with ClassCastException where the result is assigned.
        return super.findViewById(id);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    public void toast(@StringRes int resId)
    {
        toast(getString(resId));
    }

    public void toast(String text)
    {
        // Only the first call creates the Toast; later calls just swap its text and show it again,
        // so a toast already on screen is updated instead of stacked.
        if (toast.obj == null)
        {
            toast.obj = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            toast.obj.show();
        }else
        {
            toast.obj.setText(text);
            toast.obj.show();
        }
    }

    public void toast(@StringRes int resId, int duration)
    {
        toast(getString(resId), duration);
    }

    public void toast(String text, int duration)
    {
        // The duration only takes effect when this call creates the Toast; once one exists, it
        // keeps the duration it was made with.
        if (toast.obj == null)
        {
            toast.obj = Toast.makeText(this, text, duration);
            toast.obj.show();
        }else
        {
            toast.obj.setText(text);
            toast.obj.show();
        }
    }

    public void dialogMsg(@StringRes int resId)
    {
        dialogMsg(getString(resId));
    }

    public void dialogMsg(String text)
    {
        PromptDialog dlg = new PromptDialog(this);
        dlg.setMessage(text).show();
    }

    public void dialogApi(BaseDTOModel model)
    {
        String text = null;
        // Text comes first from the model's codeMsg, then from the raCodeMsg entry for its code,
        // and a null model falls back to the generic service error. For example, code "10010" with
        // no codeMsg shows the text mapped in Config.
        if (model != null)
        {
            text = model.codeMsg;
            if (text == null) text = Config.raCodeMsg.get(model.code);
        }else
        {
            text = getString(R.string.error_service);
        }

        if (text != null) dialogMsg(text);
    }

    public void toastApi(BaseDTOModel model)
    {
        String text = null;
        if (model != null)
        {
            text = model.codeMsg;
            if (text == null) text = Config.raCodeMsg.get(model.code);
        }else
        {
            text = getString(R.string.error_service);
        }

        if (text != null) toast(text);
    }

    public HttpUIDelegate getHttpUIDelegate()
    {
        if (httpUIDelegate == null)
        {
            httpUIDelegate = new DefaultHttpUIDelegate(this, toast);
        }

        return httpUIDelegate;
    }

    private UnlockHttpDelegate unlockHttpDelegate = null;

    public UnlockHttpDelegate getUnlockHttpDelegate(Handler handler, String lockNumber)
    {
        // Only the first call builds the delegate; the handler and lockNumber passed on later
        // calls are ignored.
        if (unlockHttpDelegate == null)
        {
            unlockHttpDelegate = new UnlockHttpDelegate(this, toast, handler, lockNumber);
        }

        return unlockHttpDelegate;
    }


    public void showSoftInput(View view)
    {
        // A view that cannot be focused in touch mode will not take focus, and the keyboard is
        // requested only once the view is attached and has a window token.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputManager != null && view.getWindowToken() != null)
        {
            inputManager.showSoftInput(view, 0);
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        // Matches the support SwipeRefreshLayout by its full tag name so that every inflated
        // instance gets the app colour plus three fixed spinner colours; any other tag falls
        // through to the default inflation.
        if ("android.support.v4.widget.SwipeRefreshLayout".equals(name))
        {
            SwipeRefreshLayout srl = new SwipeRefreshLayout(context, attrs);
            srl.setColorSchemeColors(getResources().getColor(R.color.app_style), 0xFFFFFF00, 0xFF0000FF, 0xFF00FF00);
            return srl;
        }

        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate and before createApiHelper, so apiHelper is still null inside
        // any override of resetWindowsBackground.
        resetWindowsBackground();

        super.onCreate(savedInstanceState);
        createApiHelper();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Handlers are flagged and the list is dropped after super.onDestroy; a later makeHandler
        // call would start a fresh list.
        if (mHandlers != null)
        {
            for (BaseHandler handler : mHandlers)
                handler.isDestroy = true;
            mHandlers = null;
        }

        if (apiHelper != null) apiHelper.cancelAll();
    }

    protected void createApiHelper()
    {
        apiHelper = new ApiHelper(this);
    }

    protected ArrayList<BaseHandler> mHandlers;

    // 回调为NULL时只保留一个共享的handler，放在列表首位
    public BaseHandler makeHandler(Handler.Callback callback)
    {
        if (mHandlers == null) mHandlers = new ArrayList<>();

        // The shared handler sits at index 0, so the check only needs the first element. Every
        // other callback gets a new main-looper handler appended, even if that same callback was
        // passed before.
        if (callback == BaseHandler.NULL)
        {
            if (!mHandlers.isEmpty()
                    && mHandlers.get(0).callback == BaseHandler.NULL) return mHandlers.get(0);
            BaseHandler handler = new BaseHandler(Looper.getMainLooper(), callback);
            mHandlers.add(0, handler);
            return handler;
        }

        BaseHandler handler = new BaseHandler(Looper.getMainLooper(), callback);
        mHandlers.add(handler);
        return handler;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }
}
