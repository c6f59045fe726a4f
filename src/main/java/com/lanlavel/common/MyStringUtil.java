/*
 * Extends commons-lang StringUtils with a dp-to-pixel conversion.
 */
package com.lanlavel.common;

import android.util.DisplayMetrics;

import org.apache.commons.lang.StringUtils;

/**
 * String,StringBuilder等工具类
 */
public class MyStringUtil extends StringUtils {

    /**
     * 根据分辨率进行相应的数值计算适配
     *
     * @param dp 参数值
     */
    public static int getDPI(int dp, DisplayMetrics dm) {
        // Integer math truncates: 15 dp at 240 dpi gives 15 * 240 / 160 = 22, not 22.5.
        return dp * dm.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}
