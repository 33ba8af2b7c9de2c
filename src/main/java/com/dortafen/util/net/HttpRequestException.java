package com.dortafen.util.net;

/**
 * A failed request. The code is the HTTP status, or -1 when there is none.
 */
public class HttpRequestException extends Exception {
    private int code;

    public HttpRequestException(int code, String message) {
        super(message);
        this.code = code;
    }

    public HttpRequestException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
