/*
 * Adds to commons-lang DateUtils a Date-to-milliseconds conversion that accepts null, and the
 * current Unix time in seconds.
 */
package com.lanlavel.common;

import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

/**
 * 日期工具类
 */
public class MyDateUtil extends DateUtils {

    /**
     * Date类型转long
     */
    public static long parseDate(Date time) {
        return time == null ? 0 : time.getTime();
    }

    /**
     * 得到当前日期long值（秒）
     */
    public static long getCurrentDateLong() {
        return parseDate(new Date()) / 1000;
    }
}
