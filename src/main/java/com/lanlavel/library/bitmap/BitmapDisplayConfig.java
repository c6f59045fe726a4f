/*
 * Holds what display shows while loading and on failure, and the pixel format used for decoding;
 * BitmapUtils shares one instance across all loads, so setters also affect loads already queued.
 */
package com.lanlavel.library.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * 显示图片的设置：加载中和加载失败时显示的图片，解码用的 Bitmap.Config。
 */
public class BitmapDisplayConfig {

    /**
     * null for either drawable leaves the view unchanged, because setDrawable ignores null.
     */
    private Drawable loadingDrawable;
    private Drawable loadFailedDrawable;
    /**
     * The default uses 4 bytes per pixel, which is what the memory cache's sizeOf counts for
     * decoded images.
     */
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    public Drawable getLoadFailedDrawable() {
        return loadFailedDrawable;
    }

    public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
        this.loadFailedDrawable = loadFailedDrawable;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }
}
