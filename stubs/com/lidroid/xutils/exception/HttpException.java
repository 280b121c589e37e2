package com.lidroid.xutils.exception;

// Stand-in for xUtils 2's HttpException.

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    private int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
