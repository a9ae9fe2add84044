/*
 * Describes one payment option: the constructor fills the inherited icon, name and type fields,
 * and the public IWXAPI field is not assigned here.
 */
package com.obroro.zhipin.model;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.obroro.zhipin.R;
import com.obroro.zhipin.interfaces.InitApi;

public class WechatPayment extends PaymentItem implements InitApi {

    public IWXAPI api;

    public WechatPayment(){
        this.iconResource = R.drawable.icon_wechat;
        this.paymentName = "";
        this.payType = "3";
    }

    @Override
    public void initApi() {
    }

    @Override
    public void startPay(String orderInfo, String orderId) {
    }

}
