/*
 * Card-binding screen: the user types a card number into mEtPhone and a holder name into mEtName,
 * and confirm sends them with the cached user id to apiHelper.bindBankCard. initUI attaches text
 * watchers that toggle the clear icons and the confirm button's background and, after each
 * non-empty number edit, schedule the checkBankNumber runnable 500 ms later. The runnable calls
 * the checkBankNumber method, empty here, so a subclass can supply the lookup. A successful bind
 * ends the screen with result code 14, while a failure toasts the server message or a default
 * text.
 */
package com.obroro.zhipin.controller.login;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseBackActivity;
import com.obroro.zhipin.controller.TagAndCode;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_bindcard)
public class BindCardActivity extends BaseBackActivity implements TagAndCode {
    @ViewById(R.id.tv_bank)
    TextView mTvBank;
    @ViewById(R.id.et_name)
    EditText mEtName;
    @ViewById(R.id.et_phone)
    EditText mEtPhone;

    @ViewById(R.id.btn_confirm)
    Button mBtnConfirm;

    @ViewById(R.id.iv_clean_phone)
    View mIvCleanPhone;
    /**
     * 清除姓名
     */

    @ViewById(R.id.iv_clean_name)
    View mIvCleanName;
    /**
     * Read by the name watcher to choose the button look; assigned through setBankName.
     */
    String bankName;

    /**
     * Stores the name and shows it, or the unknown-bank text when it is null or empty; the views
     * must already be bound because it writes mTvBank.
     */
    public void setBankName(String bankName) {
        this.bankName = bankName;
        if (TextUtils.isEmpty(bankName))
            mTvBank.setText(R.string.unknown_bank_name);
        else{
            mTvBank.setText(bankName);

        }
    }

    Handler bindCardHandler;

    @AfterViews
    void initUI() {
        bindCardHandler = new Handler();
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the number watcher, this one ignores the number's length and checks
                // bankName, so the button look follows whichever field changed last.
                String name = s.toString();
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables the button look only for exactly 11 characters plus a non-empty name: 11
                // digits with name A give shape_4, and a 12th digit greys it; afterTextChanged
                // runs next and greys it again when the field is empty.
                String phone = s.toString();
                if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                    mBtnConfirm.setBackgroundResource(R.drawable.shape_4_unable);
                } else {
                    String name = mEtName.getText().toString();
                    if (TextUtils.isEmpty(name)) {
                        mBtnConfirm.setBackgroundResource(R.drawable.shape_4_unable);
                    } else {
                        mBtnConfirm.setBackgroundResource(R.drawable.shape_4);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = s.toString();
                // Stamped before the lookup is posted, so the run 500 ms later sees 500 ms elapsed.
                cardNo = phone;
                lastBankNoChangeTime = System.currentTimeMillis();
                if (TextUtils.isEmpty(phone)) {
                    mIvCleanPhone.setVisibility(View.GONE);
                    mBtnConfirm.setBackgroundResource(R.drawable.shape_4_unable);
                } else {
                    mIvCleanPhone.setVisibility(View.VISIBLE);
                    if (bindCardHandler != null) {
                        bindCardHandler.removeCallbacks(checkBankNumber);
                        bindCardHandler.postDelayed(checkBankNumber, 500L);
                    }
                }
            }
        });
    }

    protected String cardNo;
    /**
     * Debounce guard that calls the lookup only when 500 ms have passed since the last edit: edits
     * at 0 and 300 ms post runs at 500 and 800 ms, the first is removed, and the 800 ms run sees
     * 500 ms. The call inside run resolves to the method, not this field, and a subclass override
     * runs.
     */
    Runnable checkBankNumber = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - lastBankNoChangeTime >= 500L) {
                checkBankNumber();
            }
        }
    };
    /**
     * Updated by the number watcher on every change, including a clear, and compared by the
     * runnable.
     */
    long lastBankNoChangeTime = System.currentTimeMillis();

    /**
     * Empty hook; a subclass overrides it to look up the bank for cardNo.
     */
    public void checkBankNumber() {

    }

    public void onBindSuccess() {
        goToVerifyFinish();
    }

    /**
     * Sets result code 14 before finishing, so the caller sees 14 rather than the RESULT_OK used
     * for back.
     */
    public void goToVerifyFinish() {
        setResult(14);
        finish();
    }

    public void onBindFailed(String codeMsg) {
        if (!TextUtils.isEmpty(codeMsg)) {
            toast(codeMsg);
            return;
        }
        toast(R.string.faild_bind_bank_card);
    }
    /**
     * Both toast overloads force the long duration for every message on this screen and its
     * subclasses.
     */
    @Override
    public void toast(int resId) {
        super.toast(resId, Toast.LENGTH_LONG);
    }

    @Override
    public void toast(String msg) {
        super.toast(msg, Toast.LENGTH_LONG);
    }

    /**
     * The subclass hooks each listed id to this method.
     */
    @Click({R.id.iv_clean_phone, R.id.iv_clean_name, R.id.btn_confirm})

    protected void Click(View view) {

        switch (view.getId()) {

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
                // Read from the cache on each confirm and not checked here, so it may be null when
                // nothing is cached.
                String userId = ACache.get(this).getAsString("user_id");
                // The number from mEtPhone goes in both the second and fourth arguments, with the
                // name third; a response that is not successful gets no handling beyond the parent
                // callback.
                apiHelper.bindBankCard(userId, phone, name, phone, getHttpUIDelegate(), "提交中", new ApiCallback<BaseDTOModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse response, BaseDTOModel model) {
                        super.onApiCallback(response, model);
                        if(response.isSuccessful()){
                            if(model.code.equals(Config.API_CODE_OK)){
                                toast("添加成功");
                                onBindSuccess();
                            }else{
                                onBindFailed(model.codeMsg);
                            }
                        }
                    }
                });

                break;
        }
    }
}
