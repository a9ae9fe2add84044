/*
 * Base fragment that forwards toasts, dialogs and the HTTP UI delegate to its host activity. It
 * keeps its own ApiHelper and handler list tied to attachment. onAttach creates the ApiHelper from
 * the context. onDetach cancels that ApiHelper's requests and marks every handler made by
 * makeHandler as destroyed.
 */
package com.obroro.zhipin.common;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import com.obroro.zhipin.http.ApiHelper;
import com.obroro.zhipin.http.HttpUIDelegate;
import com.obroro.zhipin.model.BaseDTOModel;

import java.util.ArrayList;

public class BaseFragment extends Fragment
{
    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    public BaseFragmentActivity getAppActivity()
    {
        // The host must be a BaseFragmentActivity or this cast throws ClassCastException; before
        // attach or after detach getActivity returns null, so each forwarding method below then
        // throws NullPointerException.
        return (BaseFragmentActivity) getActivity();
    }

    public void toast(@StringRes int resId)
    {
        getAppActivity().toast(resId);
    }

    public void toast(String text)
    {
        getAppActivity().toast(text);
    }

    public void toastApi(BaseDTOModel model)
    {
        getAppActivity().toastApi(model);
    }

    public void dialogMsg(@StringRes int resId)
    {
        getAppActivity().dialogMsg(resId);
    }

    public void dialogMsg(String text)
    {
        getAppActivity().dialogMsg(text);
    }

    public void dialogApi(BaseDTOModel model)
    {
        getAppActivity().dialogApi(model);
    }

    public HttpUIDelegate getHttpUIDelegate()
    {
        return getAppActivity().getHttpUIDelegate();
    }


    public ApiHelper apiHelper;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        createApiHelper(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        if (mHandlers != null)
        {
            for (BaseHandler handler : mHandlers)
                handler.isDestroy = true;
            mHandlers = null;
        }

        // Cancelling here ties pending requests to attachment, so they stop as soon as the
        // fragment leaves its activity.
        if (apiHelper != null) apiHelper.cancelAll();
    }

    protected void createApiHelper(Context context)
    {
        apiHelper = new ApiHelper(context);
    }

    protected ArrayList<BaseHandler> mHandlers;

    public BaseHandler makeHandler(Handler.Callback callback)
    {
        if (mHandlers == null) mHandlers = new ArrayList<>();

        if (callback == BaseHandler.NULL)
        {
            if (!mHandlers.isEmpty()
                    && mHandlers.get(0).callback == BaseHandler.NULL) return mHandlers.get(0);
            // Unlike BaseActivity, this uses the one-argument BaseHandler constructor instead of
            // passing the main looper; the sharing rule for NULL callbacks is the same.
            BaseHandler handler = new BaseHandler(callback);

            mHandlers.add(0, handler);
            return handler;
        }

        BaseHandler handler = new BaseHandler(callback);
        mHandlers.add(handler);
        return handler;
    }
}
