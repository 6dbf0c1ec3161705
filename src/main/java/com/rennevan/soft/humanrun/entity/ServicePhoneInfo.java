/*
 * Serializable wrapper around one ItemInfo under servicePhone, with a plain getter and setter and
 * no default value.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

public class ServicePhoneInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private ItemInfo servicePhone;

    public ItemInfo getServicePhone() {
        return servicePhone;
    }

    public void setServicePhone(ItemInfo servicePhone) {
        this.servicePhone = servicePhone;
    }

}
