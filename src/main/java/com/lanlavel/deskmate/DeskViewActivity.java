/*
 * Shows one post passed in the "SECRET_INFO" extra, with the post drawn in a list header and its
 * comments below it, and lets the user like, share, report, remove or delete the post and like,
 * report or delete single comments. onCreate fills the header, wires every listener and calls
 * GetDataTask, which fetches comments page by page into listItem for MyAdapter to draw. The liked
 * post and comment ids are held as comma-delimited strings, read from shared preferences once and
 * written back after each successful toggle. Any local change sets ischange, and leaving by back,
 * up or a double tap then returns the updated post with RESULT_OK.
 */
package com.lanlavel.deskmate;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ant.liao.GifImageType;
import com.ant.liao.GifListener;
import com.ant.liao.GifView;
import com.lanlavel.common.AppContent;
import com.lanlavel.common.AsyncImageLoader;
import com.lanlavel.common.AsyncImageLoader.ImageCallback;
import com.lanlavel.common.MyStringUtil;
import com.lanlavel.common.SharedPreferencesUtils;
import com.lanlavel.core.BaseHandler;
import com.lanlavel.core.DeskHandler;
import com.lanlavel.library.BitmapUtils;
import com.lanlavel.library.bitmap.BitmapDisplayConfig;
import com.lanlavel.library.bitmap.PauseOnScrollListener;
import com.lanlavel.library.bitmap.callback.BitmapLoadFrom;
import com.lanlavel.library.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.DeskCommentsInfo;
import com.lanlavel.models.DeskSecretsInfo;
import com.lanlavel.models.ResultData;
import com.lanlavel.models.SearchCondition;
import com.lanlavel.tools.GroupAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeskViewActivity extends BaseActionBarActivity {

	/**
	 * Pull-to-refresh wrapper around the comment list; pulling at the end of the list fetches the
	 * next page through GetDataTask.
	 */
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Comments in the order they arrived, pages first and then comments posted here; MyAdapter
	 * reads it by index, and its size sets the scroll target and the pull mode.
	 */
	private ArrayList<DeskCommentsInfo> listItem = new ArrayList<DeskCommentsInfo>();
	/**
	 * Smallest comment id loaded so far, sent as the end id of the next page request; 0 means no
	 * page has arrived yet.
	 */
	private int lastId = 0;
	/**
	 * Post id as an int; it is used for fetching comments, creating them and liking them.
	 */
	private int sid;
	MyAdapter adapter = null;
	DeskSecretsInfo deskInfo;
	/**
	 * Set from the "sendComment" extra. When true the animation is not downloaded and the list
	 * scrolls to its last comment after loading.
	 */
	boolean sendComment = false;
	/**
	 * Becomes true once a like, a new comment or a count correction has changed deskInfo; the exit
	 * paths send the post back only when it is set.
	 */
	boolean ischange = false;
	/**
	 * Liked comment ids as ",id,id," with a comma at both ends, so a lookup for ",id," only
	 * matches whole ids; "," alone is the empty list.
	 */
	String com_praise = ",";
	/**
	 * Liked post ids, in the same comma-delimited form as com_praise.
	 */
	String desk_praise = ",";
	ListView actualListView;
	/**
	 * Whether the current user likes this post; read from desk_praise in onCreate and flipped only
	 * after a successful like request.
	 */
	boolean ispraise;
	/**
	 * Kept as a field because the comment callbacks update the header count after onCreate has
	 * returned.
	 */
	TextView commentCount;
	@Override
	public ContextWrapper thisContext() {
		return this;
	}
	@Override
	public boolean getIsShowMenu() {
		return false;
	}
	/**
	 * Animation view; it stays null until the download callback in downLoadGif finds it, which is
	 * why the hide paths check it first.
	 */
	GifView gf1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deskview);
		setTitle("同桌的你", null);
		
		Intent intent = getIntent();
		
		// Must be assigned before the scroll listener and the adapter's avatar loads use it.
		bitmapUtils = new BitmapUtils(this);
		
		deskInfo = (DeskSecretsInfo)intent.getSerializableExtra("SECRET_INFO");
		sendComment = intent.getBooleanExtra("sendComment", false);
		
		if(deskInfo == null || deskInfo.getId() == 0) {
			Toast.makeText(DeskViewActivity.this, "加载失败..",Toast.LENGTH_SHORT).show();
			this.finish();
		}else {
			SharedPreferences sharedPreferences = SharedPreferencesUtils.appSharedPreferences(DeskViewActivity.this);
			// Both liked-id strings are read once here; each later toggle changes the field and
			// the stored preference together.
			com_praise = sharedPreferences.getString("com_praise", ",");
			desk_praise = sharedPreferences.getString("desk_praise", ",");
			
			mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_list_comment);
			// The animation is skipped when the screen was opened in order to write a comment.
			if(!sendComment) {
				if(MyStringUtil.isNotEmpty(deskInfo.getActionUrl()))
					downLoadGif(deskInfo.getActionUrl());
			}

			// A pull at the end refreshes the "last updated" label and then asks for the next
			// page.
			mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {

					String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					GetDataTask();
				}
			});
			mPullRefreshListView.setMode(Mode.PULL_FROM_END);
			
			adapter = new MyAdapter(this);

			actualListView = mPullRefreshListView.getRefreshableView();
			ImageButton sendBtn = (ImageButton) findViewById(R.id.deskview_send);
			

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Inflated against the list so it gets list layout params, but not attached. As a
			// non-selectable header it takes list position 0, so comment i sits at list position i
			// + 1.
			RelativeLayout header = (RelativeLayout) inflater.inflate(R.layout.deskview_item, actualListView, false);
			header.setMinimumHeight(350);
			actualListView.addHeaderView(header, null, false);
			actualListView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);		
			
			header.setLayoutParams(header.getLayoutParams());
			
			
			commentCount = (TextView)header.findViewById(R.id.itemcomment);
			TextView schoolName = (TextView)header.findViewById(R.id.itemschool);
			TextView collegeName = (TextView)header.findViewById(R.id.itemcollege);
			TextView deskName = (TextView)header.findViewById(R.id.itemdeskname);
			TextView whisper = (TextView)header.findViewById(R.id.itemwhisper);
			TextView pariseCount = (TextView)header.findViewById(R.id.itemparise);
			TextView split = (TextView)header.findViewById(R.id.itemsplit);
			ImageView commentBtn = (ImageView)header.findViewById(R.id.item_commentbtn);
			ImageView pariseBtn =(ImageView) header.findViewById(R.id.itemparise_btn);
			ImageView moreBtn = (ImageView)header.findViewById(R.id.itemmore);
			// Double tap detection. The first tap stores its time. A second tap within 300 ms
			// leaves the screen, and a slower one becomes the new first tap. Taps at 1000 and 1200
			// ms differ by 200 and exit; taps at 1000 and 1400 ms differ by 400 and only restart
			// the timing.
			whisper.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(firstClick==0){
						firstClick=System.currentTimeMillis();
					}else{
						long time=System.currentTimeMillis()-firstClick;
						if(time>300){
							firstClick=System.currentTimeMillis();
						}else{
							//双击
							if(ischange) {
								Intent intent = new Intent();
								intent.putExtra("ischange", ischange);
								intent.putExtra("info", deskInfo);
								DeskViewActivity.this.setResult(RESULT_OK,intent);	
								DeskViewActivity.this.finish();
								
							}else {
								DeskViewActivity.this.finish();
							}
							firstClick=0;
						}

					}
				
				}
			});
			// A long press on the post text opens the same menu as the more button, anchored under
			// that button.
			whisper.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					 View view = inflater.inflate(R.layout.view_popdialog, null);				
					 ListView lv_group = (ListView) view.findViewById(R.id.poplist);
					 // Menu order is share, remove, and then either report (for other users'
					 // posts) or delete (for the user's own post), so position 2 means one or the
					 // other depending on the author.
					 List<String> groups=new ArrayList<String>();
					
					 groups.add("分享");
					 groups.add("移除");
					 // The ids are boxed, as the longValue calls in the adapter show; subtracting
					 // them unboxes, so this compares values and not references.
					 if(deskInfo.getCreateUid() - deskApp.getUserInfo().getId()!=0){
					 groups.add("举报");
					 }else if(deskInfo.getCreateUid() - deskApp.getUserInfo().getId()==0){
						 groups.add("删除");
						 }
					
					 GroupAdapter groupAdapter = new GroupAdapter(DeskViewActivity.this,groups);
					 lv_group.setAdapter(groupAdapter);
					 // Popup is 400 pixels wide and as tall as its list.
					 final PopupWindow popupWindow = new PopupWindow(view,400,LayoutParams.WRAP_CONTENT);
					 
					 lv_group.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if(position==2){
								if(deskInfo.getCreateUid() - deskApp.getUserInfo().getId()==0){
									// Deleting needs a confirmation first; removeItem then either
									// closes the screen or reports the failure.
									alertDialog("确认删除当前校话吗？", new OnClickListener() {

									@Override
									public void onClick(View v) {
										DeskHandler.delMySecrets(deskInfo.getId(),new RequestCallBack<ResultData>(){
											@Override
											public void onComplete(
													HttpException error,
													String msg,
													ResponseInfo<ResultData> responseInfo) {
												closeDialog();
												removeItem(responseInfo.result);
											}
											@Override
											public void onStart() {
												openDialog("", "删除中...");
											}
										 });
									}
								}, null);
								}
								if(deskInfo.getCreateUid() - deskApp.getUserInfo().getId()!=0){//举报
								// Six report reasons. The code sent is Math.abs(position - 5), so
								// the first entry (0) sends 5 and the last (5) sends 0.
								String[] items=new String[]{"人身攻击","暴力色情","谣言或虚假信息","广告","违反法规法律","其他"};
								alertArray(items, new OnItemClickListener(){
									@Override
									public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
										DeskHandler.report(deskInfo.getId(), 1, Math.abs(position-5),new RequestCallBack<ResultData>(){
											@Override
											public void onLoading(long total,long current, boolean isUploading) {
												// The first progress callback closes the reason list
												// and shows a progress dialog in its place.
												dialogTools.closeDialog();
												openDialog("", "处理中..");
											}
											@Override
											public void onComplete(
													HttpException error,
													String msg,
													ResponseInfo<ResultData> responseInfo) {
												closeDialog();
												removeItem(responseInfo.result);
											}
										 });
									}
									
								},"举报");
								}
							}else if(position==1){//移除
							// Removing the post from the user's view goes through the same report
							// call, with type 1 and reason -1.
							DeskHandler.report(deskInfo.getId(), 1, -1,new RequestCallBack<ResultData>(){
								@Override
								public void onComplete(
										HttpException error,
										String msg,
										ResponseInfo<ResultData> responseInfo) {
									closeDialog();
									removeItem(responseInfo.result);
								}
								@Override
								public void onStart() {
									openDialog("", "处理中..");
								}
							 });
							}else if(position==0){//分享
								// The share path is the id in hex with some characters swapped.
								// For example id 27 gives "1b", b becomes r to make "1r", and 1
								// becomes u to make "ur". No swapped-in letter is later swapped
								// again, so the order of the replace calls does not change the
								// result.
								String uid=Integer.toHexString((Integer.parseInt(deskInfo.getId()+"")));
								uid=uid.toLowerCase();
								uid=uid.replace("b", "r").replace("c", "j").replace("d", "k").replace("0", "i").replace("1", "u");
								SharePopWindow("乖乖，这是我的学校吗？真被你们打败了！", "尼玛，有人吐槽咱们"+deskInfo.getSchoolName()+"，兄弟姐妹快来支援啊！",BaseHandler.getSiteUrl()+"/share"+"/"+uid);
							}		
							// The popup closes after any choice, including choices that open a
							// further dialog.
							popupWindow.dismiss();
						}
					
					 });
					 popupWindow.setBackgroundDrawable(new BitmapDrawable());
					 popupWindow.setFocusable(true);
					 // Outside-touch dismissal of a PopupWindow depends on a background drawable
					 // being set, which the setBackgroundDrawable calls provide.
					 popupWindow.setOutsideTouchable(true);
					 popupWindow.setTouchable(true);
					 popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.abs__ic_menu_moreoverflow_holo_light));
					 popupWindow.showAsDropDown(moreBtn,0,10);
					 popupWindow.update();
					 // Any touch on the menu closes the popup. Returning false lets the touch
					 // still reach the list, so the item click still fires.
					 popupWindow.getContentView().setOnTouchListener(new OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								popupWindow.setFocusable(false);
								popupWindow.dismiss();
								return false;
							}
						});
					 return true;
				}
			});
			// The more button builds the same menu. Its nested position checks give the same
			// result as the long-press menu: share, remove, then delete for the author or report
			// for anyone else.
			moreBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					 View view = inflater.inflate(R.layout.view_popdialog, null);				
					 ListView lv_group = (ListView) view.findViewById(R.id.poplist);
					 List<String> groups=new ArrayList<String>();
					
					 groups.add("分享");
					 groups.add("移除");
					 if(deskInfo.getCreateUid() - deskApp.getUserInfo().getId()!=0){
					 groups.add("举报");
					 }else if(deskInfo.getCreateUid() - deskApp.getUserInfo().getId()==0){
						 groups.add("删除");
						 }
					
					 GroupAdapter groupAdapter = new GroupAdapter(DeskViewActivity.this,groups);
					 lv_group.setAdapter(groupAdapter);
					 final PopupWindow popupWindow = new PopupWindow(view,400,LayoutParams.WRAP_CONTENT);
					 
					 lv_group.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if(position==2){
								if(deskInfo.getCreateUid() - deskApp.getUserInfo().getId()==0){
									alertDialog("确认删除当前校话吗？", new OnClickListener() {

									@Override
									public void onClick(View v) {
										DeskHandler.delMySecrets(deskInfo.getId(),new RequestCallBack<ResultData>(){
											@Override
											public void onComplete(
													HttpException error,
													String msg,
													ResponseInfo<ResultData> responseInfo) {
												closeDialog();
												removeItem(responseInfo.result);
											}
											@Override
											public void onStart() {
												openDialog("", "删除中...");
											}
										 });
									}
								}, null);
							}else if(deskInfo.getCreateUid() - deskApp.getUserInfo().getId()!=0){
							if(position==2){//举报
								String[] items=new String[]{"人身攻击","暴力色情","谣言或虚假信息","广告","违反法规法律","其他"};
								alertArray(items, new OnItemClickListener(){
									@Override
									public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
										DeskHandler.report(deskInfo.getId(), 1, Math.abs(position-5),new RequestCallBack<ResultData>(){
											@Override
											public void onLoading(long total,long current, boolean isUploading) {
												dialogTools.closeDialog();
												openDialog("", "处理中..");
											}
											@Override
											public void onComplete(
													HttpException error,
													String msg,
													ResponseInfo<ResultData> responseInfo) {
												closeDialog();
												removeItem(responseInfo.result);
											}
										 });
									}
									
								},"举报");
								}
							}
							}
							  else if(position==1){//移除
									DeskHandler.report(deskInfo.getId(), 1, -1,new RequestCallBack<ResultData>(){
										@Override
										public void onComplete(
												HttpException error,
												String msg,
												ResponseInfo<ResultData> responseInfo) {
											closeDialog();
											removeItem(responseInfo.result);
										}
										@Override
										public void onStart() {
											openDialog("", "处理中..");
										}
									 });
									}else if(position==0){//分享
										String uid=Integer.toHexString((Integer.parseInt(deskInfo.getId()+"")));
										uid=uid.toLowerCase();
										uid=uid.replace("b", "r").replace("c", "j").replace("d", "k").replace("0", "i").replace("1", "u");
										SharePopWindow("乖乖，这是我的学校吗？真被你们打败了！", "尼玛，有人吐槽咱们"+deskInfo.getSchoolName()+"，兄弟姐妹快来支援啊！",BaseHandler.getSiteUrl()+"/share"+"/"+uid);
									}
							popupWindow.dismiss();
						}
					
					 });
					 popupWindow.setBackgroundDrawable(new BitmapDrawable());
					 popupWindow.setFocusable(true);
					 popupWindow.setOutsideTouchable(true);
					 popupWindow.setTouchable(true);
					 popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.abs__ic_menu_moreoverflow_holo_light));
					 popupWindow.showAsDropDown(moreBtn,0,10);
					 popupWindow.update();
					 popupWindow.getContentView().setOnTouchListener(new OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								popupWindow.setFocusable(false);
								popupWindow.dismiss();
								return false;
							}
						});
				}
			});
			
			// Root layout; touches on it hide the keyboard and move focus away from the comment
			// box.
			RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.deskview_layout);
			
	
			// Converts the id through a string; an id outside the int range makes parseInt throw
			// here.
			sid = Integer.parseInt(deskInfo.getId()+"");
			commentCount.setText(AppContent.numberOmit(deskInfo.getCommentCount()));
			schoolName.setText(deskInfo.getSchoolName());
			// With a college name and a college id, the line is the name plus the entrance
			// followed by 级. With a name but no id it is only the name. With no name it is only
			// the entrance and 级, or stays empty when there is no entrance.
			String collString = "";
			if(MyStringUtil.isNotEmpty(deskInfo.getCollegeName()) && deskInfo.getCollegeId() != null){
				collString += deskInfo.getCollegeName();
				if(deskInfo.getEntrance() != null)
					collString += deskInfo.getEntrance() + "级";
			}else if(MyStringUtil.isNotEmpty(deskInfo.getCollegeName()) && deskInfo.getCollegeId() == null){
				collString += deskInfo.getCollegeName();
			}else {
				if(deskInfo.getEntrance() != null)
				collString += deskInfo.getEntrance() + "级";
			}
			collegeName.setText(collString);
			deskName.setText(deskInfo.getDeskmateName());
			// When a deskmate name is present, the text becomes the name, a full-width comma, then
			// the whisper.
			if(deskInfo.getDeskmateName() == null || deskInfo.getDeskmateName().length() == 0) {
				whisper.setText(deskInfo.getWhisper());
			}else {
				whisper.setText(deskInfo.getDeskmateName() + "，" + deskInfo.getWhisper());
			}
			pariseCount.setText(AppContent.numberOmit(deskInfo.getPraiseCount()));
			// The background field holds a hex color without '#', and it is used only when the
			// post is flagged as a color.
			if(MyStringUtil.isNotEmpty(deskInfo.getActionBgurl())) {
				if(deskInfo.getIsColor()) {
					header.setBackgroundColor(Color.parseColor("#"+deskInfo.getActionBgurl()));
				}
			}
			
			// The first character of textcolor is a flag, and the rest is a hex color without '#'.
			// For example "0333333" marks the text dark and gives #333333, which switches the
			// icons to their dark variants.
			String textColor = deskInfo.getTextcolor().substring(1);
			boolean isDarkColor = deskInfo.getTextcolor().startsWith("0") ? true : false;

			int colorInt = Color.parseColor("#"+textColor);
			whisper.setTextColor(colorInt);
			schoolName.setTextColor(colorInt);
			collegeName.setTextColor(colorInt);
			deskName.setTextColor(colorInt);
			commentCount.setTextColor(colorInt);
			pariseCount.setTextColor(colorInt);
			split.setTextColor(colorInt);
			if(isDarkColor) {
				commentBtn.setImageResource(R.drawable.ic_comment_dark);
				moreBtn.setImageResource(R.drawable.ic_action_more_dark);
			}else {
				commentBtn.setImageResource(R.drawable.ic_comment);
				moreBtn.setImageResource(R.drawable.ic_action_more);
			}
			
			// A comma-bounded lookup: ",12," is found in ",112,12,34," but ",1," is not, so ids
			// that are substrings of other ids do not match.
			ispraise = desk_praise.indexOf(","+deskInfo.getId()+",") > -1;
			if(ispraise) {
				pariseBtn.setImageResource(R.drawable.ic_head_red);
			}else  if(isDarkColor) {
				pariseBtn.setImageResource(R.drawable.ic_head_gray);
			}else {
				pariseBtn.setImageResource(R.drawable.ic_heart_white);
			}
			
			
			// A final copy, so the click listener can still choose the icon after onCreate
			// returns.
			final boolean isDark = isDarkColor;
			View.OnClickListener pariselistener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the current liked state. The local state, the icon, the count and the
					// stored string are flipped only when the reply has state 1.
					DeskHandler.pariseSecret(deskInfo.getId(),ispraise,new RequestCallBack<ResultData>(){
						@Override
						public void onStart() {
							Animation shakeAnim=AnimationUtils.loadAnimation(DeskViewActivity.this, R.anim.shake_x);
							pariseBtn.startAnimation(shakeAnim);
							// The button stays disabled while the request runs, so repeated taps
							// cannot send overlapping toggles; onComplete enables it again.
							pariseBtn.setEnabled(false);
						}
						@Override
						public void onComplete(
								HttpException error,
								String msg,
								ResponseInfo<ResultData> responseInfo) {
							ResultData rdata = responseInfo.result;
							pariseBtn.clearAnimation();pariseBtn.setEnabled(true);
							// The reply message is kept on the tag, and the failure toast below
							// reads it from there.
							pariseBtn.setTag(rdata.getMsg());
							if(rdata.getState() == 1) {
								
								SharedPreferences sharedPreferences = SharedPreferencesUtils.appSharedPreferences(DeskViewActivity.this);
								Editor editor = sharedPreferences.edit();
								if(ispraise) {
									// Removing ",12," from ",112,12,34," leaves ",112,34,": the whole
									// id goes and the commas that lookups depend on stay.
									desk_praise = desk_praise.replace(","+deskInfo.getId()+",",",");
									ispraise = false;
									if(isDark)
										pariseBtn.setImageResource(R.drawable.ic_head_gray);
									else
										pariseBtn.setImageResource(R.drawable.ic_heart_white);
									deskInfo.setPraise(false);
									deskInfo.setPraiseCount(deskInfo.getPraiseCount()-1);
									
								}else {
									// Appending keeps both commas in place: ",12," plus 34 and ','
									// gives ",12,34,".
									desk_praise = desk_praise + deskInfo.getId()+','; 
									ispraise = true;
									deskInfo.setPraise(true);
									pariseBtn.setImageResource(R.drawable.ic_heart_red);
									deskInfo.setPraiseCount(deskInfo.getPraiseCount()+1);
								}
								ischange = true;
								// Written with commit, so the preference is saved before
								// onComplete returns.
								editor.putString("desk_praise",desk_praise);
								editor.commit();
								pariseCount.setText(AppContent.numberOmit(deskInfo.getPraiseCount()));
							}else {
								Toast.makeText(DeskViewActivity.this,pariseBtn.getTag().toString(),Toast.LENGTH_SHORT).show();
							}
							
						}});
				}
			};
			pariseBtn.setOnClickListener(pariselistener);
			pariseCount.setOnClickListener(pariselistener);

			// Closed by the comment fetch's onComplete, whether or not the fetch succeeds.
			openDialog("", "加载中...");
			
			final EditText sendText = (EditText) findViewById(R.id.deskview_comment);
			// Touching the input box stops and hides the animation; returning false lets the box
			// still take focus.
			sendText.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					if (gf1 != null) {
						gf1.destroy();
						if (gf1 != null) {
							gf1.setVisibility(View.GONE);
						}
					}
					return false;
				}
			});
			// The adapter is attached before the first fetch, so notifyDataSetChanged in the
			// callback redraws this list.
			actualListView.setAdapter(adapter);
			GetDataTask();
			sendBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Trimming is used only for the empty check; the text sent to the server is
					// the text as typed.
					String content = sendText.getText().toString().trim();

					if (MyStringUtil.isEmpty(content))
						Toast.makeText(DeskViewActivity.this, "请输入评论内容", Toast.LENGTH_SHORT)
								.show();
					else {
						
						DeskHandler.createComment(sendText.getText().toString(), sid,
								new RequestCallBack<ResultData>() {

									@Override
									public void onStart() {

										openDialog("", "提交中...");
									}

									@Override
									public void onComplete(
											HttpException error,
											String msg,
											ResponseInfo<ResultData> responseInfo) {
										closeDialog();
				
										ResultData rdata = responseInfo.result;

										if (rdata.getState() == 1) {
											// The new comment goes to the end of the list. lastId
											// is set only when nothing had loaded, so that paging
											// still starts from this comment.
											DeskCommentsInfo item = (DeskCommentsInfo) rdata.getMsg();
											listItem.add(item);
											if(lastId==0){
												lastId=Integer.parseInt(item.getId()+"");
											}
											adapter.notifyDataSetChanged();
											
											Toast.makeText(DeskViewActivity.this,"评论成功",Toast.LENGTH_SHORT).show();
											sendText.setText("");
											deskInfo.setCommentCount(deskInfo.getCommentCount()+1);
											commentCount.setText(deskInfo.getCommentCount()+"");
											ischange = true;
											// Because of the header offset, selecting
											// listItem.size() scrolls to the comment just added.
											actualListView.setSelection(listItem.size());
										} else {
											Toast.makeText(DeskViewActivity.this,rdata.getMsg().toString(),Toast.LENGTH_SHORT).show();
										}

									}
								});
					}
					
				}
			});
			
			// Touching the list takes focus from the comment box and hides the keyboard; returning
			// false keeps scrolling working.
			mPullRefreshListView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mPullRefreshListView.setFocusable(true);
					mPullRefreshListView.setFocusableInTouchMode(true);
					mPullRefreshListView.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Activity.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(sendText.getWindowToken(), 0);  
					return false;
				}
			});
			
			relativeLayout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Activity.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(sendText.getWindowToken(), 0);  
			        
					relativeLayout.setFocusable(true);
					relativeLayout.setFocusableInTouchMode(true);
					relativeLayout.requestFocus();
					return false;
				}
			});
			// When the screen was opened to write a comment, the animation is hidden and the list
			// scrolls to its end. The list is usually still empty at this point, so GetDataTask
			// scrolls again once the comments arrive.
			if (sendComment) {
				if (gf1 != null) {
					gf1.destroy();
					if (gf1 != null) {
						gf1.setVisibility(View.GONE);
					}
				}
				actualListView.setSelection(listItem.size());
			}else{
				mPullRefreshListView.requestFocus();
				mPullRefreshListView.requestFocusFromTouch();
			}
		}
	}
	/**
	 * Called with the reply to a remove, report or delete of the post. Success marks the post
	 * state 0, returns it with ischange true and closes the screen; any other state shows a
	 * failure toast and the screen stays open.
	 */
	public void removeItem(ResultData d){
		if(d.getState()==1){
			Intent intent=new Intent();
			intent.putExtra("ischange", true);
			deskInfo.setState(0);
			intent.putExtra("info", deskInfo);
			setResult(RESULT_OK,intent);
			finish();
		}else{
			Toast.makeText(DeskViewActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Adds one share item to the action bar and turns on the up arrow. Selections arrive in
	 * onOptionsItemSelected, matched by title.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("分享好友").setIcon(R.drawable.ic_menu_share_holo_light).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Uses the same share path as the post menu. Titles other than the two named here, such as
		// the up arrow, leave the screen as back does.
		if(item.getTitle().equals("分享好友")) {
			String uid=Integer.toHexString((Integer.parseInt(deskInfo.getId()+""))); 
			uid=uid.toLowerCase();
			uid=uid.replace("b", "r").replace("c", "j").replace("d", "k").replace("0", "i").replace("1", "u");
			SharePopWindow("乖乖，这是我的学校吗？真被你们打败了！", "尼玛，有人吐槽咱们"+deskInfo.getSchoolName()+"，兄弟姐妹快来支援啊！",BaseHandler.getSiteUrl()+"/share"+"/"+uid);
			
		}else if(item.getTitle().equals("举报")){
			
		}else{
			if(ischange) {
				Intent intent = new Intent();
				intent.putExtra("ischange", ischange);
				intent.putExtra("info", deskInfo);
				setResult(RESULT_OK,intent);	
				finish();
				
			}else {
				finish();
			}
		}
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(ischange) {
			Intent intent = new Intent();
			intent.putExtra("ischange", ischange);
			intent.putExtra("info", deskInfo);
			setResult(RESULT_OK,intent);	
			finish();
			
		}else {
			finish();
		}
		}
		return false;
	}
	/**
	 * Time of a pending first tap on the post text, in milliseconds; 0 means no tap is pending.
	 */
	private long firstClick;
	/**
	 * Requests up to 100 comments with end id lastId, appends them to listItem and redraws. lastId
	 * moves to the id of the page's last item when that is smaller, or when it was still 0. For
	 * example a first page ending with id 401 sets lastId to 401 for the next pull.
	 */
	private void GetDataTask() {

		SearchCondition search = new SearchCondition();
		search.setLimit(100);
		search.setEndId(lastId);
		DeskHandler.getComments(search, sid,new RequestCallBack<ResultData>(){

			@Override
			public void onComplete(
					HttpException error,
					String msg,
					ResponseInfo<ResultData> responseInfo) {
				ResultData rdata = responseInfo.result;

				closeDialog();

				ArrayList<DeskCommentsInfo> dataInfo = new ArrayList<DeskCommentsInfo>();
				if (rdata.getState() == 1) {
					// The reply message is cast straight to the comment list when the state is 1.
					dataInfo = (ArrayList<DeskCommentsInfo>)rdata.getMsg();
					if(dataInfo.size()>0){
						int tempId=Integer.parseInt(dataInfo.get(dataInfo.size()-1).getId()+"");					
						if(lastId==0||tempId<lastId){
							lastId=tempId;
						}
					}
					try {
						listItem.addAll(dataInfo);
						
						// Once the last page is in (fewer than 100), the server's comment count gives
						// way to the number of comments loaded. The new count is returned to the
						// caller through ischange.
						if(dataInfo.size()<100 && listItem.size() != deskInfo.getCommentCount()){
							deskInfo.setCommentCount(listItem.size());
					
							commentCount.setText(listItem.size()+"");
							ischange = true;
						}
						// With fewer than 100 comments loaded in total, pulling is switched off;
						// at 100 or more it stays on for the next page.
						if(listItem.size()<100){
							mPullRefreshListView.setMode(Mode.DISABLED);
						}
						adapter.notifyDataSetChanged();
						if (sendComment) {
							actualListView.setSelection(listItem.size());
						}
					} catch (Exception e) {
					}
				} else {
					Toast.makeText(DeskViewActivity.this, rdata.getMsg().toString(), Toast.LENGTH_SHORT).show();
				}
				// Runs on success and failure alike, so the pull indicator always stops.
				mPullRefreshListView.onRefreshComplete();	
				
			}
		});
	}
	/**
	 * Plays the post's animation above the list, only on API 16 or later. The loader fetches the
	 * file and hands back a local file name; an empty name or any exception leaves the animation
	 * hidden and the screen unchanged.
	 */
	public void downLoadGif(String url) {
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN) {
			try {
				if(MyStringUtil.isNotEmpty(url)) {
					AsyncImageLoader imgLoader = new AsyncImageLoader();
					imgLoader.loadDrawable(url, new ImageCallback() {
			            public void imageLoaded(Drawable imageDrawable, String imageUrl,Context context) {
			            }
						@Override
						public void imageLoaded(String fileName, String imageUrl,
								Context context) {
							
							
							if (MyStringUtil.isNotEmpty(fileName)) {
								gf1 = (GifView) findViewById(R.id.deskview_gif);
								// Play count is capped at 8, and the listener below usually hides
								// the view sooner.
								gf1.setLoopNumber(8);
								gf1.setGifImage(fileName);
								gf1.setGifImageType(GifImageType.SYNC_DECODER);
								gf1.setScaleType(ImageView.ScaleType.FIT_START);
								gf1.setListener(new GifListener() {
									// Holds the frame count that the view reports through
									// frameCount; gifEnd uses it to decide when to stop.
									private int frameCount = 0;
									@Override
									public void gifEnd(int playTime) {
										// Hiding depends on size. Animations of 2 frames or fewer
										// stop at the first end. Otherwise more than 20 frames
										// stop after play 1, 11 to 20 after play 3, 6 to 10 after
										// play 5, and up to 5 after play 6. For example a 15-frame
										// animation disappears when it ends for the third time.
										if(frameCount <= 2) {
											if (gf1 != null) {
												gf1.destroy();
											}
											if (gf1 != null) {
												gf1.setVisibility(View.GONE);
											}
										}
										if(frameCount > 20 && playTime == 1) {
											if (gf1 != null) {
												gf1.destroy();
											}
											if (gf1 != null) {
												gf1.setVisibility(View.GONE);
											}
										}else if(frameCount > 10 && playTime == 3&& frameCount <= 20 ) {
											if (gf1 != null) {
												gf1.destroy();
											}
											if (gf1 != null) {
												gf1.setVisibility(View.GONE);
											}
										}else if(frameCount > 5 && frameCount <= 10 && playTime == 5 ) {
											if (gf1 != null) {
												gf1.destroy();
											}
											if (gf1 != null) {
												gf1.setVisibility(View.GONE);
											}
										}else if(frameCount <= 5 && playTime == 6 ) {
											if (gf1 != null) {
												gf1.destroy();
											}
											if (gf1 != null) {
												gf1.setVisibility(View.GONE);
											}
										}
									}
									
									@Override
									public void frameCount(int frame) {
										frameCount = frame;
									}
								}, 3);
								
								
								
								// Tapping the animation stops it and hides it at once.
								gf1.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if (gf1 != null) {
											gf1.destroy();
											if (gf1 != null) {
												gf1.setVisibility(View.GONE);
											}
										}
									}
								});
							}
						}
			        }, this);
				}
			}catch(Exception e){
			}
		}
	}
	/**
	 * Draws one row per comment in listItem. getItem and getItemId return placeholders, so every
	 * lookup goes through the row index instead.
	 */
	public class MyAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		public MyAdapter (Context context){
		  this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return listItem.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Reuses the row's ViewHolder when the view is recycled. It then sets the like icon, date,
		 * floor, colors and avatar, and either the deleted placeholder or the text with its like
		 * and long-press actions.
		 */
		@Override
		public View getView( final int index, View view, ViewGroup parent) {
			ViewHolder holder ;               
			
			if(view==null){
				holder=new ViewHolder();		   
				view =mInflater.inflate(R.layout.commentview_item, null);
				holder.avatar = (ImageView) view.findViewById(R.id.comment_avatar);
				holder.message = (TextView) view.findViewById(R.id.comment_msg);
				holder.date = (TextView) view.findViewById(R.id.comment_date);
				holder.parise = (TextView)view.findViewById(R.id.comment_parise);
				holder.pariseBtn = (ImageButton)view.findViewById(R.id.comment_parise_btn);
				holder.floor = (TextView)view.findViewById(R.id.comment_floor);
				// Set only when a row view is first created; a recycled row keeps the index of the
				// comment it was created for.
				holder.id = index;
				holder.avatar.setTag(Integer.valueOf(index));
				view.setTag(holder);
			}else{
				holder=(ViewHolder) view.getTag();
			} 
			
			final DeskCommentsInfo commentsInfo = listItem.get(index);
			// Liked state for this comment as the row is drawn, using the same comma-bounded
			// lookup as the post.
			final boolean ispraise = com_praise.indexOf(","+commentsInfo.getId()+",") > -1 ? true : false;
			final ImageButton imageButton = holder.pariseBtn;
			if(ispraise) {
				holder.pariseBtn.setImageResource(R.drawable.ic_head_red);
			}else {
				holder.pariseBtn.setImageResource(R.drawable.ic_head_gray);
			}
			
			holder.date.setText(commentsInfo.getCreateDateStr());
			
			holder.floor.setText(commentsInfo.getFloorStep()+"楼");
			// Comments by the post's author get the fixed avatar and deep green text. The current
			// user's comments are gray, and any other comment is black.
			if(commentsInfo.getCreateUid().longValue()==deskInfo.getCreateUid().longValue()){
				holder.avatar.setImageResource( R.drawable.ic_logo_avator_me);
				holder.message.setTextColor(getResources().getColor(R.color.deepgreen));
			}else{
				holder.message.setTextColor(getResources().getColor(R.color.black));
				if(commentsInfo.getCreateUid().longValue() == deskApp.getUserInfo().getId().longValue()) {
					holder.message.setTextColor(getResources().getColor(R.color.gray));
				}
				String url = commentsInfo.getUheader();
				// An avatar url with "uhead/<n>.png" and n from 1 to 150 uses a bundled drawable
				// from picHashMap; for example ".../uhead/37.png" gives 37. A non-numeric n throws
				// and falls back to a network load, as does a url without the pattern.
				Pattern p = Pattern.compile("uhead/(.+?).png");
				Matcher matcher = p.matcher(url); 
				String tag;
				if (matcher.find()) {
					tag = matcher.group(1);
					
					
					try {				
						int headrindex = Integer.parseInt(tag);
						if(headrindex > 0 && headrindex <= 150)
							holder.avatar.setImageResource(AppContent.picHashMap().get(headrindex));
					}catch(Exception e) {
						bitmapUtils.display(holder.avatar, commentsInfo.getUheader(), new CustomBitmapLoadCallBack(holder));
					}
				}else {
					bitmapUtils.display(holder.avatar, commentsInfo.getUheader(), new CustomBitmapLoadCallBack(holder));
				}
			}
			// State 0 marks a deleted or reported comment. Its row shows a placeholder, has no
			// long-press menu and hides the like button and count.
			if(commentsInfo.getState()==0){
				holder.message.setText("该评论已删除或举报");
				view.setOnLongClickListener(null);
				holder.pariseBtn.setOnClickListener(null);
				imageButton.setVisibility(View.GONE);
				holder.parise.setText("");
			}else{
				holder.message.setText(commentsInfo.getContent());
				imageButton.setVisibility(View.VISIBLE);
				holder.parise.setText(AppContent.numberOmit(commentsInfo.getPraiseCount()));
				// ispraise is the liked state when the row was built. It picks the menu label, while
				// the request below sends it as the current state.
				view.setOnLongClickListener(new OnLongClickListener(){
					@Override
					public boolean onLongClick(View v) {
						String[] items ;
						// Only the comment's own author gets the third entry, delete, so position
						// 2 can only be chosen by that author.
						if(commentsInfo.getCreateUid()- deskApp.getUserInfo().getId()==0){
							items = new String[]{ispraise?"取消喜欢":"喜欢","举报","删除"};
						}else{
							items = new String[]{ispraise?"取消喜欢":"喜欢","举报"};
						}
						
						
						alertArray(items, new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
								// The choice list is closed before any request starts.
								dialogTools.closeDialog();
								if(position==0){
									DeskHandler.pariseComment(listItem.get(index).getId(), sid, ispraise,new RequestCallBack<ResultData>(){
										@Override
										public void onStart() {
											Animation shakeAnim=AnimationUtils.loadAnimation(DeskViewActivity.this, R.anim.shake_x);
											imageButton.startAnimation(shakeAnim);
											imageButton.setEnabled(false);
										}
										@Override
										public void onComplete(
												HttpException error,
												String msg,
												ResponseInfo<ResultData> responseInfo) {
											ResultData rdata = responseInfo.result;
											imageButton.setTag(rdata.getMsg());
											imageButton.clearAnimation();
											imageButton.setEnabled(true);
											if(rdata.getState() == 1){
												DeskCommentsInfo commentsInfo = listItem.get(index);
												// The liked state is read again at reply time, so
												// the string and the count are toggled from the
												// state they hold now.
												boolean praised =com_praise.indexOf(","+commentsInfo.getId()+",") > -1 ? true : false;
												SharedPreferences sharedPreferences = SharedPreferencesUtils.appSharedPreferences(DeskViewActivity.this);
												Editor editor = sharedPreferences.edit();
												if(praised){
													com_praise = com_praise.replace(","+commentsInfo.getId()+",", ",");
													commentsInfo.setPraiseCount(commentsInfo.getPraiseCount()-1);
												}else {
													com_praise = com_praise + commentsInfo.getId()+','; 
													
													commentsInfo.setPraiseCount(commentsInfo.getPraiseCount()+1);
												}
												// Redraws every row, so the icon updates from
												// com_praise on the next getView.
												adapter.notifyDataSetChanged();
												editor.putString("com_praise",com_praise);
												editor.commit();
											}else{
												Toast.makeText(DeskViewActivity.this, responseInfo.result.getMsg().toString(), Toast.LENGTH_SHORT).show();
											}
										}});
								}else if(position == 1){
									// Comment reports use type 2 and reason 0, unlike the post
									// reports above.
									DeskHandler.report(commentsInfo.getId(), 2, 0,new RequestCallBack<ResultData>(){
										@Override
										public void onStart() {
											openDialog("", "举报中...");
										}
										@Override
										public void onComplete(
												HttpException error,
												String msg,
												ResponseInfo<ResultData> responseInfo) {
											closeDialog();
											Toast.makeText(DeskViewActivity.this, responseInfo.result.getState() == 1 ? "举报成功" : responseInfo.result.getMsg().toString(), Toast.LENGTH_SHORT).show();
										}
									 });
								}else if(position == 2){
									// Deletion needs both the post id and the comment id. On
									// success the comment is only marked state 0 locally, so it
									// stays in its place and shows the placeholder.
									DeskHandler.delComment(deskInfo.getId(),commentsInfo.getId(),new RequestCallBack<ResultData>(){
										@Override
										public void onStart() {
											openDialog("", "删除中...");
										}
										@Override
										public void onComplete(
												HttpException error,
												String msg,
												ResponseInfo<ResultData> responseInfo) {
											ResultData rdata = responseInfo.result;
											closeDialog();
											if(rdata.getState() == 1) {
												Toast.makeText(DeskViewActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
												commentsInfo.setState(0);
												adapter.notifyDataSetChanged();
											}else {
												Toast.makeText(DeskViewActivity.this, rdata.getMsg().toString(), Toast.LENGTH_SHORT).show();
											}
										}
									 });
								}
								
							}
						},"");
						// Returns false, so the long press is not marked as consumed.
						return false;
					}
				});
				imageButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Read at click time, so the request sends the liked state as it is now
						// and not as it was when the row was drawn.
						final boolean praised =com_praise.indexOf(","+commentsInfo.getId()+",") > -1 ? true : false;
						DeskHandler.pariseComment(listItem.get(index).getId(), sid, praised,new RequestCallBack<ResultData>(){
							@Override
							public void onStart() {
								Animation shakeAnim=AnimationUtils.loadAnimation(DeskViewActivity.this, R.anim.shake_x);
								// The button that was clicked is animated and disabled until the
								// reply arrives.
								v.startAnimation(shakeAnim);
								v.setEnabled(false);
								
							}
							@Override
							public void onComplete(
									HttpException error,
									String msg,
									ResponseInfo<ResultData> responseInfo) {
								ResultData rdata = responseInfo.result;
								v.clearAnimation();
								v.setEnabled(true);
								if(rdata.getState() == 1){
									DeskCommentsInfo commentsInfo = listItem.get(index);
									SharedPreferences sharedPreferences = SharedPreferencesUtils.appSharedPreferences(DeskViewActivity.this);
									Editor editor = sharedPreferences.edit();
									if(praised){
										com_praise = com_praise.replace(","+commentsInfo.getId()+",", ",");
										commentsInfo.setPraiseCount(commentsInfo.getPraiseCount()-1);
									}else {
										com_praise = com_praise + commentsInfo.getId()+','; 
										
										commentsInfo.setPraiseCount(commentsInfo.getPraiseCount()+1);
									}
									adapter.notifyDataSetChanged();
									editor.putString("com_praise",com_praise);
									editor.commit();
								}else{
									Toast.makeText(DeskViewActivity.this, responseInfo.result.getMsg().toString(), Toast.LENGTH_SHORT).show();
								}
							}});
						}
					});
			}

			
			// Colors and avatar are set again after the state branch, so the state-0 check just
			// below has the final say on text color.
			if(commentsInfo.getCreateUid().longValue()== deskInfo.getCreateUid().longValue()){
				holder.avatar.setImageResource( R.drawable.ic_logo_avator_me);
				holder.message.setTextColor(getResources().getColor(R.color.deepgreen));
			}else {
				holder.message.setTextColor(getResources().getColor(R.color.black));
				if(commentsInfo.getCreateUid().longValue() == deskApp.getUserInfo().getId().longValue()) {
					holder.message.setTextColor(getResources().getColor(R.color.gray));
				}
				String url = commentsInfo.getUheader();
				Pattern p = Pattern.compile("uhead/(.+?).png");
				Matcher matcher = p.matcher(url); 
				String tag;
				if (matcher.find()) {
					tag = matcher.group(1);
					try {				
						int headrindex = Integer.parseInt(tag);
						if(headrindex > 0 && headrindex <= 150)
							holder.avatar.setImageResource(AppContent.picHashMap().get(headrindex));
					}catch(Exception e) {
						bitmapUtils.display(holder.avatar, commentsInfo.getUheader(), new CustomBitmapLoadCallBack(holder));
					} 
				}else {
					bitmapUtils.display(holder.avatar, commentsInfo.getUheader(), new CustomBitmapLoadCallBack(holder));
				}
			}
			// Deleted or reported comments end up gray, whoever wrote them.
			if(commentsInfo.getState() == 0) {
				holder.message.setTextColor(getResources().getColor(R.color.gray));
			}
			return view;
			
		}	

}
	 /**
	  * Views of one comment row, kept in the row's tag so recycled rows skip findViewById.
	  */
	 static class ViewHolder {
		 public ImageView avatar;
		 public TextView message;
		 public TextView date;
		 public int id;
		 public TextView parise;
		 public ImageButton pariseBtn;
		 public TextView floor;
		 
	 } 
	 
	 
	 /**
	  * Callback for network avatar loads. It shows no progress and fades the bitmap into the
	  * target view once it has loaded.
	  */
	 public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
		private final ViewHolder holder;

			public CustomBitmapLoadCallBack(ViewHolder holder) {
				this.holder = holder;
			}

		@Override
		public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
			
		}
		
		

		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			// Fades into the container passed in by the loader, which is the avatar view given to
			// display.
			fadeInDisplay(container, bitmap);
		}
	}
}
