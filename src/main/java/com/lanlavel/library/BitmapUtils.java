/*
 * Loads bitmaps into views. display serves a memory-cache hit at once; otherwise it shows the
 * loading drawable and queues a BitmapLoadTask on a shared executor. The task checks the disk
 * cache (file named by the MD5 of the URI, with its mtime used as expiry), else downloads through
 * the Downloader into a temp file that it renames into place. It then trims the directory,
 * decodes, fills the memory cache and posts the result to the main thread. viewTasks keeps the
 * newest task per view so reused views ignore older results, and pauseTasks/resumeTasks hold tasks
 * before they start work.
 */
package com.lanlavel.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lanlavel.common.MD5Utils;
import com.lanlavel.library.bitmap.BitmapDisplayConfig;
import com.lanlavel.library.bitmap.callback.BitmapLoadFrom;
import com.lanlavel.library.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lanlavel.library.bitmap.download.DefaultDownloader;
import com.lanlavel.library.bitmap.download.Downloader;
import com.lanlavel.library.cache.FileNameGenerator;
import com.lanlavel.library.task.PriorityExecutor;
import com.lanlavel.library.util.IOUtils;
import com.lanlavel.library.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 在后台线程加载图片（内存缓存 → 磁盘缓存 → Downloader），在主线程设到 View 上。
 */
public class BitmapUtils {

    /**
     * Static, so every BitmapUtils instance shares these three worker threads.
     */
    private static final PriorityExecutor EXECUTOR = new PriorityExecutor(3);

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Downloader downloader = new DefaultDownloader();
    private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
    /**
     * Keyed by URI; the limit and entry sizes are in bytes, as sizeOf counts them.
     */
    private final LruCache<String, Bitmap> memoryCache;
    private final File diskCacheDir;
    private final long diskCacheSize;
    /** 磁盘缓存的文件名 */
    private final FileNameGenerator fileNameGenerator = new FileNameGenerator() {
        @Override
        public String generate(String uri) {
            return MD5Utils.encodeByMD5(uri);
        }
    };
    /** 每个 View 当前的加载任务，View 被复用时旧任务作废 */
    private final Map<View, BitmapLoadTask<?>> viewTasks = new WeakHashMap<View, BitmapLoadTask<?>>();

    /**
     * volatile because worker threads read these flags while the main thread may change them.
     */
    private volatile boolean memoryCacheEnabled = true;
    private volatile boolean diskCacheEnabled = true;
    /**
     * Guarded by pauseTaskLock rather than volatile: it is read and written only while holding
     * that lock.
     */
    private boolean pauseTask = false;
    private final Object pauseTaskLock = new Object();

    /** 内存缓存为最大内存的 1/8，磁盘缓存 10M，放在 cache/bitmap */
    public BitmapUtils(Context context) {
        // maxMemory is in bytes, so /8/1024 gives KB; a 64 MB heap yields an 8192 KB memory cache,
        // and the disk limit 10 * 1024 KB is 10 MB.
        this(context, null, (int) (Runtime.getRuntime().maxMemory() / 8 / 1024), 10 * 1024);
    }

    /**
     * @param diskCachePath   磁盘缓存目录，相对路径在应用的 cache 目录下，null 为 "bitmap"
     * @param memoryCacheSize 内存缓存大小（KB）
     * @param diskCacheSize   磁盘缓存大小（KB）
     */
    public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize, int diskCacheSize) {
        // Keeps the application context when there is one, so this long-lived object does not hold
        // an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        downloader.setContext(this.context);
        // Values below 1 KB are raised to 1, then turned into bytes; 8192 KB becomes 8,388,608
        // bytes.
        memoryCache = new LruCache<String, Bitmap>(Math.max(memoryCacheSize, 1) * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Bytes per row times height, so a 100x100 ARGB_8888 bitmap counts as 400 * 100 =
                // 40,000 bytes.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
        if (diskCachePath == null) {
            diskCachePath = "bitmap";
        }
        File dir = new File(diskCachePath);
        // Relative paths are resolved under getCacheDir(), so the default is cache/bitmap.
        diskCacheDir = dir.isAbsolute() ? dir : new File(this.context.getCacheDir(), diskCachePath);
        // Multiplied as long so a large KB value cannot overflow int.
        this.diskCacheSize = diskCacheSize * 1024L;
    }

    public void configDefaultLoadingImage(int resId) {
        // display always uses defaultDisplayConfig, and queued tasks hold that same object, so a
        // change here also reaches loads already in progress.
        defaultDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
    }

    public void configDefaultLoadFailedImage(int resId) {
        defaultDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        defaultDisplayConfig.setBitmapConfig(config);
    }

    /** 关闭时清空内存缓存 */
    public void configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
        if (!enabled) {
            // Evicting frees the cached bitmaps; display skips the memory cache while this flag is
            // off.
            memoryCache.evictAll();
        }
    }

    public void configDiskCacheEnabled(boolean enabled) {
        // Only tasks that reach the disk check after this call see the change; with the cache off,
        // images are downloaded into memory and nothing is written to disk.
        diskCacheEnabled = enabled;
    }

    /** 暂停还没开始下载的任务 */
    public void pauseTasks() {
        synchronized (pauseTaskLock) {
            // Tasks already past the wait loop in run keep going; only tasks that start afterwards
            // block.
            pauseTask = true;
        }
    }

    public void resumeTasks() {
        synchronized (pauseTaskLock) {
            pauseTask = false;
            // notifyAll wakes every waiting task so each one re-checks the flag.
            pauseTaskLock.notifyAll();
        }
    }

    /**
     * 把 uri 的图片显示到 container 上，须在主线程调用。
     */
    public <T extends View> void display(T container, String uri, DefaultBitmapLoadCallBack<T> callBack) {
        // A null container makes the call do nothing, and no callback runs.
        if (container == null) {
            return;
        }
        if (callBack == null) {
            callBack = new DefaultBitmapLoadCallBack<T>();
        }
        BitmapDisplayConfig config = defaultDisplayConfig;
        BitmapLoadTask<?> oldTask;
        // The view's previous task is removed and cancelled first, so a reused view never receives
        // the older image; cancel also wakes that task if it is paused.
        synchronized (viewTasks) {
            oldTask = viewTasks.remove(container);
        }
        if (oldTask != null) {
            oldTask.cancel();
        }
        // A null or empty URI fails at once with the failure drawable; any old task has already
        // been cancelled.
        if (uri == null || uri.length() == 0) {
            callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
            return;
        }
        // A memory hit is delivered synchronously, with no task and no loading drawable.
        Bitmap bitmap = memoryCacheEnabled ? memoryCache.get(uri) : null;
        if (bitmap != null) {
            callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        // setDrawable ignores null, so without a loading image the view keeps its current content
        // until the result arrives.
        callBack.setDrawable(container, config.getLoadingDrawable());
        BitmapLoadTask<T> task = new BitmapLoadTask<T>(container, uri, config, callBack);
        synchronized (viewTasks) {
            // Registered before the task is queued, so the task's getTargetContainer finds itself
            // in the map.
            viewTasks.put(container, task);
        }
        EXECUTOR.execute(task);
    }

    private Bitmap decode(File file, byte[] data, BitmapDisplayConfig config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config.getBitmapConfig();
        // Exactly one source is decoded; the file wins if both are given. BitmapFactory returns
        // null for data it cannot decode, which becomes a load failure.
        if (file != null) {
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** 磁盘缓存超过大小时，先删过期时间最早的文件 */
    private void trimDiskCache() {
        // listFiles returns null when the directory is missing or unreadable, and then there is
        // nothing to trim.
        File[] files = diskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // Sorted oldest mtime first; since mtime holds the expiry, files that expire soonest are
        // deleted first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return Long.valueOf(lhs.lastModified()).compareTo(rhs.lastModified());
            }
        });
        // Deletes until the total fits: with a 10 MB limit and files of 4, 5 and 3 MB (12 MB),
        // removing the earliest 4 MB file leaves 8 MB and stops. Temp files in the directory count
        // toward the total too.
        for (int i = 0; i < files.length && total > diskCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    /**
     * 一次图片加载。DefaultDownloader 通过它查询是否已取消、汇报进度。
     */
    public class BitmapLoadTask<T extends View> implements Runnable {

        /**
         * Weak, so a queued task does not keep a discarded view alive.
         */
        private final WeakReference<T> containerReference;
        private final String uri;
        private final BitmapDisplayConfig config;
        private final DefaultBitmapLoadCallBack<T> callBack;
        /**
         * volatile because cancel runs on the main thread while run and the Downloader read the
         * flag on a worker.
         */
        private volatile boolean cancelled = false;
        /** 开始加载时 ImageView 显示的图片；列表复用时被换掉（如 setImageResource）就不再属于这次加载 */
        private final Drawable shownDrawable;

        BitmapLoadTask(T container, String uri, BitmapDisplayConfig config, DefaultBitmapLoadCallBack<T> callBack) {
            this.containerReference = new WeakReference<T>(container);
            // Captured after display has set the loading drawable, so it is that drawable, or the
            // view's previous one when no loading image is set.
            this.shownDrawable = container instanceof ImageView ? ((ImageView) container).getDrawable() : null;
            this.uri = uri;
            this.config = config;
            this.callBack = callBack;
        }

        void cancel() {
            cancelled = true;
            // Wakes paused tasks so a cancelled one leaves the wait loop instead of waiting for
            // resumeTasks.
            synchronized (pauseTaskLock) {
                pauseTaskLock.notifyAll();
            }
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /** View 还在、且没有被另一次 display 占用时返回它，否则返回 null */
        public T getTargetContainer() {
            T container = containerReference.get();
            // A cleared reference, a cancel, or an ImageView whose drawable was replaced all make
            // this load stale.
            if (container == null || cancelled
                    || container instanceof ImageView && ((ImageView) container).getDrawable() != shownDrawable) {
                return null;
            }
            synchronized (viewTasks) {
                // viewTasks holds only the newest task for each view, so any other task for this
                // view gets null.
                return viewTasks.get(container) == this ? container : null;
            }
        }

        public void updateProgress(final long total, final long current) {
            // Posted so onLoading runs on the main thread, where the target is checked again
            // because the view may have changed in the meantime.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    T container = getTargetContainer();
                    if (container != null) {
                        callBack.onLoading(container, uri, config, total, current);
                    }
                }
            });
        }

        @Override
        public void run() {
            synchronized (pauseTaskLock) {
                // The loop re-checks after every wake-up, including notifyAll from cancel, and
                // lets a cancelled task through to the target check below.
                while (pauseTask && !cancelled) {
                    try {
                        pauseTaskLock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the task with no callback at all.
                        return;
                    }
                }
            }
            // Skips all work when the view is gone or taken over by another load.
            if (getTargetContainer() == null) {
                return;
            }
            Bitmap bitmap = null;
            BitmapLoadFrom from = BitmapLoadFrom.URI;
            try {
                if (diskCacheEnabled) {
                    // 缓存文件的修改时间记为它的过期时间
                    File file = new File(diskCacheDir, fileNameGenerator.generate(uri));
                    // The file is used only while its expiry lies in the future; an expired file
                    // is downloaded again and replaced by the rename.
                    if (file.exists() && file.lastModified() > System.currentTimeMillis()) {
                        bitmap = decode(file, null, config);
                        from = BitmapLoadFrom.DISK_CACHE;
                    }
                    if (bitmap == null) {
                        diskCacheDir.mkdirs();
                        // 每次下载用自己的临时文件：同一地址同时加载两次时互不覆盖
                        File tmp = File.createTempFile(file.getName(), ".tmp", diskCacheDir);
                        OutputStream out = new FileOutputStream(tmp);
                        long expiry;
                        try {
                            // The Downloader receives this task to check isCancelled and report
                            // progress; it returns -1 on failure or cancellation.
                            expiry = downloader.downloadToStream(uri, out, this);
                        } finally {
                            IOUtils.closeQuietly(out);
                        }
                        // Only a successful download followed by a successful rename becomes the
                        // cache file, with the expiry stored as its mtime; otherwise the temp file
                        // is deleted.
                        if (expiry >= 0 && tmp.renameTo(file)) {
                            file.setLastModified(expiry);
                            trimDiskCache();
                            bitmap = decode(file, null, config);
                            from = BitmapLoadFrom.URI;
                        } else {
                            tmp.delete();
                        }
                    }
                } else {
                    // Without the disk cache, the whole image is held in memory before decoding.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    if (downloader.downloadToStream(uri, out, this) >= 0) {
                        bitmap = decode(null, out.toByteArray(), config);
                    }
                }
            } catch (Throwable e) {
                // Any Throwable, including OutOfMemoryError, is logged and leaves bitmap null,
                // which becomes a load failure.
                LogUtils.e(e.getMessage(), e);
            }
            // Cached even if the view no longer wants it, so a later display of the same URI is a
            // memory hit.
            if (bitmap != null && memoryCacheEnabled) {
                memoryCache.put(uri, bitmap);
            }
            final Bitmap result = bitmap;
            final BitmapLoadFrom loadFrom = from;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread because the view may have been reused while
                    // the task ran.
                    T container = getTargetContainer();
                    if (container == null) {
                        return;
                    }
                    synchronized (viewTasks) {
                        // Dropping the mapping after delivery means the next display on this view
                        // finds no old task to cancel.
                        viewTasks.remove(container);
                    }
                    if (result != null) {
                        callBack.onLoadCompleted(container, uri, result, config, loadFrom);
                    } else {
                        callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
                    }
                }
            });
        }
    }
}
