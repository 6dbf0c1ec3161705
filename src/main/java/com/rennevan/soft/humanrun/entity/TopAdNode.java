/*
 * Holds the banner's display window and image URLs; both times stay strings, so callers parse them
 * into milliseconds before comparing them with the clock.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The home page banner, JSON {"stime","etime","images":[url]}
 * (stime/etime in epoch milliseconds).
 */
public class TopAdNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String stime;
    private String etime;
    private List<String> images;

    public String getStime() {
        return stime;
    }

    public String getEtime() {
        return etime;
    }

    public List<String> getImages() {
        return images;
    }
}
