/*
 * executeOnExecutor stores the request fields on the handler, fires onStart, then queues the
 * handler itself; run reads those fields on a worker thread, so one handler serves one request.
 * The raw response String is passed to ResponseInfo through an unchecked cast to T; no parsing
 * happens in this class.
 */
package com.lanlavel.library.http;

import android.os.Handler;
import android.os.Looper;

import com.lanlavel.library.HttpUtils;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.task.Priority;
import com.lanlavel.library.task.PriorityExecutor;

import java.util.Map;

/**
 * 一次异步请求：在线程池里等待 delayTime 毫秒后通过 HttpFetcher 发送（GET 参数拼在地址后，
 * POST 以表单提交），再在主线程依次回调 onLoading、onSuccess 或 onFailure，最后 onComplete。
 * onStart 在主线程、请求开始前回调。
 */
public class HttpHandler<T> implements Runnable {

    private final RequestCallBack<T> callBack;
    private final HttpUtils.HttpMethod method;
    /**
     * Every callback is posted through this main-looper handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Map<String, Object> params;
    private String url;
    private Map<String, Object> headers;
    private int delayTime;

    public HttpHandler(RequestCallBack<T> callBack, HttpUtils.HttpMethod method) {
        this.callBack = callBack;
        this.method = method;
    }

    /**
     * 把请求放进线程池
     *
     * @param executor  线程池
     * @param priority  优先级
     * @param params    请求的参数
     * @param url       地址
     * @param headers   请求头
     * @param delayTime 发送前等待的毫秒数
     */
    public void executeOnExecutor(PriorityExecutor executor, Priority priority,
            Map<String, Object> params, String url, Map<String, Object> headers, int delayTime) {
        // Stored just before queueing; calling again before run starts would overwrite them.
        this.params = params;
        this.url = url;
        this.headers = headers;
        this.delayTime = delayTime;
        // 主线程上直接回调，其他线程上则排到主线程，总在结果之前
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callBack.onStart();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onStart();
                }
            });
        }
        // Queued only after onStart was triggered; on the main thread onStart has already returned
        // by this point.
        executor.execute(priority, this);
    }

    @Override
    public void run() {
        // The sleep runs on the worker thread and holds an executor slot for the whole delay.
        if (delayTime > 0) {
            try {
                Thread.sleep(delayTime);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and then sends the request anyway.
                Thread.currentThread().interrupt();
            }
        }
        String result = null;
        long length = 0;
        HttpException error = null;
        try {
            if (method == HttpUtils.HttpMethod.POST) {
                result = HttpFetcher.postData(url, headers, params);
            } else if (method == HttpUtils.HttpMethod.GET) {
                result = HttpFetcher.getData(url, headers, params);
            } else {
                // Any method other than GET or POST fails without a network call.
                error = new HttpException("unsupported method: " + method);
            }
            if (error == null) {
                if (result == null) {
                    // A null body is an error that names the URL.
                    error = new HttpException("empty response: " + url);
                } else {
                    // length is the UTF-8 byte count of the body; "héllo" gives 6, because é takes
                    // two bytes.
                    length = result.getBytes("UTF-8").length;
                }
            }
        } catch (Throwable e) {
            // Every Throwable becomes an HttpException with it as cause; that exception's message
            // is then the cause's toString.
            error = new HttpException(e);
        }
        final String resultStr = result;
        final long total = length;
        final HttpException httpError = error;
        mainHandler.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (httpError == null) {
                    ResponseInfo<T> responseInfo = new ResponseInfo<T>((T) resultStr);
                    // A single onLoading call with total equal to current; there are no
                    // incremental progress updates.
                    callBack.onLoading(total, total, false);
                    callBack.onSuccess(responseInfo);
                    callBack.onComplete(null, null, responseInfo);
                } else {
                    String msg = httpError.getMessage();
                    callBack.onFailure(httpError, msg);
                    // On failure responseInfo is null, so onComplete handlers must check error
                    // before using it.
                    callBack.onComplete(httpError, msg, null);
                }
            }
        });
    }
}
