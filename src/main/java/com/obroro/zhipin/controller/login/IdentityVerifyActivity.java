/*
 * Identity verification screen where the user enters a real name and an ID card number. The input
 * is checked locally, and then a verification request is sent for the cached user. A successful
 * answer opens VerifyFinishActivity_ for a result, and onActivityResult turns that screen's result
 * into this screen's own. Both back paths report RESULT_CANCELED. mACache is created in initUI
 * after the views are bound and is read on every confirm, so initUI has to run before any click.
 */
package com.obroro.zhipin.controller.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseBackActivity;
import com.obroro.zhipin.controller.TagAndCode;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.AlipayModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.StatusUtil;
import com.obroro.zhipin.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_identity)
public class IdentityVerifyActivity extends BaseBackActivity implements TagAndCode {
    /**
     * Source of user_id and access_token; null until initUI runs.
     */
    protected ACache mACache;
    @ViewById(R.id.et_realname)
    protected EditText mEtRealName;
    @ViewById(R.id.et_idcard)
    protected EditText mEtIdCard;
    private String logPath = "    IdentityVerifyActivity  ";

    @AfterViews
    void initUI() {
        // Must be set here, because onClick reads the cache without a null check.
        mACache = ACache.get(this);
        StatusUtil.setStatus(this, getResources().getColor(R.color.white), true);
    }

    @Override
    protected void back() {
        setResult(RESULT_CANCELED);
        super.back();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }


    /**
     * Request code for the finish screen, matched again in onActivityResult.
     */
    final int REQUEST_GO_BANK_VERIFY = 6;

    @Click(R.id.btn_confirm)
    @Override
    public void onClick(View v) {
        // The base class sees every click first, including confirm.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_confirm:
                String id = mACache.getAsString("user_id");
                String realName = mEtRealName.getText().toString();
                String idCard = mEtIdCard.getText().toString();
                // Only a trailing lowercase x triggers the replace, which then uppercases every x
                // in the number.
                if (idCard.endsWith("x"))
                    idCard = idCard.replace('x', 'X');
                // Checks run in the order ID card, name, login; each failure shows a message and
                // returns before any request is made.
                if (!StringUtils.checkIdCard(idCard)) {
                    toast(R.string.incorrect_idcard);
                    mEtIdCard.setText("");
                    return;
                }
                if (TextUtils.isEmpty(realName)) {
                    toast(R.string.not_complete);
                    return;
                }
                // Either missing value counts as not logged in.
                if (id == null || mACache.getAsString("access_token") == null) {
                    toast(R.string.not_login);
                    return;
                }

                // The request goes through apiHelper with the delegate from getHttpUIDelegate(),
                // and its answer arrives in the callback below.
                apiHelper.getIdVerify(id, realName, idCard, getHttpUIDelegate(), "认证中", new ApiCallback<AlipayModel>() {

                    @Override
                    protected void onApiCallback(HttpResponse response, AlipayModel model) {
                        super.onApiCallback(response, model);
                        if (response.isSuccessful()) {
                            // Only an OK code opens the finish screen; other codes show the
                            // server's message, and a failed HTTP response shows nothing here.
                            if (model.code.equals(Config.API_CODE_OK)) {
                                model.getData().getR1_Certification();
                                startActivityForResult(new Intent(IdentityVerifyActivity.this, VerifyFinishActivity_.class), REQUEST_GO_BANK_VERIFY);
                            } else {
                                toast(model.codeMsg);
                            }
                        }

                    }
                });
                break;
            default:
                break;
        }
    }

    //认证完成跳转 返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GO_BANK_VERIFY:
                // Result code 10 from the finish screen is passed on and closes this screen; any
                // other result, including a cancel, sets RESULT_OK and leaves this screen open.
                if (resultCode == 10) {
                    setResult(10);
                    finish();
                } else {
                    setResult(RESULT_OK);
                }
                break;
        }
    }

}
