package com.lanlavel.core;

import com.lanlavel.library.HttpUtils;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.models.DeskCarersInfo;
import com.lanlavel.models.DeskMembersInfo;
import com.lanlavel.models.DeskMyschoolsInfo;
import com.lanlavel.models.DeskNotificationInfo;
import com.lanlavel.models.ResultData;
import com.lanlavel.models.SearchCondition;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static request helpers for user endpoints. Each builds a parameter map, wraps it with
 * getComParams and getHeader from BaseHandler, and sends it through HttpUtils. The callback is
 * passed with the class or type that the reply is read as.
 */
public class UserHandler extends  BaseHandler {

    /**登陆
     * @param username  用户名称
     * @param password 用户密码
     * @param callBack 回调方法
     *  @return void
     */
    public static void acLogin(String username, String password, RequestCallBack<ResultData> callBack) {


        Map<String, Object> params = new HashMap<String, Object>();

        params.put("username", username);
        params.put("password", password);

        // Login and register both read the reply as DeskMembersInfo. The other account calls read
        // it as String.
        HttpUtils.send(HttpUtils.HttpMethod.POST, getRemoteUrl("/user/ac_login"), getComParams(params), getHeader(), toResponseInfo(callBack, DeskMembersInfo.class));
    }

    /**注册
     * @param username  用户名称
     * @param password 用户密码
     * @param checkcode 验证码
     * @param chkverification 图片验证码
     * @param callBack 回调方法
     *  @return void
     */
    public static void acRegister(String username, String password,String checkcode, String chkverification,RequestCallBack<ResultData> callBack) {


        Map<String, Object> params = new HashMap<String, Object>();

        params.put("username", username);
        params.put("password", password);
        params.put("checkcode", checkcode);
        // The image code goes under the key "verify", not under its Java parameter name. The
        // server key and the Java name differ on purpose in the map.
        params.put("verify", chkverification);
        HttpUtils.send(HttpUtils.HttpMethod.POST, getRemoteUrl("/user/ac_register"), getComParams(params), getHeader(), toResponseInfo(callBack, DeskMembersInfo.class));
    }

    /**注册验证码发送
     * @param username  用户名称
     * @param callBack 回调方法
     *  @return void
     */
    public static void acRegisterCode(String username,RequestCallBack<ResultData> callBack) {

        Map<String, Object> params = new HashMap<String, Object>();

        // The username argument is sent under the key "mobile", so callers pass the phone number
        // here.
        params.put("mobile", username);
        HttpUtils.send(HttpUtils.HttpMethod.GET, getRemoteUrl("/user/ac_regcode"), getComParams(params), getHeader(), toResponseInfo(callBack, String.class));
    }

    /**重置密码
     * @param username  用户名称
     * @param password 用户密码
     * @param checkcode 验证码
     * @param chkverification 图片验证码
     * @param callBack 回调方法
     *  @return void
     */
    public static void acFindpwd(String username, String password,String checkcode, String chkverification,RequestCallBack<ResultData> callBack) {


        Map<String, Object> params = new HashMap<String, Object>();

        params.put("username", username);
        params.put("password", password);
        params.put("checkcode", checkcode);
        params.put("verify", chkverification);
        // Takes the same four fields as acRegister, but the reply is read as String, not as a
        // member object.
        HttpUtils.send(HttpUtils.HttpMethod.POST, getRemoteUrl("/user/ac_findpwd"), getComParams(params), getHeader(), toResponseInfo(callBack, String.class));
    }

    /**重置密码时获取验证码
     * @param username  用户名称
     * @param callBack 回调方法
     *  @return void
     */
    public static void acFindpwdCode(String username,RequestCallBack<ResultData> callBack) {

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("mobile", username);
        HttpUtils.send(HttpUtils.HttpMethod.GET, getRemoteUrl("/user/ac_findpwdcode"), getComParams(params), getHeader(), toResponseInfo(callBack, String.class));
    }

    /**获取我的学校列表
     * @param searchCondition  查询条件
     * @param uid 用户id
     * @param callBack 回调方法
     *  @return void
     */
    public static void acMyschool(SearchCondition searchCondition,int uid,RequestCallBack<ResultData> callBack){

        // The map starts from searchCondition.toMap(), so searchCondition must not be null.
        // Putting "uid" afterwards replaces any "uid" entry that toMap produced.
        Map<String, Object> params = searchCondition.toMap();

        params.put("uid",uid);
        // The anonymous TypeToken subclass keeps the generic List<DeskMyschoolsInfo> type at
        // runtime, which a plain Class literal cannot express.
        HttpUtils.send(HttpUtils.HttpMethod.GET, getRemoteUrl("/user/ac_myschool"), getComParams(params), getHeader(), toResponseInfo(callBack, new TypeToken<List<DeskMyschoolsInfo>>(){}.getType()));
    }

    /**重置密码
     * @param mobile  用户手机号
     * @param callBack 回调方法
     *  @return void
     */
    public static void findPwd(String mobile, RequestCallBack<ResultData> callBack) {

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("mobile", mobile);
        HttpUtils.send(HttpUtils.HttpMethod.GET, getRemoteUrl("/user/findpwd"), getComParams(params), getHeader(), toResponseInfo(callBack, String.class));
    }

    /**修改密码
     * @param oldpwd  原密码
     * @param newpwd 新密码
     * @param callBack 回调方法
     *  @return void
     */
    public static void editPwd(String oldpwd,String newpwd,RequestCallBack<ResultData> callBack) {
        Map<String, Object> params = new HashMap<String, Object>();

        // The uid comes from getUid() rather than from the caller, as it does in the care calls
        // below. acMyschool and getNotifies instead take uid as an argument.
        params.put("uid", getUid());
        params.put("oldpwd", oldpwd);
        params.put("newpwd", newpwd);
        HttpUtils.send(HttpUtils.HttpMethod.POST, getRemoteUrl("/user/editpwd"), getComParams(params), getHeader(), toResponseInfo(callBack, String.class));
    }

    /**获取通知
     * @param uid  用户id
     * @param callBack 回调方法
     *  @return void
     */
    public static void getNotifies(long uid,RequestCallBack<ResultData> callBack) {
        Map<String, Object> params = new HashMap<String, Object>();

        // getNotifies takes uid as long while acMyschool takes int.
        params.put("uid", uid);
        HttpUtils.send(HttpUtils.HttpMethod.GET, getRemoteUrl("/user/getNotifies"), getComParams(params), getHeader(), toResponseInfo(callBack, new TypeToken<List<DeskNotificationInfo>>() {}.getType()));
    }

    /**获取我的关注
     * @param callBack 回调方法
     *  @return void
     */
    public static void getMyCares(RequestCallBack<ResultData> callBack) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", getUid());
        HttpUtils.send(HttpUtils.HttpMethod.GET, getRemoteUrl("/user/getMyCares"), getComParams(params), getHeader(), toResponseInfo(callBack, new TypeToken<List<DeskCarersInfo>>() {}.getType()));
    }


    /**添加我的关注
     * @param text  关注提示内容
     * @param callBack 回调方法
     *  @return void
     */
    public static void createCare(String text,RequestCallBack<ResultData> callBack){

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", getUid());
        params.put("care", text);
        HttpUtils.send(HttpUtils.HttpMethod.POST, getRemoteUrl("/user/createCare"), getComParams(params), getHeader(), toResponseInfo(callBack, Double.class));



    }


    /**修改我的关注
     * @param text  关注提示内容
     * @param id  关注id
     * @param callBack 回调方法
     *  @return void
     */
    public static void updateCare(String text,Long id,RequestCallBack<ResultData> callBack){

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", getUid());
        // id is a boxed Long. HashMap accepts a null value, so a null id is stored and passed on
        // as is.
        params.put("id", id);
        params.put("care", text);
        HttpUtils.send(HttpUtils.HttpMethod.POST, getRemoteUrl("/user/updateCare"), getComParams(params), getHeader(), toResponseInfo(callBack, String.class));



    }


    /**删除我的关注
     * @param id  关注id
     * @param callBack 回调方法
     *  @return void
     */
    public static void deleteCare(Long id,RequestCallBack<ResultData> callBack){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", getUid());
        params.put("id", id);
        HttpUtils.send(HttpUtils.HttpMethod.POST, getRemoteUrl("/user/deleteCare"), getComParams(params), getHeader(), toResponseInfo(callBack, String.class));

    }


    /**清除关注计数
     * @param careId  关注id
     * @param callBack 回调方法
     *  @return void
     */
    public static void ClearCareCount(long careId,RequestCallBack<ResultData> callBack){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", getUid());
        // The key here is "careid", unlike the "id" key used by updateCare and deleteCare.
        params.put("careid", careId);
        HttpUtils.send(HttpUtils.HttpMethod.POST, getRemoteUrl("/user/clearCareCount"), getComParams(params), getHeader(), toResponseInfo(callBack, String.class));

    }
}
