/*
 * Invite code entry screen that hands the typed code back to the caller. A text watcher keeps the
 * Next button enabled and the clear button visible only while the field has text. The watcher is
 * attached in onResume, run once right away for any text already there, and removed in onPause.
 * Next returns the code in the TAG_INVITE_CODE extra with RESULT_OK, and the back-to-login button
 * finishes with result code 17.
 */
package com.obroro.zhipin.controller.login;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseBackActivity;
import com.obroro.zhipin.controller.TagAndCode;
import com.obroro.zhipin.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_invite_code)
public class InviteCodeActivity extends BaseBackActivity implements TagAndCode {
    @ViewById(R.id.et_invite_code)
    EditText etInviteCode;
    @ViewById(R.id.delete_button)
    View deleteButton;
    @ViewById(R.id.button_next)
    View nextButton;
    /**
     * The Next state and the clear button follow the same test: at least one character in the
     * field.
     */
    TextWatcher etInviteCodeTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            enableButton(s.length() > 0);
            if (s.length() > 0) {
                showDeleteButton();
            } else {
                hideDeleteButton();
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

    @AfterViews
    public void initUi() {
        StatusUtil.setStatus(this, Color.WHITE, true);
        // Next starts disabled; onResume then sets it from the actual text.
        nextButton.setEnabled(false);
    }

    /**
     * Every text toast on this screen uses the long duration.
     */
    @Override
    public void toast(String text) {
        toast(text, Toast.LENGTH_LONG);
    }

    /**
     * Same long duration for messages given by resource id.
     */
    @Override
    public void toast(int subject) {
        toast(subject, Toast.LENGTH_LONG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        addTextWatcher();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching here keeps the next onResume from adding a second copy of the watcher.
        remoteTextWatcher();
    }

    public void addTextWatcher() {
        etInviteCode.addTextChangedListener(etInviteCodeTextWatcher);
        // Text restored before the watcher was attached sets Next and the clear button too.
        etInviteCodeTextWatcher.afterTextChanged(etInviteCode.getText());
    }

    public void remoteTextWatcher() {
        etInviteCode.removeTextChangedListener(etInviteCodeTextWatcher);
    }

    public void showDeleteButton() {
        deleteButton.setVisibility(View.VISIBLE);
    }

    public void hideDeleteButton() {
        // INVISIBLE keeps the button's layout space, so the field does not shift when the button
        // appears.
        deleteButton.setVisibility(View.INVISIBLE);
    }

    public void enableButton(boolean isEnable) {
        nextButton.setEnabled(isEnable);
    }

    /**
     * Handles the three listed buttons; any other id falls through the switch and does nothing.
     */
    @Click({R.id.bt_back_to_login, R.id.button_next, R.id.delete_button})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_back_to_login:
                // Finishes with result code 17 and no data.
                setResult(17);
                finish();
                break;
            case R.id.button_next:
                String code = etInviteCode.getText().toString();
                // Next is disabled while the field is empty, but this check still rejects an empty
                // code with a toast.
                if (TextUtils.isEmpty(code)) {
                    toast(R.string.error_empty_invite_code);
                } else {
                    Intent intent = new Intent();
                    // The caller reads the code back under this key.
                    intent.putExtra("TAG_INVITE_CODE", code);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.delete_button:
                // Clearing goes through setText, so while the screen is resumed the watcher
                // disables Next and hides this button.
                if (etInviteCode.getText().length() > 0) {
                    etInviteCode.setText(null);
                }
                break;
        }
    }
}
