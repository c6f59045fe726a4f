/*
 * Callbacks that BitmapUtils runs on the main thread. By default the result goes into the view:
 * the image for an ImageView, the background for any other View. Subclasses override these methods
 * to change how results appear; display also calls setDrawable directly for the loading image.
 */
package com.lanlavel.library.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lanlavel.library.bitmap.BitmapDisplayConfig;

/**
 * BitmapUtils.display 的回调，都在主线程调用。默认把结果设到 container 上：
 * ImageView 设为图片，其他 View 设为背景。
 */
public class DefaultBitmapLoadCallBack<T extends View> {

    /** 下载进度 */
    public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
    }

    public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
        // Memory, disk and network results all arrive here; from tells which source it was.
        setBitmap(container, bitmap);
    }

    /** drawable 为设置的加载失败图片，可能为 null */
    public void onLoadFailed(T container, String uri, Drawable drawable) {
        // With no failure image configured, the view keeps what it was showing, usually the
        // loading image.
        setDrawable(container, drawable);
    }

    public void setBitmap(T container, Bitmap bitmap) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            // Wrapped with the view's resources so the bitmap's density is matched to the display.
            container.setBackgroundDrawable(new BitmapDrawable(container.getResources(), bitmap));
        }
    }

    /** drawable 为 null 时不改动 container */
    public void setDrawable(T container, Drawable drawable) {
        // Ignoring null lets a missing loading or failure image leave the view as it is.
        if (drawable == null) {
            return;
        }
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackgroundDrawable(drawable);
        }
    }
}
