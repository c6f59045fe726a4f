/*
 * Error logging helper that builds its tag from the call stack at the moment of logging.
 */
package com.lanlavel.library.util;

import android.util.Log;

/**
 * 日志工具，tag 为调用者的类名和方法名。
 */
public class LogUtils {

    private LogUtils() {
    }

    public static void e(String content, Throwable tr) {
        Log.e(generateTag(), content == null ? "" : content, tr);
    }

    private static String generateTag() {
        // [0] getStackTrace, [1] generateTag, [2] e, [3] 调用者
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        // With no dot, lastIndexOf gives -1 and +1 keeps the whole name; class a.b.Foo with method
        // bar tags as Foo.bar.
        className = className.substring(className.lastIndexOf('.') + 1);
        return className + "." + caller.getMethodName();
    }
}
