/*
 * Wraps one request's result in a final field for RequestCallBack.onComplete.
 */
package com.lanlavel.library.http;

/**
 * 请求的结果
 */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
