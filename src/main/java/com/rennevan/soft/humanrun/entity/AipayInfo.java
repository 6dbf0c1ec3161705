/*
 * Bound Alipay account as two plain strings, each with a getter and setter, so the object can be
 * filled by JSON parsing or built and edited in code.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

/**
 * The bound Alipay account, JSON {"cardNumber","realName"}.
 */
public class AipayInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cardNumber;
    private String realName;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }
}
