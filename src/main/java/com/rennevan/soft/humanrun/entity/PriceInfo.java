package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

/**
 * One extra cost item (name, signed price) of an order
 * report, built in code.
 */
public class PriceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String price;

    public PriceInfo(String name, String price) {
        this.name = name;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
