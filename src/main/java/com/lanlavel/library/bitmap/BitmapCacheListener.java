/*
 * Callbacks for when a bitmap cache finishes initializing, clearing, flushing or closing. Three
 * clear callbacks also have an overload taking a String key.
 */
package com.lanlavel.library.bitmap;

public interface BitmapCacheListener {

    void onInitDiskFinished();

    void onClearCacheFinished();

    void onClearCacheFinished(String key);

    void onClearMemoryCacheFinished();

    void onClearMemoryCacheFinished(String key);

    void onClearDiskCacheFinished();

    void onClearDiskCacheFinished(String key);

    void onFlushCacheFinished();

    void onCloseCacheFinished();

    void onInitMemoryCacheFinished();
}
