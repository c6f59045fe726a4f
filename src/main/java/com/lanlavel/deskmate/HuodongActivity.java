/*
 * Shows an activity's web page, received as a serialized DeskActivitysInfo extra, in a
 * pull-to-refresh WebView with pulling turned off. onCreate builds the URL once by appending the
 * user id, the sid extra and a check code derived from both. The Refresh action reloads that same
 * URL, and Share sends the bare activity URL as plain text.
 */
package com.lanlavel.deskmate;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanlavel.common.MD5Utils;
import com.lanlavel.core.BaseHandler;
import com.lanlavel.models.DeskActivitysInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

@SuppressLint("SetJavaScriptEnabled") 
public class HuodongActivity extends BaseActionBarActivity {
	PullToRefreshWebView mPullRefreshWebView;
	WebView mWebView;
	DeskActivitysInfo activitysInfo;
	String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong);
		Intent intent = this.getIntent();
		// The "huodong" extra is required, since the next line dereferences it; a missing sid
		// enters the check code as the text "null".
		activitysInfo = (DeskActivitysInfo) intent.getSerializableExtra("huodong");
		setTitle(activitysInfo.getActivityName());
		String sid = intent.getStringExtra("sid");
		
		// 校验码: md5(md5(uid + sid) + salt)
		String head = MD5Utils.encodeByMD5(BaseHandler.getUid()+""+sid);
		String ck= MD5Utils.encodeByMD5(head+"YOUR_CHECKCODE_SALT");
		
		// Produces uid_sid_ck, for example 7_abc_<ck> for uid 7 and sid abc.
		StringBuilder ps = new StringBuilder();
		ps.append(BaseHandler.getUid()).append("_").append(sid).append("_").append(ck);
		
		// If the URL already has a query, the token joins it with &, as in list?id=3&7_abc_<ck>;
		// otherwise it becomes an extra path segment.
		if(activitysInfo.getActivityUrl().indexOf("?")>-1){
			url = activitysInfo.getActivityUrl()+"&"+ps.toString();
		}else{
			url = activitysInfo.getActivityUrl()+"/"+ps.toString();
		}
		
		mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
		mWebView = mPullRefreshWebView.getRefreshableView();
		mWebView.getSettings().setJavaScriptEnabled(true); 
		mWebView.setWebViewClient( new SampleWebViewClient());  
		mPullRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
		mWebView.loadUrl(url);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are told apart by the titles given in onCreateOptionsMenu, so a title changed
		// there must change here too; anything else, such as the home-as-up button, closes the
		// screen.
		if(item.getTitle().equals("分享")){
			Intent intent=new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享一个超级好玩的APP:同桌的你");
			intent.putExtra(Intent.EXTRA_TEXT, "一起来参加精彩活动,"+activitysInfo.getActivityName()+"\n上《同桌的你》找回曾经的知己！\n"+activitysInfo.getActivityUrl());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(Intent.createChooser(intent,getTitle()));
		}else if(item.getTitle().equals("刷新")){
			// Reloads the built URL, not the page the user has navigated to.
			mWebView.loadUrl(url);
		}else{
			finish();
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("刷新").setIcon(R.drawable.ic_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add("分享").setIcon(R.drawable.ic_menu_share_holo_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return true;
	}
	
	/**
	 * Keeps every followed link inside this WebView instead of handing it to another app.
	 */
	private static class SampleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // If we return false, the current WebView is used.
            // If we return true, we need to open the Url
            // ourself.
            view.loadUrl(url);
            return true;
        }
    }
}
