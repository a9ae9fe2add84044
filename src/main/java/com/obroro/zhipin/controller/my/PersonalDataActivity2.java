/*
 * Shows a user's profile with a bank card line and a credit score on top of the fields the parent
 * activity fills. getUserInfo requests the user record through apiHelper. On a successful reply
 * its callback fills photo, ID card, nickname and phone, hands the card info to onCardInfoGet and
 * the credit value to onCreditGet, stores that value in score, and caches the data under
 * "user_info". Clicks on the photo or the credit card row reach onClick, and goCreditCard passes
 * the stored score on to CreditActivity_.
 */
package com.obroro.zhipin.controller.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.controller.TagAndCode;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.BankCardInfo;
import com.obroro.zhipin.model.UserInfoModel;
import com.obroro.zhipin.util.ImageLoaderManager;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.layout_personaldata2)
public class PersonalDataActivity2 extends PersonalDataActivity implements TagAndCode {

    @ViewById(com.obroro.zhipin.R.id.tv_bank_card)
    TextView tvBankCard;
    @ViewById(R.id.tv_credit_score)
    TextView tvCreditScore;

    /**
     * creditScore and score receive the same credit value. goCreditCard reads score, which stays 0
     * until a successful user info reply has a non-null data block.
     */
    int creditScore;
    int score;


    @Override
    protected void getUserInfo(String userId) {

        apiHelper.getUserInfo(userId, getHttpUIDelegate(), "获取中", new
                ApiCallback<UserInfoModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse response, UserInfoModel result) {
                        super.onApiCallback(response, result);
                        // Both the HTTP status and the API code must match before the result is
                        // read, so a failed reply leaves the screen and the cache unchanged.
                        if (response.isSuccessful() && result.code.equals(Config.API_CODE_OK)) {
                            UserInfoModel.Data data = result.getData();
                            if (data != null) {
                                String imageUrl = result.getData().getR1_User().getImageUrl();
                                String nickName = result.getData().getR1_User().getNickname();
                                String phone = result.getData().getR1_User().getPhone();
                                String idCard = result.getData().getR1_User().getIdCard();

                                if (!TextUtils.isEmpty(imageUrl)) {
                                    // Escaped slashes become plain ones before loading, e.g.
                                    // "img\/a.png" becomes "img/a.png".
                                    imageUrl = imageUrl.replace("\\/", "/");
                                    ImageLoaderManager.setLoadPhoto(imageUrl, mIvPhoto);
                                    Log.i("Debug", "newUrl:" + imageUrl);
                                }
                                // An empty ID card keeps the view's current text, while nickname
                                // and phone below fall back to the "未填写" placeholder.
                                if (!TextUtils.isEmpty(idCard)) {
                                    mTvIdCard.setText(idCard);
                                }
                                mTvNickName.setText(TextUtils.isEmpty(nickName) ? "未填写" : nickName);
                                mTvPhone.setText(TextUtils.isEmpty(phone) ? "未填写" : phone);

                                onCardInfoGet(result.getData().getR6_cardInfo());
                                onCreditGet(data.getR4_Credit());

                                score = data.getR4_Credit();
                            }

                            // This sits outside the null check, so it runs on every successful
                            // reply whatever data holds.
                            mACache.put("user_info", data);
                        }
                    }
                });
    }

    public void onCreditGet(int score) {
        creditScore = score;
        tvCreditScore.setText(String.valueOf(score));
    }

    public void onCardInfoGet(BankCardInfo cardInfo) {
        if (cardInfo != null) {

            String cardNo = cardInfo.getCardno();
            String bankName = cardInfo.getBankname();

            if (!TextUtils.isEmpty(cardNo)) {
                int length = cardNo.length();
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < length; i++) {
                    // Keeps the first five and last four characters and stars the rest:
                    // "1234567890123456" becomes "12345*******3456". A number of nine characters
                    // or fewer shows in full.
                    if (i > 4 && i < length - 4) {
                        builder.append("*");
                    } else {
                        builder.append(cardNo.charAt(i));
                    }
                }

                String str = builder.toString();

                // An empty bank name is swapped for the unknown_bank_name string, so a shown card
                // number is always followed by "(name)".
                if (TextUtils.isEmpty(bankName)) {
                    bankName = getString(R.string.unknown_bank_name);
                    str += "(";
                    str += bankName;
                    str += ")";
                    tvBankCard.setText(str);
                } else {
                    str += "(";
                    str += bankName;
                    str += ")";
                    tvBankCard.setText(str);
                }

            }
        }
    }

    /**
     * super.onClick runs first for every click. After it, the photo opens the image picker and the
     * credit card row opens the credit page.
     */
    @Click({R.id.iv_photo, R.id.layout_credit_card})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_photo) {
            pickImage();
        } else if (v.getId() == R.id.layout_credit_card) {
            //跳转征信认证
            goCreditCard();
        }
    }

    //前往征信页面
    public void goCreditCard() {
        // The score travels inside a nested Bundle under "EXTRA_CREDIT_INFO", so the receiver must
        // read that Bundle before it can read the "score" int.
        Intent intent = new Intent(this, CreditActivity_.class);
        Bundle bundle = new Bundle();
        bundle.putInt("score", score);
        intent.putExtra("EXTRA_CREDIT_INFO", bundle);
        startActivity(intent);
    }
}
