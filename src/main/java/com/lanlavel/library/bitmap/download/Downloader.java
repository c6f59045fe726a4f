/*
 * Abstract source of image bytes. downloadToStream writes into the given stream and returns an
 * expiry time, or -1 on failure or cancellation. BitmapUtils stores that expiry as the cache
 * file's mtime and sets the context in its constructor. Default expiry and timeouts are exposed
 * for subclasses.
 */
package com.lanlavel.library.bitmap.download;

import android.content.Context;

import com.lanlavel.library.BitmapUtils;

import java.io.OutputStream;

/**
 * 把图片源的内容写进输出流。
 */
public abstract class Downloader {

    /** 没有 Expires 的内容缓存 30 天 */
    private static final long DEFAULT_EXPIRY = 1000L * 60 * 60 * 24 * 30;
    /**
     * 15,000 ms each for connecting and reading.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 15 * 1000;
    private static final int DEFAULT_READ_TIMEOUT = 15 * 1000;

    private Context context;

    /**
     * @return 内容的过期时间，失败或取消时返回 -1
     */
    public abstract long downloadToStream(String uri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task);

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * A duration in milliseconds (30 days = 2,592,000,000), not a point in time.
     */
    public long getDefaultExpiry() {
        return DEFAULT_EXPIRY;
    }

    public int getDefaultConnectTimeout() {
        return DEFAULT_CONNECT_TIMEOUT;
    }

    public int getDefaultReadTimeout() {
        return DEFAULT_READ_TIMEOUT;
    }
}
