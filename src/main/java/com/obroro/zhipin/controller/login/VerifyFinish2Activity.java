/*
 * Shows the review state of a submitted verification and lets the user refresh it or leave with a
 * result code. Startup runs the base class's status request, whose outcome reaches the
 * showChecking, showCheckSuccess and showCheckFailed overrides here. It then checks for a stored
 * access token and closes the screen after two seconds if there is none. The completion button's
 * label doubles as state: each show method sets it, and onClick reads it back to choose result 10
 * or 12. Refreshes reuse one lazily built callback and are gated by isCheckingStatus, so only one
 * request is in flight at a time.
 */
package com.obroro.zhipin.controller.login;

import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.controller.TagAndCode;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.UserStatusModel;
import com.obroro.zhipin.pref.ACache;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_verify2)
public class VerifyFinish2Activity extends VerifyFinishActivity implements TagAndCode {
  @ViewById(R.id.tv_check_status)
  TextView tvCheckStatus;
  @ViewById(R.id.iv_verify_complete)
  ImageView ivCheckStatus;
  @ViewById(R.id.btn_complete)
  TextView btnComplete;
  @ViewById(R.id.btn_refresh_status)
  View btnRefresh;
  
  /**
   * Read from the cache in initApi, which runs after the base class has already sent its first
   * status request; later refreshes send this value.
   */
  String userId;
  ACache mACache;
  Handler verifyFinishHandler;
  
  /**
   * Set when a refresh request is sent and cleared at the end of the callback, so taps on refresh
   * while a request is pending are ignored.
   */
  boolean isCheckingStatus = false;
  ApiCallback<UserStatusModel> getStatusCallback;
  
  @Override
  void initUI() {
    // Created before super.initUI and initApi because initApi may post the delayed finish to it.
    verifyFinishHandler = new Handler();
    super.initUI();
    initApi();
  }
  
  @Override
  public void onBackPressed() {
    // Back returns result 13 to the caller instead of a plain cancel.
    setResult(13);
    finish();
  }
  
  public void initApi() {
    mACache = ACache.get(this);
    userId = mACache.getAsString("user_id");
    
    String loginToken = mACache.getAsString("access_token");
    // Without a token the screen shows a notice and closes itself two seconds later with
    // RESULT_CANCELED.
    if (TextUtils.isEmpty(loginToken)) {
      toast(R.string.not_login);
      verifyFinishHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          setResult(RESULT_CANCELED);
          finish();
        }
      }, 2000);
    }
  }
  
  @Override
  public void showChecking() {
    String statusText = getString(R.string.status_checking);
    String noticeText = getString(R.string.checking_notice);
    SpannableString span = new SpannableString(statusText + "\n" + noticeText);
    span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_package_color)), 0, statusText.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    span.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size_6)), 0, statusText.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    
    // The second style starts at statusText.length(), so it covers the newline too. For example,
    // a statusText of 4 chars and a noticeText of 6 give a span of 11, styled [0,4) and [4,11).
    int start = statusText.length();
    int end = span.length();
    span.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size_2)), start, end,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color1)), start, end,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    
    tvCheckStatus.setLineSpacing(getResources().getDimension(R.dimen.verify_finish_line_spacing), 1.0f);
    tvCheckStatus.setText(span);
    // The completed image is shown while review is still pending; only showCheckFailed switches to
    // the failed image.
    ivCheckStatus.setImageResource(R.drawable.verify_complete);
    // Refresh stays visible only in the pending state, where a new status can still arrive.
    btnRefresh.setVisibility(View.VISIBLE);
    setReRegister();
  }
  
  @Override
  public void showCheckSuccess() {
    tvCheckStatus.setText(R.string.status_check_success);
    ivCheckStatus.setImageResource(R.drawable.verify_complete);
    btnRefresh.setVisibility(View.INVISIBLE);
    setGoToMain();
  }
  
  @Override
  public void showCheckFailed() {
    tvCheckStatus.setText(R.string.status_check_failed);
    ivCheckStatus.setImageResource(R.drawable.verify_failed);
    btnRefresh.setVisibility(View.INVISIBLE);
    setReRegister();
  }
  
  public void setReRegister() {
    btnComplete.setText(R.string.btn_re_register);
  }
  
  public void setGoToMain() {
    btnComplete.setText(R.string.go_to_main);
  }
  
  /**
   * Compares the visible label with the string resource, so the answer depends on which show
   * method ran last; if the label matches neither resource, a completion tap does nothing.
   */
  public boolean isReRegister() {
    return btnComplete.getText().toString().equals(getString(R.string.btn_re_register));
  }
  
  public boolean isGoMain() {
    return btnComplete.getText().toString().equals(getString(R.string.go_to_main));
  }
  
  @Click(R.id.btn_refresh_status)
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.iv_back:
        setResult(13);
        finish();
        break;
      
      case R.id.btn_complete:
        if (isReRegister()) {
          setResult(10);
          finish();
        } else if (isGoMain()) {
          setResult(12);
          finish();
        }
        break;
      
      case R.id.btn_refresh_status:
        getUserStatus();
        break;
    }
  }
  
  public void getUserStatus() {
    if (!isCheckingStatus) {
      isCheckingStatus = true;
      // The callback is built once and reused for every refresh.
      if (getStatusCallback == null) {
        getStatusCallback = new ApiCallback<UserStatusModel>() {
          @Override
          protected void onApiCallback(HttpResponse response, UserStatusModel model) {
            super.onApiCallback(response, model);
            
            if (response.isSuccessful()) {
              if (model != null && Config.API_CODE_OK.equals(model.code) && model.getData() != null) {
                String result = model.getData().getR1_Status();
                
                // Status "4" maps to success and "5" to failure; any other value, including "3" or
                // null, is treated as still pending, unlike the base class, which closes the
                // screen for unknown values.
                if ("4".equals(result)) {
                  VerifyFinish2Activity.this.toast(R.string.status_check_success);
                  showCheckSuccess();
                } else if ("5".equals(result)) {
                  VerifyFinish2Activity.this.toast(R.string.status_check_failed);
                  showCheckFailed();
                } else {
                  VerifyFinish2Activity.this.toast(R.string.status_checking);
                  showChecking();
                }
              }
            }
            
            // Runs whether or not the response was successful, so a failed or rejected request
            // still re-enables refresh.
            isCheckingStatus = false;
          }
        };
      }
      
      apiHelper.getUserStatus(userId, getHttpUIDelegate(), getString(R.string.process_get_user_status), getStatusCallback);
    }
  }
}
