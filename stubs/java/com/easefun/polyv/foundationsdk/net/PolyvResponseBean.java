// Stand-in for the Polyv live SDK class PolyvResponseBean (not served by any registry): a failed reply with its message and data.
package com.easefun.polyv.foundationsdk.net;

public class PolyvResponseBean<T> {

    private final String message;
    private final T data;

    public PolyvResponseBean(String message, T data) {
        this.message = message;
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
