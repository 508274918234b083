package com.lorrelio.manly_pro.utils.apimanager;

/**
 * The server's reply envelope {code, message, data}.
 */
public class HttpResponse<T> {
    public int code;
    public String message;
    public T data;

    public T getData() {
        return data;
    }
}
