/*
 * Holds one payment option's name, icon resource, icon address and pay type.
 */
package com.obroro.zhipin.model;

public class PaymentItem {
    public String paymentName;
    public int iconResource;
    public String iconUrl;
    public String payType;
}
