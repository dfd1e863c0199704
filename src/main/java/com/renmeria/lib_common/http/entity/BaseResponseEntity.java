package com.renmeria.lib_common.http.entity;

/** The app server's envelope: code 200 is success, msg the message, data the payload. */
public class BaseResponseEntity<T> {
    public static final int SUCCESS = 200;
    public static final int TOKEN_INVALID = 401;

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
