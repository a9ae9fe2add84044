/*
 * Shows the outcome of a paid order. When the views are bound, it reads the serialized order
 * passed in the "orderInfo" extra and fills in the amount, payment method and formatted pay time,
 * then sets the result text to the success message. The back key is intercepted in
 * dispatchKeyEvent rather than left to the base class.
 */
package com.obroro.zhipin.controller.wallet;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseBackActivity;
import com.obroro.zhipin.model.OrderInfoModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.StatusUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.activity_payresult)
public class PayResultActivity extends BaseBackActivity {

    private String logPath = " PayResultActivity  ";
    private String userId;
    private OrderInfoModel.Data orderInfo;
   private ACache mACache;
    @ViewById(R.id.tv_amount)
    TextView mTvAmount;
    @ViewById(R.id.tv_paytime)
    TextView mTvPayTime;
    @ViewById(R.id.tv_payment)
    TextView mTvPayment;
    private String payType;
    @AfterViews
    void initUI(){
        StatusUtil.setStatus(this,getResources().getColor(R.color.app_style),false);
        mACache = ACache.get(this);
        userId = mACache.getAsString("user_id");
           // The sender must put an OrderInfoModel.Data under "orderInfo"; every field filled
           // below reads from it.
           orderInfo = (OrderInfoModel.Data)getIntent().getSerializableExtra("orderInfo");

        // The payment text starts with the pay_type_ali_pay label and the type-specific label is
        // appended, so an unrecognised type code leaves only that prefix.
        mTvPayment.setText(R.string.pay_type_ali_pay);
        mTvAmount.setText(getString(R.string.currency_unit));
        mTvAmount.append(orderInfo.getP2_Amount());

        payType = orderInfo.getP3_PayType();
        // Only the codes "1", "3" and "7" add a label, compared as strings.
        if(payType.equals("1")){
            mTvPayment.append(getString(R.string.pay_type_1));
        }else if(payType.equals("3")){
            mTvPayment.append(getString(R.string.pay_type_3));
        }else if(payType.equals("7")){
            mTvPayment.append(getString(R.string.pay_type_7));
        }

        // pay time is given in seconds
        Long time = Long.valueOf(orderInfo.getP4_PayTime());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Seconds are scaled to milliseconds for Date, so 60 gives 60000 ms; the result is
        // formatted in the device's default time zone.
        String date = sdf.format(new Date(time * 1000L));
        mTvPayTime.setText(date);
        TextView tv_paytip = findViewById(R.id.tv_payresult);
        tv_paytip.setText(R.string.pay_success);
    }

    @Override
    @Click({R.id.btn_confirm,R.id.iv_back})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_confirm:
            case R.id.iv_back:
                break;
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                   // Back key-down is consumed and finishes the activity only while payType is
                   // still null, meaning initUI never reached the order's pay type; back key-up
                   // falls through to the base class.
                   if( null == payType)finish();
                return true;
            }
        }
            return super.dispatchKeyEvent(event);

    }
}
