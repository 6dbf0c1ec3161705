/*
 * Mutable share payload: all four fields have setters, so the content can come from JSON or be put
 * together in code before sharing.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

/**
 * Share content, JSON {"title","content","img","url"}.
 */
public class ShareInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String content;
    /**
     * img is an image reference and url the target link; both are stored unchanged.
     */
    private String img;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
