package com.rennevan.applib.cache;

import java.util.Date;

/**
 * A cache entry: the cached text and the date it was stored.
 */
public class Cache {
    private String content;
    private Date date;

    public Cache() {
    }

    public Cache(String content, Date date) {
        this.content = content;
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
