/*
 * Screen where the user types a vehicle number into a grid field and returns it to the caller,
 * with a torch toggle to light the scene. initUI switches the confirm button background whenever
 * the typed length matches R.integer.lock_num_length. onClick accepts only exactly NUM_LENGTH
 * characters and returns them under the extra "bikeNo" with RESULT_OK; back just finishes.
 * isLight, camera and parameter form the shared torch state: openLight fills camera, closeLight
 * releases it and clears it, and onDestroy calls closeLight while isLight is set.
 */
package com.obroro.zhipin.controller.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseActivity;
import com.obroro.zhipin.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 用于手动输入车辆编号
 */
@EActivity(R.layout.activity_inputno)
public class InputNoActivity extends BaseActivity {
    /**
     * Confirm accepts only entries of exactly this length, so 9 or 11 characters get the toast.
     */
    private static final int NUM_LENGTH = 10;                     //车辆编号的长度
    /**
     * onDestroy also reads this to decide whether closeLight must run.
     */
    public boolean isLight = false;                             //是否打开手电筒
    // 控制手电筒
    private android.hardware.Camera camera;
    /**
     * Fetched again on every open and close, then written back with setParameters.
     */
    private android.hardware.Camera.Parameters parameter;
    @ViewById(R.id.pwd_view)
    protected GridPasswordView mPwdView;                //编号输入框
    @ViewById(R.id.btn_sure)
    View mBtnSure;                               //确认按钮
    @ViewById(R.id.iv_light)
    ImageView mIvLight;                            //手电筒状态图标
    private String logPath = "    InputNoActivity ";

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mPwdView.togglePasswordVisibility();
        mPwdView.setOnPasswordChangedListener(new GridPasswordView
                .OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // Only the background changes here. The button stays clickable at any length, and
                // onClick does the real length check.
                if (!TextUtils.isEmpty(psw)
                        && psw.length() == getResources().getInteger(R.integer.lock_num_length)) {
                    mBtnSure.setBackgroundResource(R.drawable.shape_4);
                } else {
                    mBtnSure.setBackgroundResource(R.drawable.shape_btn_bg);
                }
            }

            @Override
            public void onInputFinish(String psw) {
            }
        });
    }

    @Click({R.id.btn_sure, R.id.iv_back, R.id.layout_light})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sure:
                String psw = mPwdView.getPassWord();
                // An empty entry, or any length other than NUM_LENGTH, is rejected and the screen
                // stays open; a 10-character entry passes.
                if (TextUtils.isEmpty(psw)
                        || (psw != null && psw.length() != NUM_LENGTH)) {
                    toast("请输入正确的单车编号");
                } else {
                    // The caller reads the number from the "bikeNo" extra of the result.
                    Intent intent = new Intent();
                    intent.putExtra("bikeNo", psw);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_light:   // 控制灯光
                // isLight and the icon follow the tap. openLight puts them back when the camera
                // cannot be opened.
                if (!isLight) {
                    isLight = true;
                    mIvLight.setVisibility(View.VISIBLE);
                    openLight();
                } else {
                    isLight = false;
                    mIvLight.setVisibility(View.GONE);
                    closeLight();
                }
                break;
            default:
                break;
        }
    }

    /* 开启手电筒 */
    private void openLight() {
        try {
            // The camera is held after this; closeLight switches the flash mode off on this same
            // instance and releases it.
            camera = android.hardware.Camera.open();
            camera.startPreview();
            parameter = camera.getParameters();
            parameter.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameter);
        } catch (Exception ex) {
            // Any failure, including Camera.open returning null, rolls the flag and icon back, so
            // the next tap tries to open the camera again.
            isLight = false;
            mIvLight.setVisibility(View.GONE);
        }
    }

    /* 关闭手电筒 */
    private void closeLight() {
        try {
            parameter = camera.getParameters();
            parameter.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameter);
            camera.release();
            camera = null;
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A torch left on is switched off and its camera released.
        if (isLight) {
            closeLight();
        }
    }
}
