/*
 * Shared base for the request helpers. It keeps the server action paths and builds full URLs from
 * the host that DeskApp holds. It also prepares the header map and the common parameters that
 * every request carries. getComParams adds platform, version, uid, a timestamp t pulled back by a
 * random amount, and an MD5 signature over uid and t, so callers must put any explicit uid into
 * the map before calling it. toResponseInfo wraps a caller's ResultData callback so that msg
 * arrives re-parsed into the requested type. The error helpers turn failures into a state-0
 * ResultData and post the stack trace to the error endpoint.
 */
package com.lanlavel.core;

import android.os.Build;

import com.lanlavel.common.HttpFetcher;
import com.lanlavel.common.MD5Utils;
import com.lanlavel.common.MyStringUtil;
import com.lanlavel.deskmate.DeskApp;
import com.lanlavel.library.HttpUtils;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.ResultData;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseHandler {
	
	
	public static final String DESKMATE = "/share";
	/**
	 * Each path is appended directly after the host by getRemoteUrl, so it must begin with a
	 * slash.
	 */
	public static final String DESK_ACTIVITY="/deskmate/getActivity";// 总activity
	public static final String DESK_NEWSECRET= "/deskmate/ac_newsecret";//发布新秘密
	public static final String DESK_NEWCOMMENT="/deskmate/ac_newcomment_info";//发送新的评论
	public static final String DESK_GETSECRETS="/deskmate/getSecrets";//秘密列表
	public static final String DESK_GETSECRET= "/deskmate/getsecret";//秘密
	public static final String DESK_GETCOMMENTS= "/deskmate/getCommentsAll";//总评论
	public static final String DESK_PRAISESECRET="/deskmate/ac_praisesecret";//赞秘密
	public static final String DESK_PRAISECOMMENT="/deskmate/ac_praisecomment";//赞评论
	public static final String DESK_AC_NEWMYSCHOOL="/deskmate/ac_newmyschool";//添加我的学校
	public static final String DESK_AC_NEWSCHOOLMEMBER="/deskmate/ac_newschoolMember";//添加同桌
	public static final String DESK_GETMYSCHOOLS="/deskmate/getMySchools";//同桌圈
	public static final String DESK_DELMYSCHOOL="/deskmate/ac_delMyschool";//删除我的学校
	public static final String DESK_GETPRAISES="/deskmate/getPraises";//赞列表
	public static final String DESK_DELMYSECRET="/deskmate/ac_deleteSecret";//删除秘密
	public static final String DESK_DELCOMMENT="/deskmate/ac_deleteComment";//删除评论
	public static final String DESK_REPORTSECRET="/deskmate/ac_report";//举报
	
	public static final String DESK_FINDPWDCODE="/user/ac_findpwdcode";
	
	
	public static final String SYSTEM_SENDMOBILES="/appSystem/sendMobiles";//发送手机号
	public static final String SYSTEM_SUGGEST = "/appSystem/sendSuggest"; //建议
	public static final String SYSTEM_SENDMIMI = "/appSystem/sendMimiSms"; //发送同学短信
	public static final String SYSTEM_SENDERROR = "/appSystem/sendError"; //软件bug
	public static final String SYSTEM_GETCOLLEGE = "/appSystem/getCollege"; //学院列表
	public static final String SYSTEM_GETSCHOOL = "/appSystem/getSchool";//学校列表
	public static final String SYSTEM_ACTIVATION = "/appSystem/activation"; //激活
	public static final String SYSTEM_UPDATE = "/appSystem/getUpdate";//升级
	
	
	public static final String USER_LOGIN = "/user/ac_login";//用户登录
	public static final String USER_REGISTER = "/user/ac_register";//用户注册
	public static final String USER_REGISTERCODE = "/user/ac_regcode";//用户注册获取验证码
	public static final String USER_EDITPWD = "/user/editpwd";//修改密码
	public static final String USER_FINDPWD = "/user/findpwd";//找回密码
	public static final String USER_ACFINDPWD = "/user/ac_findpwd";
	public static final String USER_NOTIFIES = "/user/getNotifies";//消息列表
	public static final String USER_CLEARCARECOUNT = "/user/clearCareCount";//清除关注计数
	public static final String USER_CARES = "/user/getMyCares";//关注列表
	public static final String USER_NEWCARES = "/user/createCare";//添加关注
	public static final String USER_REMOVECARES = "/user/deleteCare";//删除关注
	public static final String USER_EDITCARES = "/user/updateCare";//更新关注
	public static final String USER_MYSCHOOL= "/user/ac_myschool";//我的学校
	
	
	public static final String SYSTEM_GETMENUS = "/appSystem/getMenus";//菜单
	public static final String SYSTEM_GETPROVINCE = "/appSystem/getProvince";//省份
	public static final String SYSTEM_GETCITY = "/appSystem/getCity";//城市
	
	
	/**
	 * Filled on the first getHeader call and reused after that, so a later change of app version
	 * is not reflected in the headers.
	 */
	public static Map<String,Object> headerMap= null;
	public static Map<String,Object> comParams= null;
	
	public static String getRemoteUrl(String action){
		return "http://"+ DeskApp.getInstance().getUrlIp() + action;
	}
	public static String getSiteUrl(){
		return "http://www.app-site.example";
	}
	
	/**
	 * Accepts exactly 11 digits whose first digit is 1-9. An 11-digit string starting with 0
	 * fails, and so does a 10-digit one. A null argument makes matcher throw.
	 */
	public static boolean isMobile(String mobile){
		Pattern p = Pattern.compile("^(([1-9][0-9][0-9]))\\d{8}$");  
        Matcher m = p.matcher(mobile); 
        return m.matches();  
	}
	
	/**
	 * Read afresh from DeskApp's current user info on each call, so it follows whatever user info
	 * is held at that moment.
	 */
	public static long getUid(){
		return	DeskApp.getInstance().getUserInfo().getId();
	}

	
    /**
     * Every call after the first returns the same shared map, so a caller that puts entries into
     * it changes the headers of all later requests.
     */
    public static Map<String,Object> getHeader(){
    	if (headerMap == null){
    		headerMap = new HashMap<String,Object>();
    		headerMap.put("aplat", "1");
    		headerMap.put("aversion", DeskApp.getInstance().getVersion());
    		headerMap.put("safe_key", "safe from android");
    		headerMap.put("appId", Build.MODEL);
    	}
		return headerMap;
    }
    
	/**
	 * Mutates and returns the caller's own map. uid is added only if it is absent, so a
	 * caller-supplied uid survives and is the value that gets signed. aplat and aversion always
	 * overwrite.
	 */
	public static Map<String,Object> getComParams(Map<String,Object> params){
	    	params.put("aplat", "1");
	    	if(!params.containsKey("uid"))
	    		params.put("uid", getUid());
	    	params.put("aversion", DeskApp.getInstance().getVersion());
	    	
	        Calendar calendar = Calendar.getInstance();
	        Random random=new Random();
	        // ran1 is 1..100 and ran2 is 0..9999.
	        int ran1=random.nextInt(100)+1;
	        int ran2=random.nextInt(10000);
	        int ran=ran2+ran1;
	        // The shift is ran*ran1. For example, ran1=5 and ran2=20 give ran=25, so t is 125 ms
	        // earlier than now. The largest shift is (9999+100)*100 = 1,009,900 ms, about 17
	        // minutes, which stays well inside int range.
	        long t=calendar.getTime().getTime()-ran*ran1;
	        params.put("t", t);
	        // request signature over uid and timestamp
	        String key=MD5Utils.encodeByMD5("deskmate" +params.get("uid")+ t+ "SIGN_SALT_PLACEHOLDER");
	        // Only the prefix, the uid as stored in params, t and the trailing constant are
	        // hashed. The other parameters are not covered by safe_md5.
	        params.put("safe_md5",key);
		   return params;
    }
	
	/**
	 * Mutates the given ResultData to state 0 with the user-facing network message, and returns
	 * what SetResult returns.
	 */
	public static ResultData getNetError(ResultData data){
		return data.SetResult(0, "网络不给力，请稍后再试！");
	}
	
	/**
	 * Posts the stack trace synchronously through HttpFetcher before returning. The check compares
	 * exact classes, so only JsonSyntaxException itself is skipped, not its subclasses. Any
	 * exception raised while reporting is caught, so the caller still gets the state-0 result.
	 */
	public static ResultData getInnerError(ResultData data,Exception ex){
		try{
			if(ex.getClass()!=JsonSyntaxException.class){
				Map<String, Object> params=new HashMap<String,Object>();
				StringBuilder sbBuilder=new StringBuilder(ex.toString());  
				StackTraceElement[] messages=ex.getStackTrace();  
				for (StackTraceElement stackTraceElement : messages) { 
					// Each frame is written as a tab, the frame text and CRLF, after the
					// exception's toString.
					sbBuilder.append("\t"+stackTraceElement.toString()).append("\r\n");
				}  
				params.put("error", sbBuilder.toString());
				HttpFetcher.postData(getRemoteUrl(SYSTEM_SENDERROR), getHeader(), getComParams(params));
			}
		}catch(Exception e){
			
		}
		
		return data.SetResult(0, "网络不给力，请稍后再试！");
	}
	
	/**
	 * Sends the same report as getInnerError, but asynchronously through HttpUtils, with the reply
	 * handed to callBack and msg parsed as String. When ex is a JsonSyntaxException nothing is
	 * sent, and callBack is never invoked.
	 */
	public static void sendInnerError(Throwable  ex,RequestCallBack<ResultData> callBack){
		try{
			if(ex.getClass()!=JsonSyntaxException.class){
				Map<String, Object> params=new HashMap<String,Object>();
				StringBuilder sbBuilder=new StringBuilder(ex.toString());  
				StackTraceElement[] messages=ex.getStackTrace();  
				for (StackTraceElement stackTraceElement : messages) { 
					sbBuilder.append("\t"+stackTraceElement.toString()).append("\r\n");
				}  
				params.put("error", sbBuilder.toString());
				HttpUtils.send(HttpUtils.HttpMethod.POST,BaseHandler.getRemoteUrl(BaseHandler.SYSTEM_SENDERROR),BaseHandler.getComParams(params),
						BaseHandler.getHeader(),BaseHandler.toResponseInfo(callBack,String.class));
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * Joins only a leading run of non-empty parts with a middle dot. (A,B,C) gives A·B·C and
	 * (A,B,empty) gives A·B. (A,empty,C) gives just A, and an empty province gives an empty string
	 * whatever follows.
	 */
	public static String getDiquStr(String province,String city,String area){
		  if (MyStringUtil.isNotEmpty(province)) {
			  if (MyStringUtil.isNotEmpty(city)) {
				  province = MyStringUtil.isNotEmpty(area)?(province + "·" + city + "·" +area): province + "·" + city;
			  }
		  } else {
			  province = "";
		  }
          return province;
	}
	
	/**
	 * A blocking fetch. On success the result has state 1 with the bytes as msg. An IOException
	 * becomes the network message without any report, while any other exception is also reported
	 * through getInnerError.
	 */
	public static ResultData downloadUrl(String url){
		ResultData data = new ResultData();
		try {
			data.SetResult(1,HttpFetcher.getDataBytes(url));
		} catch (IOException e) {
			getNetError(data);
		}catch(Exception ex){
			getInnerError(data,ex);
		}
		return data;
	}
	
	
	
	//http工具
	//请求
	public static <T> RequestCallBack<String> toResponseInfo(final RequestCallBack<ResultData> callBack,final Type classOfT){
		// Adapts callBack to the String callback that HttpUtils expects. The body is parsed as
		// ResultData. When state is 1, msg, first parsed generically by Gson, is serialized back
		// to JSON and re-read as classOfT, so a list of maps becomes, for example,
		// List<DeskSecretsInfo>. Lifecycle calls pass straight through.
		return new RequestCallBack<String>() {
			@Override
			public void onComplete(HttpException error, String msg, ResponseInfo<String> responseInfo) {
				if(error==null){
					Gson gson = new Gson();
					ResultData result = gson.fromJson(responseInfo.result, ResultData.class);
					if(result.getState().equals(1)){
						String msgStr = gson.toJson(result.getMsg());
						result.setMsg(gson.fromJson(msgStr, classOfT));
					}
					
					ResponseInfo<ResultData> resresult = new ResponseInfo<ResultData>(result);
					callBack.onComplete(error, msg, resresult);
				}else{
					// On a transport error the caller still receives a state-0 ResultData with a
					// network message, so it can check state instead of error.
					ResultData resultData=new ResultData();
					resultData.setState(0);
					resultData.setMsg("网络不给力?请稍后再试");
					ResponseInfo<ResultData> resresult = new ResponseInfo<ResultData>(resultData);
					callBack.onComplete(error, msg, resresult);
				}
			}
			@Override
			public void onStart() {
				callBack.onStart();
			}
			@Override
			public void onCancelled() {
				callBack.onCancelled();
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				callBack.onLoading(total, current, isUploading);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Performs the same conversion as onComplete's success branch, but delivers it
				// through onSuccess. Which of the two HttpUtils calls is up to that library.
				Gson gson = new Gson();
				ResultData result = gson.fromJson(responseInfo.result, ResultData.class);
				if(result.getState().equals(1)){
					String msgStr = gson.toJson(result.getMsg());
					result.setMsg(gson.fromJson(msgStr, classOfT));
				}
				
				ResponseInfo<ResultData> resresult = new ResponseInfo<ResultData>(result);
				callBack.onSuccess(resresult);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// Failures are passed on unchanged, without the state-0 ResultData that onComplete
				// builds.
				callBack.onFailure(error, msg);	
			}
		};
	} 
	

}
