/*
 * Downloads an image once per URL into the app's cache/image directory on a new thread and passes
 * the local path to a callback on the main thread. loadDrawable starts the thread. download checks
 * the cache, fetches through BaseHandler.downloadUrl and writes the file. The main-looper Handler
 * carries the result back. The cache file name is the MD5 hex of the URL, so a given URL always
 * maps to the same file.
 */
package com.lanlavel.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanlavel.core.BaseHandler;
import com.lanlavel.library.util.IOUtils;
import com.lanlavel.models.ResultData;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 在后台线程把图片（如动作 GIF）下载到 cache/image 下，在主线程回调文件路径。
 * 已下载过的地址直接用缓存的文件。
 */
public class AsyncImageLoader {

    /**
     * Bound to the main looper, so imageLoaded always runs on the UI thread whichever thread
     * called loadDrawable.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 加载图片
     *
     * @param imageUrl 图片地址
     * @param callback 完成后在主线程回调，失败时文件名为 null
     */
    public void loadDrawable(final String imageUrl, final ImageCallback callback, final Context context) {
        // Every call starts its own thread with no pool or limit, so two calls for the same
        // uncached URL both download it.
        new Thread() {
            @Override
            public void run() {
                final String fileName = download(imageUrl, context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.imageLoaded(fileName, imageUrl, context);
                    }
                });
            }
        }.start();
    }

    private String download(String imageUrl, Context context) {
        File dir = new File(context.getCacheDir(), "image");
        File file = new File(dir, MD5Utils.encodeByMD5(imageUrl));
        // A zero-length file counts as missing and is downloaded again.
        if (file.exists() && file.length() > 0) {
            return file.getAbsolutePath();
        }
        ResultData data = BaseHandler.downloadUrl(imageUrl);
        // Only state 1 with a byte-array msg counts as success; any other state, or a msg of
        // another type or null, gives the callback a null path.
        if (!Integer.valueOf(1).equals(data.getState()) || !(data.getMsg() instanceof byte[])) {
            return null;
        }
        byte[] bytes = (byte[]) data.getMsg();
        if (bytes.length == 0) {
            return null;
        }
        dir.mkdirs();
        // The bytes go to a .tmp file that is then renamed, so an interrupted write never leaves a
        // partial file under the name that the cache check accepts.
        File tmp = new File(dir, file.getName() + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(bytes);
        } catch (Exception e) {
            tmp.delete();
            return null;
        } finally {
            IOUtils.closeQuietly(out);
        }
        // The path is returned only if the rename succeeds; otherwise the callback receives null.
        return tmp.renameTo(file) ? file.getAbsolutePath() : null;
    }

    /**
     * 图片加载完成的回调
     */
    public interface ImageCallback {
        /**
         * @param fileName 下载到本地的文件路径，失败时为 null
         */
        void imageLoaded(String fileName, String imageUrl, Context context);
    }
}
