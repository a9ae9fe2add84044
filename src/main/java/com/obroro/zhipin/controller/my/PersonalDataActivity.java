/*
 * Shows the signed-in user's avatar, nickname, phone and ID card, fetched with the user_id from
 * ACache once the views are bound. The user can replace the avatar through the image selector or
 * edit the nickname. Each server call goes through apiHelper with a progress message, and a
 * successful avatar upload or nickname change sets mResult to 16. Both the toolbar back path and
 * the system back key go through back, which hands that result to the caller.
 */
package com.obroro.zhipin.controller.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseBackActivity;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.model.UserImgModel;
import com.obroro.zhipin.model.UserInfoModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.ImageLoaderManager;
import com.obroro.zhipin.util.StatusUtil;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 个人资料：头像、昵称、手机号、身份证；头像可重新选择并上传，昵称可修改
 */
@EActivity(R.layout.layout_personaldata)
public class PersonalDataActivity extends BaseBackActivity {

    /**
     * Request code for the image selector; onActivityResult reacts only to this code together with
     * RESULT_OK.
     */
    private static final int REQUEST_IMAGE = 5;
    @ViewById(R.id.iv_photo)
    ImageView mIvPhoto;
    @ViewById(R.id.tv_phone)
    TextView mTvPhone;
    @ViewById(R.id.tv_identity_card)
    TextView mTvIdCard;
    @ViewById(R.id.tv_nickname)
    TextView mTvNickName;
    ACache mACache;
    private ArrayList<String> mSelectPath;
    // 头像上传或昵称修改成功后为 16，返回时交给个人中心重新加载用户信息
    private int mResult = RESULT_CANCELED;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mACache = ACache.get(this);
        // The user id cached under user_id is used for this fetch and for both updates.
        getUserInfo(mACache.getAsString("user_id"));
    }

    protected void getUserInfo(String userId) {
        apiHelper.getUserInfo(userId, getHttpUIDelegate(), "获取中", new ApiCallback<UserInfoModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, UserInfoModel result) {
                super.onApiCallback(response, result);
                // The fields are filled only when the HTTP call succeeds and the body code equals
                // API_CODE_OK.
                if (response.isSuccessful() && result.code.equals(Config.API_CODE_OK)) {
                    UserInfoModel.Data data = result.getData();
                    if (data != null) {
                        UserInfoModel.Data.R1_User user = data.getR1_User();
                        if (!TextUtils.isEmpty(user.getImageUrl())) {
                            // replace turns escaped slashes into plain ones before loading, so
                            // a\/b becomes a/b.
                            ImageLoaderManager.setLoadPhoto(user.getImageUrl().replace("\\/", "/"), mIvPhoto);
                        }
                        if (!TextUtils.isEmpty(user.getIdCard())) {
                            // An empty ID card leaves the view's layout text in place, while
                            // nickname and phone fall back to a placeholder.
                            mTvIdCard.setText(user.getIdCard());
                        }
                        mTvNickName.setText(TextUtils.isEmpty(user.getNickname()) ? "未填写" : user.getNickname());
                        mTvPhone.setText(TextUtils.isEmpty(user.getPhone()) ? "未填写" : user.getPhone());
                    }
                    // The data is cached under user_info on every OK response, since this line
                    // sits outside the data null check.
                    mACache.put("user_info", data);
                }
            }
        });
    }

    @Override
    @Click({R.id.layout_photo, R.id.layout_phone, R.id.layout_nickname})
    public void onClick(View v) {
        // layout_phone is bound but has no branch here, so a tap on the phone row does only what
        // super.onClick does.
        super.onClick(v);
        if (v.getId() == R.id.layout_photo) {
            pickImage();
        } else if (v.getId() == R.id.layout_nickname) {
            editNickname();
        }
    }

    //输入新昵称，空的昵称不提交
    void editNickname() {
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.nickname)
                .setView(input)
                .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Because the input is trimmed, a name made only of spaces counts as empty
                        // and is not sent.
                        String nickname = input.getText().toString().trim();
                        if (!TextUtils.isEmpty(nickname)) {
                            updateNickname(nickname);
                        }
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    private void updateNickname(final String nickname) {
        apiHelper.updateNickname(mACache.getAsString("user_id"), nickname, getHttpUIDelegate(), "提交中", new ApiCallback<BaseDTOModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (data.code.equals(Config.API_CODE_OK)) {
                        // The label changes only after the server accepts the name; a failed HTTP
                        // response changes nothing here.
                        mTvNickName.setText(nickname);
                        mResult = 16;
                    } else {
                        toast(data.codeMsg);
                    }
                }
            }
        });
    }

    void pickImage() {
        MultiImageSelector selector = MultiImageSelector.create(this);
        // The camera option is offered only up to API level 24.
        selector.showCamera(Build.VERSION.SDK_INT <= 24);
        selector.single();
        // The previous pick, which is null before the first one, is passed as the starting
        // selection.
        selector.origin(mSelectPath);
        selector.start(this, REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            mSelectPath = data.getStringArrayListExtra("select_result");
            // Single mode returns one path, so only index 0 is uploaded.
            updateImg(Uri.fromFile(new File(mSelectPath.get(0))));
        }
    }

    @Override
    protected void back() {
        // setResult must come before finish for the caller to receive 16 or RESULT_CANCELED.
        setResult(mResult);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Sending the back key through back means a system back still delivers the result.
        back();
    }

    //上传头像
    private void updateImg(Uri uri) {
        String imgBase64Str = ImageLoaderManager.getBase64Str(uri, this);
        if (TextUtils.isEmpty(imgBase64Str)) {
            // When the Base64 string is empty, no request is made.
            return;
        }
        apiHelper.updateUserImg(mACache.getAsString("user_id"), imgBase64Str, getHttpUIDelegate(), "图片上传中", new ApiCallback<UserImgModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, UserImgModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (data.code.equals(Config.API_CODE_OK)) {
                        toast("上传成功");
                        // The avatar shown comes from the URL the server returns, not from the
                        // local file.
                        ImageLoaderManager.setLoadPhoto(data.getData().getR1_ImageUrl().replace("\\/", "/"), mIvPhoto);
                        mResult = 16;
                    } else {
                        toast(data.codeMsg);
                    }
                }
            }
        });
    }
}
