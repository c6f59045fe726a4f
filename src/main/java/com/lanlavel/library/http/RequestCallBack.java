/*
 * Base class with empty defaults for every stage, so callers override only what they need;
 * HttpHandler drives it in the documented order.
 */
package com.lanlavel.library.http;

import com.lanlavel.library.exception.HttpException;

/**
 * 请求回调，所有方法都在主线程调用：
 * onStart，onLoading，onSuccess 或 onFailure，最后总是 onComplete。
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /**
     * HttpHandler never calls this.
     */
    public void onCancelled() {
    }

    /**
     * @param total   总字节数
     * @param current 已完成的字节数
     * @param isUploading true 为上传，false 为下载
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    /**
     * onSuccess and the following onComplete receive the same responseInfo object.
     */
    public void onSuccess(ResponseInfo<T> responseInfo) {
    }

    public void onFailure(HttpException error, String msg) {
    }

    /**
     * 请求结束时总会调用。成功时 error 和 msg 为 null；失败时 responseInfo 为 null，msg 为错误说明。
     */
    public void onComplete(HttpException error, String msg, ResponseInfo<T> responseInfo) {
    }
}
