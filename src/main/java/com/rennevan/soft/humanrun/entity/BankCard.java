/*
 * Bound bank card held as four plain strings, each with a setter, so the same object can be filled
 * from JSON or put together in code. Keeping the card number as text preserves any leading zeros
 * and digits beyond the range of a long.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

/**
 * The bound bank card, JSON
 * {"bankId","bankName","cardNumber","userRealName"}.
 */
public class BankCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bankId;
    private String bankName;
    private String cardNumber;
    private String userRealName;

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public void setUserRealName(String userRealName) {
        this.userRealName = userRealName;
    }
}
