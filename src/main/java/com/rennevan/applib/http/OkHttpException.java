package com.rennevan.applib.http;

import java.io.IOException;

/**
 * A failed response with a code (0: the body could
 * not be parsed, 1: other errors) and the raw body as data.
 */
public class OkHttpException extends IOException {
    private int code;
    private String data;

    public OkHttpException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
