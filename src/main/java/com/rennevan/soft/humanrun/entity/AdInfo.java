/*
 * Read-only start-up ad filled from JSON. Every field stays a string, including the times, so
 * callers must parse stime, etime and showTime themselves.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The start-up ad, JSON
 * {"images":[url],"stime","etime","showTime"} (times in epoch milliseconds, showTime in seconds).
 */
public class AdInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> images;
    private String stime;
    private String etime;
    /**
     * Uses a different unit from stime and etime: "3" means 3 seconds, which is 3000 when compared
     * with the millisecond times.
     */
    private String showTime;

    public List<String> getImages() {
        return images;
    }

    public String getStime() {
        return stime;
    }

    public String getEtime() {
        return etime;
    }

    public String getShowTime() {
        return showTime;
    }
}
