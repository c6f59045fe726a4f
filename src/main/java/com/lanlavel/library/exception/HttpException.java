/*
 * Checked exception for a failed request, carrying either a message or the underlying cause;
 * HttpHandler builds it in both forms.
 */
package com.lanlavel.library.exception;

/**
 * 请求失败：网络出错或服务端没有返回内容。
 */
public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }
}
