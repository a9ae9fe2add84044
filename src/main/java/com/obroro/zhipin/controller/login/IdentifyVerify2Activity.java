/*
 * A variant of the identity check screen that reuses the parent's name and ID card fields and adds
 * a clear button beside each, shown only while that field has text. Two text watchers are attached
 * in onResume and removed in onPause, so they react only while the screen is in front. Confirm
 * runs the same local checks as the parent and then sends the verification request. The
 * isConfirmClick flag blocks a second send until a check fails, the request fails or the screen
 * pauses. Success ends the screen with result code 15, and both back paths finish it with
 * RESULT_OK.
 */
package com.obroro.zhipin.controller.login;

import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.AlipayModel;
import com.obroro.zhipin.util.StringUtils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_identity2)
public class IdentifyVerify2Activity extends IdentityVerifyActivity {
    /**
     * Clear button for the real name field, assigned when IdentifyVerify2Activity_ binds the
     * layout and shown or hidden by nameTextWatcher.
     */
    @ViewById(R.id.delete_button_name)
    View btDeleteName;
    @ViewById(R.id.delete_button_id)
    View btDeleteId;


    /**
     * Defers to the parent, which creates the cache and sets the status bar;
     * IdentifyVerify2Activity_ calls it after the views are bound.
     */
    @Override
    void initUI() {
        super.initUI();
    }

    /**
     * Keeps the name clear button in step with the text: visible while there is at least one
     * character, INVISIBLE (still taking its layout space) when empty.
     */
    TextWatcher nameTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                btDeleteName.setVisibility(View.VISIBLE);
            } else {
                btDeleteName.setVisibility(View.INVISIBLE);
            }
        }

        //编辑框的内容发生改变之前的回调方法
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        //编辑框的内容正在发生改变时的回调方法 >>>用户重新输入内容
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };
    /**
     * Same rule as nameTextWatcher, applied to the ID card field and its clear button.
     */
    TextWatcher idCardTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                btDeleteId.setVisibility(View.VISIBLE);
            } else {
                btDeleteId.setVisibility(View.INVISIBLE);
            }
        }

        //编辑框的内容发生改变之前的回调方法
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        //编辑框的内容正在发生改变时的回调方法 >>>用户重新输入内容
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };
    /**
     * True while a confirm is being handled or its request is pending; every failure path sets it
     * back to false so the user can try again.
     */
    boolean isConfirmClick = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Attached here and removed in onPause, so each resume adds exactly one of each watcher.
        addTextWatcher();
    }

    @Override
    protected void onPause() {
        super.onPause();

        removeTextWatcher();
        // Lets confirm be tapped again after the screen comes back, even if a request sent earlier
        // has not answered yet.
        isConfirmClick = false;
    }

    @Override
    public void onBackPressed() {
        // Replaces the parent's RESULT_CANCELED, so the caller gets RESULT_OK when the user leaves
        // this screen by the back key.
        setResult(RESULT_OK);
        this.finish();
    }

    @Override
    protected void back() {
        // Same result as onBackPressed, for the in-screen back action.
        setResult(RESULT_OK);
        this.finish();
    }

    public void addTextWatcher() {
        mEtRealName.addTextChangedListener(nameTextWatcher);
        mEtIdCard.addTextChangedListener(idCardTextWatcher);
    }

    public void removeTextWatcher() {
        mEtRealName.removeTextChangedListener(nameTextWatcher);
        mEtIdCard.removeTextChangedListener(idCardTextWatcher);
    }

    /**
     * Handles the two clear buttons and confirm, which IdentifyVerify2Activity_ forwards here. It
     * does not call the parent's onClick, so the parent's confirm flow never runs on this screen.
     */
    @Override
    @Click({R.id.delete_button_name, R.id.delete_button_id})
    public void onClick(View v) {
        switch (v.getId()) {
            // Sets RESULT_OK through back() and then asks for the transition-aware finish.
            case R.id.iv_back:
                back();
                ActivityCompat.finishAfterTransition(this);
                break;
            case R.id.delete_button_name:
                // Clearing fires the watcher, which hides this button again.
                mEtRealName.setText(null);
                break;
            case R.id.delete_button_id:
                mEtIdCard.setText(null);
                break;
            case R.id.btn_confirm:
                // Drops repeated taps while one confirm is still in progress.
                if (isConfirmClick) {
                    return;
                }
                isConfirmClick = true;
                String id = mACache.getAsString("user_id");
                String realName = mEtRealName.getText().toString();
                String idCard = mEtIdCard.getText().toString();
                // Only a trailing lowercase x triggers the change, and then every x is uppercased;
                // for example 12345678901234567x becomes 12345678901234567X before the check.
                if (idCard.endsWith("x"))
                    idCard = idCard.replace('x', 'X');
                // The ID card is checked before the name. An invalid ID therefore wins even when
                // the name is empty, and the ID field is wiped for re-entry.
                if (!StringUtils.checkIdCard(idCard)) {
                    toast(R.string.incorrect_idcard);
                    mEtIdCard.setText("");
                    isConfirmClick = false;
                    return;
                }
                if (TextUtils.isEmpty(realName)) {
                    toast(R.string.not_complete);
                    isConfirmClick = false;
                    return;
                }

                // Both the user id and an access token must be cached; otherwise the not-logged-in
                // message is shown and no request is sent.
                if (id != null && mACache.getAsString("access_token") != null) {
                    apiHelper.getIdVerify(id, realName, idCard, getHttpUIDelegate(), "认证中", new ApiCallback<AlipayModel>() {

                        @Override
                        protected void onApiCallback(HttpResponse response, AlipayModel model) {
                            super.onApiCallback(response, model);
                            if (response.isSuccessful()) {
                                // Only an OK code ends the screen with result 15; any other code
                                // shows the server's message and unlocks confirm.
                                if (model.code.equals(Config.API_CODE_OK)) {
                                    setResult(15);
                                    finish();
                                } else {
                                    toast(model.codeMsg);
                                    isConfirmClick = false;
                                }
                            } else {
                                // A failed HTTP response unlocks confirm without showing anything
                                // here.
                                isConfirmClick = false;
                            }

                        }
                    });

                } else {
                    toast(R.string.not_login);
                    isConfirmClick = false;
                }
                break;
            default:
                break;
        }
    }
}
