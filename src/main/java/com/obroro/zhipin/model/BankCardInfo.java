/*
 * Card record holding a number and a bank name. Because it is Serializable, ObjectOutputStream can
 * store it, which is how ACache saves objects.
 */
package com.obroro.zhipin.model;

import java.io.Serializable;

/**
 * 用户绑定的银行卡（随 user_info 缓存）
 */
public class BankCardInfo implements Serializable {
    private String cardno;
    private String bankname;

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }
}
