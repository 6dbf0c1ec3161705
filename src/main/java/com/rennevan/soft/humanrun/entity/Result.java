package com.rennevan.soft.humanrun.entity;

/**
 * The envelope of every API answer, JSON
 * {"code":"<string>","msg":"<string>","entity":<T or null>}. code "0" is success; "3000" means the
 * ticket is missing or ended (log in again) and "3006" asks the client to close the screen. On a
 * failure msg is the text shown to the user.
 */
public class Result<T> {

    private String code;

    private String msg;

    private T entity;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getEntity() {
        return entity;
    }

    public boolean success() {
        return "0".equals(code);
    }
}
