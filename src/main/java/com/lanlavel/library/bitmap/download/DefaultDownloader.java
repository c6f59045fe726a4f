/*
 * Copies one image source into the caller's stream and returns the time until which the copy may
 * be cached, or -1 on failure or cancellation. The uri prefix picks the source: a leading slash
 * reads a local file, assets/ opens an app asset, and anything else opens a URL connection. The
 * task is checked before opening, after opening and after each chunk, and it receives byte-count
 * progress as the copy goes.
 */
package com.lanlavel.library.bitmap.download;

import com.lanlavel.library.BitmapUtils;
import com.lanlavel.library.util.IOUtils;
import com.lanlavel.library.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DefaultDownloader extends Downloader{
    /** 
     * 从Uri中处理内容 
     *  
     * @param uri 
     * @param outputStream 
     * @param task 
     * @return 文件截止日期，失败或取消时返回 -1
     */  
    @Override  
    public long downloadToStream(String uri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task) {  
        // Nothing is opened when the task is missing, cancelled or has lost its target view.
        if (task == null || task.isCancelled() || task.getTargetContainer() == null) {  
            return -1;  
        }  
  
        long expiryTimestamp = -1;
        long fileLen = -1;  
        long currCount = 0;  
        InputStream in = null;  
        URLConnection urlConnection = null;

        try {  
            if (uri.startsWith("/")) {
                //本地文件
                FileInputStream fis = new FileInputStream(uri);  
                // available() serves as the total passed to progress reporting.
                fileLen = fis.available();  
                in = new BufferedInputStream(fis);  
                expiryTimestamp = System.currentTimeMillis() + getDefaultExpiry();  
            } else  if (uri.startsWith("assets/")) {
                //assets 文件目录
                InputStream fis = getContext().getAssets().open(uri.substring("assets/".length(), uri.length()));  
                fileLen = fis.available();  
                in = new BufferedInputStream(fis);  
                // Assets ship inside the app, so they are given no expiry at all.
                expiryTimestamp = Long.MAX_VALUE;
            }  else {
                //网络文件
                URL url = new URL(uri);  
                urlConnection = url.openConnection();  
                urlConnection.setConnectTimeout(getDefaultConnectTimeout());  
                urlConnection.setReadTimeout(getDefaultReadTimeout());  
                in = new BufferedInputStream(urlConnection.getInputStream());  
                // getExpiration is 0 when there is no Expires header, so that case, like a date
                // already past, falls back to now plus getDefaultExpiry().
                expiryTimestamp = urlConnection.getExpiration();  
                if (expiryTimestamp < System.currentTimeMillis()) {  
                    expiryTimestamp = System.currentTimeMillis() + getDefaultExpiry();  
                }  
                // This is -1 when the server sends no length, and it is passed to updateProgress
                // unchanged.
                fileLen = urlConnection.getContentLength();  
            }  
              
            if (task == null || task.isCancelled() || task.getTargetContainer() == null) {  
                return -1;  
            }  
  
            byte[] buffer = new byte[1024 * 4];  
            int len = 0;  
            BufferedOutputStream bos = new BufferedOutputStream(outputStream);  
            while ((len = in.read(buffer)) != -1) {  
                bos.write(buffer, 0, len);  
                currCount += len;  
                // Cancelling mid-copy returns -1 without flushing, so bytes still held in bos may
                // never reach the caller's stream.
                if (task == null || task.isCancelled() || task.getTargetContainer() == null) {  
                    return -1;  
                }  
                task.updateProgress(fileLen, currCount);  
            }  
            // Flushing pushes the buffered bytes into the caller's stream, which is left open for
            // the caller to close.
            bos.flush();  
            return expiryTimestamp;  
        } catch (Throwable e) {  
            LogUtils.e(e.getMessage(), e);  
        } finally {  
            IOUtils.closeQuietly(in);
        }  
        return -1;  
    }  
}
