/*
 * Shows the user centre: its buttons open the user's schools, password change, cares and own
 * posts, and it handles notification intents through notifyAction from both onCreate and
 * onNewIntent. Logging out goes through a confirm dialog that posts message 3 to a Handler after
 * delayTime. The Handler resets the user on deskApp, overwrites the saved login in shared
 * preferences, sets a result and finishes.
 */
package com.lanlavel.deskmate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.lanlavel.common.SharedPreferencesUtils;
import com.lanlavel.core.DeskHandler;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.DeskSecretsInfo;
import com.lanlavel.models.ResultData;

public class UserPanelActivity extends BaseActionBarActivity {

	
    /**
     * Assigned at the end of onCreate; the exit button uses it only when clicked, after that
     * assignment.
     */
    Handler handler;
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// A reused activity gets later notifications here, so they are routed the same way as the
		// launching intent.
		notifyAction(intent);
	}
	
    public void notifyAction(Intent intent)
    {
		// Type 102 loads one post by sid and opens it; type 101 opens the cares screen; -1, the
		// default when the extra is missing, does nothing.
		int notifytype = intent.getIntExtra("notifytype",-1);
		if(notifytype == 102)//主动提取校话
		{
		  long sid = intent.getLongExtra("sid", 0);
		  // An sid of 0, the default when the extra is missing, skips the request.
		  if(sid>0)
		  {
			  DeskHandler.getSerect(sid, new RequestCallBack<ResultData>(){ 
				  // The progress dialog is shown while loading and closed in onComplete, whatever
				  // the result.
				  public void onLoading(long total,
							long current,
							boolean isUploading)
				  {
					  openDialog("","\u52a0\u8f7d\u4e2d...");//设置加载中的提示框 
				  }
				 @SuppressWarnings({ "unchecked" })
					public void onComplete(HttpException error,
							String msg,
							ResponseInfo<ResultData> responseInfo) {
					  closeDialog();
					  ResultData resultData = responseInfo.result;
					  //如果返回状态是1 说明加载数据成功
					  if(resultData.getState()==1)
					  {
						  // A non-1 state shows nothing to the user.
						  DeskSecretsInfo secretsInfo = (DeskSecretsInfo)resultData.getMsg();
						  Intent intent = new Intent(UserPanelActivity.this, DeskViewActivity.class);
						  intent.putExtra("SECRET_INFO",secretsInfo);
						  startActivity(intent);
					  }
				}});
		  }
		}else if(notifytype == 101)//我的关心
			{
			  Intent intent2 = new Intent(this,UserMyCaresActivity.class);
			  startActivity(intent2);  
			}
    }
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_panel);
		Button schButton = (Button)this.findViewById(R.id.user_myschools);
		setTitle("\u4e2a\u4eba\u4e2d\u5fc3");
		
		Intent intent = getIntent();
		notifyAction(intent);
		
	    schButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserPanelActivity.this,UserMySchoolActivity.class);
				// UserMySchoolFragment reads the "searchtype" extra.
				intent.putExtra("searchtype", "see");
				startActivity(intent);
			}});
	    
		Button editpwdButton = (Button)this.findViewById(R.id.user_editpwd);
		 
		editpwdButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserPanelActivity.this,UserRepwdActivity.class);
				startActivity(intent);
			}});
		
		Button mycarebtn = (Button)this.findViewById(R.id.user_mycares);
	
		mycarebtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserPanelActivity.this,UserMyCaresActivity.class);
				startActivity(intent);
			}});
		
		Button myserectBtn = (Button)this.findViewById(R.id.user_myserects);
		
		myserectBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserPanelActivity.this,MySecretsActivity.class);
				intent.putExtra("searchtype", "myserects");
				startActivity(intent);
			}});
		 Button exitBtn = (Button)this.findViewById(R.id.exitBtn);
		 exitBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				alertDialog("\u786e\u8ba4\u9000\u51fa\u5f53\u524d\u8d26\u53f7\u5417\uff1f",new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						openDialog("","\u9000\u51fa\u767b\u5f55\u4e2d...");//设置加载中的提示框
						Message msg = new Message();
						msg.what = 3;
						// The message is delivered delayTime after the current uptime clock value,
						// with the progress dialog showing meanwhile.
						handler.sendMessageAtTime(msg,SystemClock.uptimeMillis()+delayTime);
					}
				},null);
			}});	 
		 
		 
		//消息处理
		handler = new Handler() {
			public void handleMessage(Message msg) {
				closeDialog();
				if(msg.what==3){
					// Marks a user change on the application object and sets the current user id
					// to 0.
					deskApp.setIschageUser(1L);
					deskApp.getUserInfo().setId(0L);
					//清除保存的登录信息
					SharedPreferences sharedPreferences = SharedPreferencesUtils.appSharedPreferences(UserPanelActivity.this);
	    			SharedPreferences.Editor editor = sharedPreferences.edit();
	    			// A uid of 0 and empty username and password overwrite the saved login; commit
	    			// writes them before returning.
	    			editor.putLong("uid", 0L);
	    			editor.putString("username","");
    		    	editor.putString("password", "");
	    			editor.commit();
	    			Intent intent = new Intent(UserPanelActivity.this,UserLoginActivity.class);
	    			intent.putExtra("loginout",true);
		    		// The intent serves only as result data carrying the "loginout" extra back to
		    		// the caller; it is not started.
		    		setResult(RESULT_OK,intent);
		    		Toast.makeText(UserPanelActivity.this,"\u7528\u6237\u9000\u51fa\u6210\u529f", Toast.LENGTH_SHORT).show();
	    			UserPanelActivity.this.finish();
				}
			}
		};
		 
	}
	
	//当选中项后的方法
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item closes the screen.
		finish();
		return true;
	}

	@Override
	public boolean getIsShowMenu() {
		return false;
	}

}
