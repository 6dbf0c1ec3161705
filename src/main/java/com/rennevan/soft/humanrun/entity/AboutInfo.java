/*
 * Read-only holder for a single icon URL filled from JSON; being Serializable, it can be put in an
 * Intent extra.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

/**
 * JSON {"icon":"<logo url>"}.
 */
public class AboutInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String icon;

    public String getIcon() {
        return icon;
    }
}
