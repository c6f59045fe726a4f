/*
 * Holds the key names used with the app's one private preferences file, and opens that file.
 */
package com.lanlavel.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @description 存放sharedPreferences的String值
 */
public class SharedPreferencesUtils {

    //登录用
    public static final String SHARP_USERNAME = "username";//名字
    public static final String SHARP_PASSWORD = "password";//密码
    public static final String SHARP_UID = "uid";//uid

    public static final String URL_IP = "urlip";

    public static final String MY_SCHOOL = "my_schools";//我的学校列表json串


    public static final String ACTIVITY_JSON = "activity";

    public static final String NOTIFITION = "notifition";  //消息提示
    public static final String JOIN_ACTIVITY = "join_activity";  //参加活动
    public static final String IS_FRISTIN = "is_frist_in";  //是否是第一次进入
    public static final String MAIN_DATA = "main_data";  //好友json 存储

    public static final String UPDATE_TIME = "update_time";//更新时间
    public static final String COM_PRAISE = "com_praise";
    public static final String DESK_PRAISE = "desk_praise";

    public static final String IS_REGISTER = "isregister";//是否已注册

    /**
     * Every call opens the same file, named deskmate, in MODE_PRIVATE, so values stored under
     * these keys are readable only by this app.
     */
    public static SharedPreferences appSharedPreferences(Context ctx) {
        return ctx.getSharedPreferences("deskmate", Context.MODE_PRIVATE);
    }
}
