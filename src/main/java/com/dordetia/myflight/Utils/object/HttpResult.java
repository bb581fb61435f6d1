package com.dordetia.myflight.Utils.object;

import java.io.Serializable;

/**
 * The servers' reply envelope: {"status": {"code": 0, "message": "..."}, "data": ...}. Code 0 is
 * success; any other code is a failure whose message the screens show.
 */
public class HttpResult<T> implements Serializable {

    private Status status;
    private T data;

    public Status getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return status != null && status.getCode() == 0;
    }

    public static class Status implements Serializable {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
