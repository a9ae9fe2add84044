/*
 * Base screen for the verification result: once views are bound it requests the review status for
 * the cached user id, stores the returned status in the cache and dispatches it through
 * onStatusGet to the showChecking, showCheckSuccess and showCheckFailed hooks, which are empty
 * here and overridden by subclasses. An unrecognised status clears the cached check flags and
 * closes the screen after two seconds, and onDestroy drops that pending close.
 */
package com.obroro.zhipin.controller.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseBackActivity;
import com.obroro.zhipin.controller.main.MainActivity_;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.UserStatusModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_verify)
public class VerifyFinishActivity extends BaseBackActivity {
    Handler verifyFinishHandler;
    private ACache mACache;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, Color.WHITE, true);
        verifyFinishHandler = new Handler();

        mACache = ACache.get(this);
        String userId = mACache.getAsString("user_id");
        // With no cached user id no request is sent and the screen stays in its layout's initial
        // state.
        if (!TextUtils.isEmpty(userId)) {
            getUserStatus(userId);
        }
    }

    @Click(R.id.btn_complete)
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_complete) {
            // CLEAR_TOP brings an existing main screen forward and removes the activities above
            // it.
            startActivity(new Intent(this, MainActivity_.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }

    @Override
    public void toast(String msg) {
        // Both toast overloads force the long duration for this screen and its subclasses.
        toast(msg, Toast.LENGTH_LONG);
    }

    @Override
    public void toast(int msgId) {
        toast(msgId, Toast.LENGTH_LONG);
    }

    private void getUserStatus(String userId) {
        apiHelper.getUserStatus(userId, getHttpUIDelegate(), "获取中", new ApiCallback<UserStatusModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, UserStatusModel model) {
                super.onApiCallback(response, model);
                // Failed, empty or non-OK responses are dropped silently, leaving the screen
                // unchanged.
                if (!response.isSuccessful() || model == null || !Config.API_CODE_OK.equals(model.code))
                    return;

                UserStatusModel.Data data = model.getData();
                if (data == null)
                    return;
                // The raw status is cached under the key "0" before dispatch.
                mACache.put("0", data.getR1_Status());
                onStatusGet(data.getR1_Status());
            }
        });
    }

    public void onStatusGet(String R1_Status) {
        // Only "3", "4" and "5" are handled; the outer check also keeps null out of the string
        // switch, which would otherwise throw a NullPointerException.
        if ("3".equals(R1_Status) || "4".equals(R1_Status) || "5".equals(R1_Status)) {
            switch (R1_Status) {

                case "3":
                    showChecking();
                    break;
                case "4":
                    showCheckSuccess();
                    break;
                case "5":
                    showCheckFailed();
                    break;
            }
        } else {
            mACache.put("IS_CHECKED", "false");
            mACache.put("IS_CHECKED_SUCCESS", "false");
            toast(R.string.error_not_checking);
            verifyFinishHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        }
    }

    public void showChecking() {
    }

    public void showCheckSuccess() {
    }

    public void showCheckFailed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the delayed finish so it cannot run after the activity is destroyed.
        verifyFinishHandler.removeCallbacksAndMessages(null);
    }
}
