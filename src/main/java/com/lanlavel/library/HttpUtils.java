package com.lanlavel.library;

import com.lanlavel.library.http.HttpHandler;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.task.Priority;
import com.lanlavel.library.task.PriorityExecutor;

import java.util.Map;

/**
 * Entry point for asynchronous requests. Every call is queued on the one static EXECUTOR that all
 * callers share.
 */
public class HttpUtils {

    /** 线程池 */
    private static final PriorityExecutor EXECUTOR = new PriorityExecutor(3);

    /**
     * 网络方法
     */
    public enum HttpMethod {

        GET("GET"),
        POST("POST"),
        PUT("PUT"),
        HEAD("HEAD"),
        MOVE("MOVE"),
        COPY("COPY"),
        DELETE("DELETE"),
        OPTIONS("OPTIONS"),
        TRACE("TRACE"),
        CONNECT("CONNECT");

        private final String value;

        private HttpMethod(String value) {
            this.value = value;
        }

        /**
         * toString yields the verb as sent on the wire, so HttpMethod.DELETE prints as "DELETE".
         */
        @Override
        public String toString() {
            return value;
        }
    }



    /**
     * 请求启动方法
     *
     * @param method
     *            请求的方法
     * @param uri
     *            地址
     * @param params
     *            请求的参数
     * @param headers
     *            请求头
     * @param requestCallBack
     *            回调类
     * @return
     */
    public static <T> HttpHandler<T> send(HttpMethod method, String uri,
            Map<String, Object> params, Map<String, Object> headers,
            RequestCallBack<T> requestCallBack) {

        // A null uri fails here, before a handler is created or anything is queued. The delay
        // passed on is 0.
        if (uri == null)
            throw new IllegalArgumentException("url may not be null");

        return sendRequest(params, headers, uri, method, requestCallBack, 0);
    }

    /**
     * 请求启动方法
     *
     * @param method
     *            请求的方法
     * @param uri
     *            地址
     * @param params
     *            请求的参数
     * @param headers
     *            请求头
     * @param requestCallBack
     *            回调类
     * @param delayTime
     *            延迟时间
     * @return
     */
    public static <T> HttpHandler<T> send(HttpMethod method, String uri,
            Map<String, Object> params, Map<String, Object> headers,
            RequestCallBack<T> requestCallBack, int delayTime) {
        // Same null check as above. delayTime is passed through unchanged.
        if (uri == null)
            throw new IllegalArgumentException("url may not be null");

        return sendRequest(params, headers, uri, method, requestCallBack,
                delayTime);
    }

    /**
     * 简单的get请求
     *
     * @param uri
     *            请求的地址
     * @param params
     *            请求的参数
     * @param headers
     *            请求头
     * @param requestCallBack
     *            回调函数
     * @return
     */
    public static <T> HttpHandler<T> send(String uri,
            Map<String, Object> params, Map<String, Object> headers,
            RequestCallBack<T> requestCallBack) {
        // Shorthand for a GET with no delay.
        if (uri == null)
            throw new IllegalArgumentException("url may not be null");

        return sendRequest(params, headers, uri, HttpMethod.GET,
                requestCallBack, 0);
    }

    /**
     * 请求方法
     *
     * @param submitdata
     *            请求的参数
     * @param headers
     *            请求头
     * @param url
     *            请求的地址
     * @param method
     *            请求方法
     * @param rcb
     *            回调类
     * @param delayTime
     *            延迟时间
     */
    private static <T> HttpHandler<T> sendRequest(
            Map<String, Object> submitdata, Map<String, Object> headers,
            String url, HttpMethod method, RequestCallBack<T> rcb, int delayTime) {

        // Each call gets its own handler, and the returned object is the caller's only handle to
        // the queued request.
        HttpHandler<T> httpHandler = new HttpHandler<T>(rcb, method);
        Priority priority = null;
        // Whether submitdata is null or not, priority ends up as Priority.DEFAULT.
        if (submitdata != null) {
            priority = Priority.DEFAULT;
        }
        if(priority==null){
        	priority = Priority.DEFAULT;
        }
        // Runs asynchronously, so this method returns before the request completes.
        httpHandler.executeOnExecutor(EXECUTOR, priority, submitdata, url, headers, delayTime);
        return httpHandler;
    }
}
