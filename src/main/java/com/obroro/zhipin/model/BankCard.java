/*
 * Holds one bank card as mutable fields: bank name, card id, image url, tail number and a checked
 * flag. The only constructor sets all five fields, and each field has a getter and a setter. Every
 * field is a String or a boolean, so Java serialization of a card needs nothing extra.
 */
package com.obroro.zhipin.model;

import java.io.Serializable;

public class BankCard implements Serializable {

    private String bankname;

    private String cardId;

    private String imgurl;

    private String tailnum;

    /**
     * This is the only primitive field. Its accessors are isCheck and setCheck, so bean-style
     * property lookups see it under the name check.
     */
    private boolean isCheck;

    public BankCard(String bankname, String cardId, String imgurl, String tailnum, boolean isCheck) {
        this.bankname = bankname;
        this.cardId = cardId;
        this.imgurl = imgurl;
        this.tailnum = tailnum;
        this.isCheck = isCheck;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getTailnum() {
        return tailnum;
    }

    public void setTailnum(String tailnum) {
        this.tailnum = tailnum;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
