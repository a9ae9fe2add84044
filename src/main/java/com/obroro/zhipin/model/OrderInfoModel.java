package com.obroro.zhipin.model;

import android.content.res.Resources;

import com.obroro.zhipin.R;
import com.obroro.zhipin.interfaces.IGetStatusReference;

import java.io.Serializable;

public class OrderInfoModel extends BaseDTOModel implements Serializable, IGetStatusReference {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Package-private and null until setResources is called. getReference cannot produce text
     * without it. It is transient, so the model stays serializable.
     */
    transient Resources resources;

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    /**
     * Maps a status code to its display string. Codes "-2" to "4" have entries, e.g. "3" gives
     * checking_passed. Any other code comes back unchanged, e.g. "9" returns "9". Returns null
     * when key or resources is null.
     */
    @Override
    public String getReference(String key) {
        if (key == null || resources == null) {
            return null;
        }
        // Codes must match as exact strings, so values like " 3" or "03" fall through to the
        // default.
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
            default:
                return key;
        }
    }

    public class Data implements Serializable {

        private String p1_Payment;
        private String p2_Amount;
        private String p3_PayType;
        private String p4_PayTime;


        public String getP1_Payment() {
            return p1_Payment;
        }

        public void setP1_Payment(String p1_Payment) {
            this.p1_Payment = p1_Payment;
        }

        public String getP2_Amount() {
            return p2_Amount;
        }

        public void setP2_Amount(String p2_Amount) {
            this.p2_Amount = p2_Amount;
        }

        public String getP3_PayType() {
            return p3_PayType;
        }

        public void setP3_PayType(String p3_PayType) {
            this.p3_PayType = p3_PayType;
        }

        public String getP4_PayTime() {
            return p4_PayTime;
        }

        public void setP4_PayTime(String p4_PayTime) {
            this.p4_PayTime = p4_PayTime;
        }

    }
}
