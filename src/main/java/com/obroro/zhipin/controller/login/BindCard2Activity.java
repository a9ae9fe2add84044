/*
 * Second card-binding screen that reuses the parent's views, debounce runnable and bind-result
 * handling, but attaches its own watchers, bank lookup and bind request. initUI builds a
 * BindBankCardHelper whose callback sends the outcome to onBindSuccess or onBindFailed, and
 * assigns it to iBindBankHelper only when a cached user id exists. Number edits are debounced by
 * the inherited checkBankNumber runnable, which ends in the overridden checkBankNumber; its reply
 * fills mTvBank through queryBankModelApiCallback. Confirm and skip both send through
 * iBindBankHelper, while back finishes with RESULT_OK.
 */
package com.obroro.zhipin.controller.login;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.BindBankCardHelper;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.http.interfaces.IBindBankHelper;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.model.QueryBankModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.StatusUtil;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_bindcard2)
public class BindCard2Activity extends BindCardActivity {
    /**
     * Read from the cache at the end of initUI and sent with every bank lookup; it can be empty,
     * because the number watcher is attached before the not-logged-in check returns.
     */
    String userId;
    IBindBankHelper iBindBankHelper;
    BindBankCardHelper bankCardHelper;
    /**
     * Set on the first skip tap and not cleared in this class, so at most one skip request is sent
     * per screen instance.
     */
    boolean isSkipBankCardClick = false;
    @Override
    void initUI() {
        bindCardHandler = new Handler();
        StatusUtil.setStatus(this, "#FFFFFF", true);

        mEtName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String name = editable.toString();
                if (TextUtils.isEmpty(name)) {
                    mIvCleanName.setVisibility(View.GONE);
                    mBtnConfirm.setBackgroundResource(R.drawable.shape_4_unable);
                } else {
                    mIvCleanName.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(bankName))
                        mBtnConfirm.setBackgroundResource(R.drawable.shape_4_unable);
                    else {
                        mBtnConfirm.setBackgroundResource(R.drawable.shape_4);
                    }
                }
            }
        });

        mEtPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String phone = editable.toString();
                // Written on every change, including a change to empty, and read later by
                // checkBankNumber. The time is stamped before the lookup is posted, so the run
                // 500 ms later sees 500 ms elapsed.
                cardNo = phone;
                lastBankNoChangeTime = System.currentTimeMillis();
                // Clearing the field posts no lookup, and a lookup still pending from an earlier
                // edit is skipped by the runnable's 500 ms check: typed at 0 ms and cleared at 300
                // ms, the run at 500 ms sees 200 ms.
                if (TextUtils.isEmpty(phone)) {
                    mIvCleanPhone.setVisibility(View.GONE);
                    mBtnConfirm.setBackgroundResource(R.drawable.shape_4_unable);
                } else {
                    mIvCleanPhone.setVisibility(View.VISIBLE);
                    if (bindCardHandler != null) {
                        // Replacing the pending post means only the last edit in a burst triggers
                        // a lookup: edits at 0, 200 and 400 ms give one lookup at 900 ms.
                        bindCardHandler.removeCallbacks(checkBankNumber);
                        bindCardHandler.postDelayed(checkBankNumber, 500L);
                    }
                }
            }
        });
        bankCardHelper = new BindBankCardHelper(this);
        bankCardHelper.setCallback(new ApiCallback<BaseDTOModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, BaseDTOModel model) {
                super.onApiCallback(response, model);

                // Config.API_CODE_OK.equals tolerates a null code; a failure with a model passes
                // its codeMsg, possibly empty, and onBindFailed then falls back to the default
                // text, while a null model passes null.
                if (response.isSuccessful() && model != null && Config.API_CODE_OK.equals(model.code)) {
                    onBindSuccess();
                } else {
                    if (model != null) {
                        onBindFailed(model.codeMsg);
                        return;
                    }
                    onBindFailed(null);

                }
            }
        });
        bankCardHelper.setDelegate(getHttpUIDelegate());
        userId = ACache.get(this).getAsString("user_id");
        // With no cached user id, the screen closes after 2 s. It returns before the helper gets a
        // user id and before iBindBankHelper is assigned, so skip does nothing meanwhile.
        if (TextUtils.isEmpty(userId)) {
            toast(R.string.not_login);
            bindCardHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);//延迟跳转
            return;
        }
        // The user id and process label are set before the helper is exposed through
        // iBindBankHelper, so every bind request made from this screen carries them.
        bankCardHelper.setUserId(userId);
        bankCardHelper.setProcess(getString(R.string.process_bind_card));
        iBindBankHelper=bankCardHelper;
    }

    /**
     * Sends a bind with three empty strings; the result reaches the same helper callback, so a
     * success finishes with result 14 like a normal bind.
     */
    public void onSkipBankCard(View view){
        if (!isSkipBankCardClick && iBindBankHelper != null){
            isSkipBankCardClick=true;
            iBindBankHelper.bindBankCard("","","");
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void back() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Called from the parent's debounced runnable with the cardNo stored by the number watcher;
     * the reply goes to queryBankModelApiCallback.
     */
    @Override
    public void checkBankNumber() {
        apiHelper.queryBank(userId,cardNo,getHttpUIDelegate(),getString(R.string.process_query_card_name),queryBankModelApiCallback);

    }
    /**
     * Shows the returned bank name and sets the button look from the name field; a successful
     * reply with an empty bank name, or any failure, ends with the unknown-bank text, and only a
     * failure with a non-empty codeMsg also toasts it.
     */
    ApiCallback<QueryBankModel> queryBankModelApiCallback=new ApiCallback<QueryBankModel>() {
        @Override
        protected void onApiCallback(HttpResponse response, QueryBankModel model) {
            super.onApiCallback(response, model);


            if (response.isSuccessful() && model != null && Config.API_CODE_OK.equals(model.code)) {
                String bankNameTemp = model.getData().getR1_BankName();
                if (!TextUtils.isEmpty(bankNameTemp)) {
                    mTvBank.setText(bankNameTemp);
                    if (TextUtils.isEmpty(mEtName.getText()))
                        mBtnConfirm.setBackgroundResource(R.drawable.shape_4_unable);
                    else {
                        mBtnConfirm.setBackgroundResource(R.drawable.shape_4);
                    }
                    return;
                }
            } else if (model != null && !TextUtils.isEmpty(model.codeMsg)) {
                toast(model.codeMsg);
            }
            mTvBank.setText(R.string.unknown_bank_name);
        }
    };

    @Override
    public void Click(View view) {

        switch (view.getId()) {
            case R.id.iv_back:
                setResult(RESULT_OK);
                this.back();
                break;
            case R.id.iv_clean_phone:
                mEtPhone.setText("");
                mIvCleanPhone.setVisibility(View.GONE);
                break;
            case R.id.iv_clean_name:
                mEtName.setText("");
                mIvCleanName.setVisibility(View.GONE);
                break;
            case R.id.btn_confirm:

                String phone = mEtPhone.getText().toString();
                String name = mEtName.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    toast(R.string.hint_input_bank_number);
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    toast(R.string.empty_bank_user_name);
                    return;
                }
                // Arguments are the name, the number from mEtPhone and whatever mTvBank shows,
                // which after a failed lookup is the unknown-bank text.
                iBindBankHelper.bindBankCard(name,phone,mTvBank.getText().toString() );
                break;
        }
    }
}
