/*
 * Read-only employer record filled from JSON, with every value kept as text, including the logo
 * reference and the star rating.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

/**
 * An employer, JSON {"id","name","logo","addr","phone","star"}
 * (star is a number as text).
 */
public class CorpInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String logo;
    private String addr;
    private String phone;
    /**
     * Must be parsed before numeric use: Integer.valueOf("4") gives 4, while null or non-numeric
     * text throws.
     */
    private String star;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getAddr() {
        return addr;
    }

    public String getPhone() {
        return phone;
    }

    public String getStar() {
        return star;
    }
}
