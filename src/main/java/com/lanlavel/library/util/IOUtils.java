/*
 * Utility class with a private constructor; closeQuietly closes without letting close failures
 * escape.
 */
package com.lanlavel.library.util;

import java.io.Closeable;

public class IOUtils {

    private IOUtils() {
    }

    /** 关闭流，忽略 null 和关闭时的异常 */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                // Throwable is caught, so errors are only logged too.
                LogUtils.e(e.getMessage(), e);
            }
        }
    }
}
