/*
 * Requests for secrets, comments, praises, schools and reports. Each method fills a parameter map,
 * runs it through getComParams for platform, version, timestamp and signature, and sends it
 * asynchronously with the shared header to a path defined in BaseHandler. The Type passed to
 * toResponseInfo decides what the caller finds in msg on success: a single info object, a List
 * built with TypeToken, or a plain String. Every method returns at once, and results arrive only
 * through callBack.
 */
package com.lanlavel.core;

import com.lanlavel.common.MyStringUtil;
import com.lanlavel.library.HttpUtils;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.models.DeskActivitysInfo;
import com.lanlavel.models.DeskCollegesInfo;
import com.lanlavel.models.DeskCommentsInfo;
import com.lanlavel.models.DeskMyschoolsInfo;
import com.lanlavel.models.DeskPraisesInfo;
import com.lanlavel.models.DeskSchoolsInfo;
import com.lanlavel.models.DeskSecretsInfo;
import com.lanlavel.models.ResultData;
import com.lanlavel.models.SchoolType;
import com.lanlavel.models.SearchCondition;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeskHandler extends BaseHandler{
	
	/**
	 * Builds the create-secret body from info. uid always comes from getUid. A null getter result
	 * is stored as a null value rather than left out, unlike the null checks in getSerects.
	 */
	private static Map<String,Object> getSeretMap(DeskSecretsInfo info){
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("myschoolid",info.getMyschoolId());
		map.put("uid",getUid());
		map.put("whisper",info.getWhisper());
		map.put("actiontype",info.getActionType());
		map.put("deskname",info.getDeskmateName());
		return map;
	}
	
	//创建秘密
	
	public static void createSecret(DeskSecretsInfo info,RequestCallBack<ResultData> callBack){
		info.setCreateMemberId(getUid());
		Map<String, Object> params=getSeretMap(info);
		HttpUtils.send(HttpUtils.HttpMethod.POST,getRemoteUrl(BaseHandler.DESK_NEWSECRET),getComParams(params),
				getHeader(),toResponseInfo(callBack, String.class));
	}
	
	//创建评论
	public static void createComment(String msg,long sid,RequestCallBack<ResultData> callBack){
		Map<String, Object> params=new HashMap<String,Object>();
		params.put("sid",sid);
		params.put("uid",getUid());
		params.put("msg", msg);
		// On success msg is re-parsed as a single DeskCommentsInfo rather than a String.
		HttpUtils.send(HttpUtils.HttpMethod.POST,getRemoteUrl(BaseHandler.DESK_NEWCOMMENT),getComParams(params),
				getHeader(),toResponseInfo(callBack, DeskCommentsInfo.class));
	}
	
	//赞秘密
	public static void pariseSecret(long sid,boolean iscancel,RequestCallBack<ResultData> callBack){
		Map<String, Object> params=new HashMap<String,Object>();
		params.put("sid",sid);
		params.put("uid",getUid());
		// Sends cancle as 0 when iscancel is true and as 1 otherwise. The key is the exact name
		// the server receives, so changing it here alone would break the request.
		params.put("cancle",iscancel?"0":"1");
		HttpUtils.send(HttpUtils.HttpMethod.POST,getRemoteUrl(BaseHandler.DESK_PRAISESECRET),getComParams(params),
				getHeader(),toResponseInfo(callBack, String.class),700);
	}
	
	//赞评论
	public static void pariseComment(long cid,long sid,boolean iscancel,RequestCallBack<ResultData> callBack){
		Map<String, Object> params=new HashMap<String,Object>();
		params.put("sid",sid);
		params.put("cid",cid);
		params.put("uid",getUid());
		// Uses the same cancle mapping as pariseSecret, and sends both sid and cid so the praise
		// is tied to a comment within a secret.
		params.put("cancle",iscancel?"0":"1");
		HttpUtils.send(HttpUtils.HttpMethod.POST,getRemoteUrl(BaseHandler.DESK_PRAISECOMMENT),getComParams(params),
				getHeader(),toResponseInfo(callBack, String.class),700);
	}
	
	//获得秘密列表
	public static void getSerects(SearchCondition searchCondition,DeskSecretsInfo info,String searchType, RequestCallBack<ResultData> callBack){
		// Starts from searchCondition.toMap() and adds each filter only when it is non-null, so
		// filters that are absent are not sent at all.
		Map<String,Object> params=searchCondition.toMap();
		if(info.getProvinceId()!=null)
			params.put("provinceid", info.getProvinceId());
		if(info.getCityId()!=null)
			params.put("cityid", info.getCityId());
		if(info.getAreaId()!=null)
			params.put("areaid", info.getAreaId());
		if(info.getSchoolId()!=null)
			params.put("schoolid", info.getSchoolId());
		if(info.getMyschoolId()!=null)
			params.put("myschoolid", info.getMyschoolId());
		if(info.getEntrance()!=null)
			params.put("entrance", info.getEntrance());
		if(info.getSchoolType()!=null)
			params.put("schooltype", info.getSchoolType());
		if(info.getCollegeId()!=null)
			params.put("collegeid", info.getCollegeId());
		// A non-null creator uid is placed under uid. getComParams then keeps it, and the
		// signature is computed over this value instead of getUid.
		if(info.getCreateUid()!=null)
			params.put("uid", info.getCreateUid());
		// The creator name is sent under the key sids, and only when MyStringUtil finds it
		// non-empty.
		if(MyStringUtil.isNotEmpty(info.getCreateName()))
			params.put("sids", info.getCreateName());
		params.put("searchtype", searchType);
		// The anonymous TypeToken subclass keeps the generic element type, so msg becomes a
		// List<DeskSecretsInfo> instead of a list of maps.
		HttpUtils.send(HttpUtils.HttpMethod.GET,getRemoteUrl(BaseHandler.DESK_GETSECRETS),getComParams(params),
				getHeader(),toResponseInfo(callBack, new TypeToken<List<DeskSecretsInfo>>(){}.getType()));
	}
	
	//获得秘密
	public static void getSerect(long sid,RequestCallBack<ResultData> callBack){
		Map<String, Object> params=new HashMap<String,Object>();
		params.put("sid", sid);
		HttpUtils.send(HttpUtils.HttpMethod.POST,getRemoteUrl(BaseHandler.DESK_GETSECRET),getComParams(params),
				getHeader(),toResponseInfo(callBack,DeskSecretsInfo.class));
	}
	//获得评论
	public static void getComments(SearchCondition searchCondition,long sid, RequestCallBack<ResultData> callBack){
		// The paging and search fields come from searchCondition. sid narrows the list to one
		// secret's comments, and msg arrives as a List<DeskCommentsInfo>.
		Map<String,Object> params=searchCondition.toMap();
		params.put("sid", sid);
		HttpUtils.send(HttpUtils.HttpMethod.GET,getRemoteUrl(BaseHandler.DESK_GETCOMMENTS),getComParams(params),
				getHeader(),toResponseInfo(callBack,new TypeToken<List<DeskCommentsInfo>>(){}.getType()));
	}
	
	//学院信息
	public static void getColleges(long schoolId, RequestCallBack<ResultData> callBack) {
		Map<String, Object> params=new HashMap<String,Object>();
		params.put("schoolid", schoolId);
		HttpUtils.send(HttpUtils.HttpMethod.GET,getRemoteUrl(BaseHandler.SYSTEM_GETCOLLEGE),getComParams(params),
				getHeader(),toResponseInfo(callBack, new TypeToken<List<DeskCollegesInfo>>(){}.getType()));
	}
	//查找学校
	public static void getSchools(SearchCondition searchCondition,String name, int schoolType, RequestCallBack<ResultData> callBack) {
		Map<String,Object> params=searchCondition.toMap();
		params.put("name", name);
		// stype carries the value mapped by SchoolType.getDataType, whereas createMyschool sends
		// the raw schoolType under the same key.
		params.put("stype", SchoolType.getDataType(schoolType));
		HttpUtils.send(HttpUtils.HttpMethod.GET,getRemoteUrl(BaseHandler.SYSTEM_GETSCHOOL),getComParams(params),
				getHeader(),toResponseInfo(callBack, new TypeToken<List<DeskSchoolsInfo>>(){}.getType()));
	}
	//添加我的学校
	public static void createMyschool(String schoolids, String schoolYear, int schoolType,String collegeId,
			RequestCallBack<ResultData> callBack) {
		Map<String, Object> params=new HashMap<String,Object>();
		params.put("schoolids", schoolids);
		params.put("stype", schoolType);
		// Strips the 级 suffix, so "10级" becomes "10". A null schoolYear throws here, before
		// anything is sent.
		params.put("entrance", schoolYear.replace("级", ""));
		params.put("uid", getUid());
		// collegeid carries collegeId only for school types 1 and 6. Any other type sends 0, so
		// schoolType 3 sends 0 even when collegeId is set.
		if(schoolType!=1&& schoolType!=6){
			params.put("collegeid",0);
		}
		else
			params.put("collegeid",collegeId);
		
		HttpUtils.send(HttpUtils.HttpMethod.POST,getRemoteUrl(BaseHandler.DESK_AC_NEWMYSCHOOL),getComParams(params),
				getHeader(),toResponseInfo(callBack, DeskMyschoolsInfo.class));
	}
	//同桌圈
	public static void getMySchools(SearchCondition searchCondition, RequestCallBack<ResultData> callBack){
		Map<String, Object> params=searchCondition.toMap();
		params.put("uid",getUid());
		HttpUtils.send(HttpUtils.HttpMethod.GET,getRemoteUrl(BaseHandler.DESK_GETMYSCHOOLS),getComParams(params),
				getHeader(),toResponseInfo(callBack, new TypeToken<List<DeskMyschoolsInfo>>(){}.getType()));
	}
	/**
	 * Sent as GET like the other delete actions here. myschoolid is a boxed Long, so a null goes
	 * into the map as is.
	 */
	public static void delMyschool(Long myschoolid, RequestCallBack<ResultData> callBack) {
		Map<String, Object> params=new HashMap<String,Object>();
		params.put("uid",getUid());
		params.put("myschoolid",myschoolid);
		HttpUtils.send(HttpUtils.HttpMethod.GET,getRemoteUrl(BaseHandler.DESK_DELMYSCHOOL),getComParams(params),
				getHeader(),toResponseInfo(callBack, String.class));
	}
	
	//总集
	public static void getActivity(RequestCallBack<ResultData> callBack){
		Map<String, Object> params=new HashMap<String,Object>();
		params.put("uid",getUid());
		// msg is parsed as one DeskActivitysInfo object, not a list.
		HttpUtils.send(HttpUtils.HttpMethod.GET,getRemoteUrl(BaseHandler.DESK_ACTIVITY),getComParams(params),
				getHeader(),toResponseInfo(callBack, DeskActivitysInfo.class));
	}
	//获得赞列表
	public static void getPraises( RequestCallBack<ResultData> callBack) {
		Map<String, Object> params=new HashMap<String,Object>();
		params.put("uid",getUid());
		HttpUtils.send(HttpUtils.HttpMethod.GET,getRemoteUrl(BaseHandler.DESK_GETPRAISES),getComParams(params),
				getHeader(),toResponseInfo(callBack,new TypeToken<List<DeskPraisesInfo>>(){}.getType()));
	}
	//删除自己的秘密
	public static void delMySecrets( Long sid,RequestCallBack<ResultData> callBack) {
		Map<String, Object> params=new HashMap<String,Object>();
		params.put("uid",getUid());
		params.put("sid",sid);
		// Both uid and sid are sent. The current user's id is put explicitly and is the value
		// signed by getComParams.
		HttpUtils.send(HttpUtils.HttpMethod.GET,getRemoteUrl(BaseHandler.DESK_DELMYSECRET),getComParams(params),
				getHeader(),toResponseInfo(callBack,String.class));
	}
	//删除自己的评论
	
	public static void delComment( long sid,long cid,RequestCallBack<ResultData> callBack) {
			Map<String, Object> params=new HashMap<String,Object>();
			params.put("uid",getUid());
			params.put("sid",sid);
			params.put("cid",cid);
			HttpUtils.send(HttpUtils.HttpMethod.GET,getRemoteUrl(BaseHandler.DESK_DELCOMMENT),getComParams(params),
					getHeader(),toResponseInfo(callBack,String.class));
		}
	//举报秘密（评论）
	public static void report(long sid, int type,int reportclass, RequestCallBack<ResultData> callBack) {
		// The given id is sent as reportid and its kind as reporttype, so one method can report
		// different targets. reportclass is passed through unchanged.
		Map<String, Object> params=new HashMap<String,Object>();
		params.put("reportid",sid);
		params.put("reporttype",type);
		params.put("reportclass",reportclass);
		params.put("uid",getUid());
		HttpUtils.send(HttpUtils.HttpMethod.GET,getRemoteUrl(BaseHandler.DESK_REPORTSECRET),getComParams(params),
				getHeader(),toResponseInfo(callBack,String.class));
	}
	
	
}
