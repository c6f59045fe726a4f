/*
 * Requests for phone lists, feedback, SMS invites, update checks and activation. Each goes through
 * getComParams and the shared header to an /appSystem path, with the parsed result delivered to
 * callBack.
 */
package com.lanlavel.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanlavel.library.HttpUtils;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.models.DeskSettingInfo;
import com.lanlavel.models.ResultData;

import java.util.HashMap;
import java.util.Map;

public class SystemHandler extends BaseHandler{
	
	//发送手机号列表
	public static void sendMobiles(String mobiles,RequestCallBack<ResultData> callBack){
		Map<String, Object> params=new HashMap<String,Object>();
		params.put("mobiles", mobiles);
		HttpUtils.send(HttpUtils.HttpMethod.POST,getRemoteUrl(BaseHandler.SYSTEM_SENDMOBILES),getComParams(params),
				getHeader(),toResponseInfo(callBack, String.class));
	}
	
	//建议
	public static void suggest(String content,String contact,RequestCallBack<ResultData> callBack){
		Map<String, Object> params=new HashMap<String,Object>();
		params.put("content", content);
		params.put("contact", contact);
		HttpUtils.send(HttpUtils.HttpMethod.POST,getRemoteUrl(BaseHandler.SYSTEM_SUGGEST),getComParams(params),
				getHeader(),toResponseInfo(callBack, String.class));
	}
	
	//密密短信邀请
	public static void sendmimiSms(String mobiles, String content,String contact,
			RequestCallBack<ResultData> callBack) {
		Map<String, Object> params=new HashMap<String,Object>();
		params.put("mobiles", mobiles);
		params.put("content", content);
		params.put("username", contact);
		// Puts uid explicitly; getComParams would add the same getUid value if it were absent.
		params.put("uid",getUid());
		HttpUtils.send(HttpUtils.HttpMethod.POST,getRemoteUrl(BaseHandler.SYSTEM_SENDMIMI),getComParams(params),
				getHeader(),toResponseInfo(callBack, String.class));
	}
	
	//升级
	public static void update(Context ctx,RequestCallBack<ResultData> callBack) throws PackageManager.NameNotFoundException {
		// getPackageInfo throws NameNotFoundException to the caller, before any request is built
		// or sent.
		PackageInfo info=ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		Map<String, Object> params=new HashMap<String,Object>();
		// Sends the versionName string with plat as the text android. activation instead sends the
		// integer versionCode with plat 1.
		params.put("version", info.versionName);
		params.put("plat","android");
		// On success msg is parsed as a DeskSettingInfo.
		HttpUtils.send(HttpUtils.HttpMethod.GET,getRemoteUrl(BaseHandler.SYSTEM_UPDATE),getComParams(params),
				getHeader(),toResponseInfo(callBack, DeskSettingInfo.class));
	}
	
	//激活程序
	public static void activation(Context ctx,RequestCallBack<ResultData> callBack) throws PackageManager.NameNotFoundException{
		PackageInfo info=ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		Map<String, Object> params=new HashMap<String,Object>();
		// versionCode is an int, unlike the versionName string that update sends under the same
		// key.
		params.put("version", info.versionCode);
		params.put("plat",1);
		HttpUtils.send(HttpUtils.HttpMethod.GET,getRemoteUrl(BaseHandler.SYSTEM_ACTIVATION),getComParams(params),
				getHeader(),toResponseInfo(callBack, String.class));
	}
	
}
