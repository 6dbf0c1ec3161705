package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

/**
 * An uploaded image, JSON {"domain","value"}; the URL is
 * domain + value.
 */
public class ImageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String domain;
    private String value;

    public String getDomain() {
        return domain;
    }

    public String getValue() {
        return value;
    }
}
