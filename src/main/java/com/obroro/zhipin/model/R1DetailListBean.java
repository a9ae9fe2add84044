/*
 * Holds one detail record, with amount, item, time, payment and type all stored as strings. It
 * also translates status codes into display text. That lookup reads Android string resources, so
 * setResources must be called before getReference can return text.
 */
package com.obroro.zhipin.model;

import android.content.res.Resources;

import com.obroro.zhipin.R;
import com.obroro.zhipin.interfaces.IGetStatusReference;

public class R1DetailListBean implements IGetStatusReference {
    private String amount;
    private String payItem;
    private String payTime;
    private String payment;
    private String type;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPayItem() {
        return payItem;
    }

    public void setPayItem(String payItem) {
        this.payItem = payItem;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Null until setResources is called, and while it is null getReference returns null for every
     * key.
     */
    private Resources resources;

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    /**
     * Switches on the exact code string. Each of "-2" through "8" maps to a string resource, e.g.
     * "5" gives platform_recharge and "7" gives adopt. Any other code, such as "9", comes back
     * unchanged, so the raw code is shown. Matching is exact, so " 3" or "03" also fall through to
     * the default and come back as they are.
     */
    @Override
    public String getReference(String key) {
        if (key == null || resources == null) {
            return null;
        }
        switch (key) {
            case "-2":
                return resources.getString(R.string.need_pay);
            case "-1":
                return resources.getString(R.string.wechat_no_order);
            case "0":
                return resources.getString(R.string.order_created);
            case "1":
                return resources.getString(R.string.order_being_checking);
            case "2":
                return resources.getString(R.string.deduct);
            case "3":
                return resources.getString(R.string.checking_passed);
            case "4":
                return resources.getString(R.string.checking_rejected);
            case "5":
                return resources.getString(R.string.platform_recharge);
            case "6":
                return resources.getString(R.string.red_envelope);
            case "7":
                return resources.getString(R.string.adopt);
            case "8":
                return resources.getString(R.string.platform_presentation);
            default:
                return key;
        }
    }


}
