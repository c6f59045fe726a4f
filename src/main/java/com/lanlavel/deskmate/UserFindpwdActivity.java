/*
 * Runs password recovery in two requests. Opening the screen asks UserHandler.acFindpwdCode to
 * text a code for the username passed in. The submit button then sends the username, the new
 * password, the typed code and the stored verification value to acFindpwd. The verification field
 * starts from the intent and is overwritten by the msg of each code response, so the latest
 * response decides what is submitted. One Handler serves both a one-off keyboard toggle and a
 * 60-second resend countdown that shares timeIndex with the resend callback.
 */
package com.lanlavel.deskmate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.lanlavel.common.MyStringUtil;
import com.lanlavel.core.UserHandler;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.ResultData;

public class UserFindpwdActivity extends BaseActionBarActivity {
	
	EditText checkEditText;
	
	EditText pwdEditText;
	
	String username;
	
	/**
	 * Sent back with the submission; first read from the "verify" extra, then replaced by code
	 * responses.
	 */
	String verification;
	
	Handler handler;
	
	Runnable runnable;
	
	Button sendCode;
	
	/**
	 * Seconds left before resend is allowed; the countdown lowers it to 0 and then resets it to
	 * 60.
	 */
	int timeIndex=60;

	@Override
	public boolean getIsShowMenu() {
		return false;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("找回密码");
		setContentView(R.layout.activity_user_findpwd);
		
		Intent intent=getIntent();
		username=intent.getStringExtra("username");
		verification=intent.getStringExtra("verify");
		
		
		final Button btn=(Button) findViewById(R.id.findpwdBtn);
		// Submit stays disabled until the first code request returns a state other than 0.
		btn.setEnabled(false);
		
		openDialog("", "短信发送中...");
		UserHandler.acFindpwdCode(username,new RequestCallBack<ResultData>() {
			
			@Override
			public void onComplete(HttpException error, String errorMsg,
					ResponseInfo<ResultData> responseInfo) {
				closeDialog();
				ResultData resultData=responseInfo.result;
				// msg is stored before the state is checked, so it replaces verification on both
				// outcomes; when state is 0 the same msg is also the toast text.
				verification=resultData.getMsg().toString();
				if(resultData.getState()==0){
					Toast.makeText(UserFindpwdActivity.this, resultData.getMsg().toString(), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(UserFindpwdActivity.this, "验证码已下发,请留意查看短信", Toast.LENGTH_SHORT).show();
					btn.setEnabled(true);
				}
			}
		});
		
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBtnClick(v);
			}
		});
		
		checkEditText=(EditText) findViewById(R.id.findpwdCheckcode);
		pwdEditText=(EditText) findViewById(R.id.findpwdPwd);
		
		sendCode=(Button) findViewById(R.id.findpwd1_sendcode);
		sendCode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openDialog("", "短信发送中...");
				UserHandler.acFindpwdCode(username, new RequestCallBack<ResultData>() {
					
					@Override
					public void onComplete(HttpException error,
							String errorMsg,
							ResponseInfo<ResultData> responseInfo) {
						closeDialog();
						ResultData resultData=responseInfo.result;
						if(resultData.getState()==0){
							Toast.makeText(UserFindpwdActivity.this, resultData.getMsg().toString(), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(UserFindpwdActivity.this, "短信发送成功", Toast.LENGTH_SHORT).show();
							verification=(String) resultData.getMsg();
							// The countdown is restarted with a one-second delay, and timeIndex is
							// reset to 60 before that tick runs, so the first tick shows 60 and
							// disables the button.
							handler.postDelayed(runnable, 1000);
							timeIndex=60;
						}
					}
				});
			}
		});
		
		handler=new Handler();
		handler.postDelayed(new Runnable(){
			public void run() {
				InputMethodManager inputManager =
				(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// Showflags 0 flips the keyboard state half a second after creation, bringing the
				// keyboard up if it is hidden.
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}},500);
		
		// resend countdown, ticks once per second
		runnable=new Runnable() {
			
			@Override
			public void run() {
				// Trace: from 60, the ticks one second apart show 60 down to 1 over 60 ticks; on
				// the 61st tick timeIndex is 0, so the button is re-enabled with the resend text
				// and the value is reset to 60.
				if(timeIndex==0){
					sendCode.setEnabled(true);
					timeIndex=60;
					sendCode.setText("重新发送");
					// No new post is made in this branch, so the chain of ticks stops here;
					// removeCallbacks only drops any copy still queued.
					handler.removeCallbacks(runnable);
				}else{
					sendCode.setText(timeIndex+"秒");
					sendCode.setEnabled(false);
					timeIndex--;
					handler.postDelayed(runnable, 1000);
				}
			}
		};
		// Starts the countdown at once, so resend is locked for the first minute even while the
		// first code request is pending.
		handler.postDelayed(runnable, 1000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the countdown and the keyboard toggle end with the screen
		handler.removeCallbacksAndMessages(null);
	}
	
	public void onBtnClick(View v){
		// Both fields are trimmed, so surrounding spaces are neither sent nor counted toward the
		// length.
		String checkcode=checkEditText.getText().toString().trim();
		String pwd=pwdEditText.getText().toString().trim();
		if(MyStringUtil.isEmpty(checkcode)){
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			// This only makes the field focusable by touch; it does not move focus to it.
			checkEditText.setFocusableInTouchMode(true);
		}else if(MyStringUtil.isEmpty(pwd)){
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			pwdEditText.setFocusableInTouchMode(true);
		}else if(pwd.length()<6||pwd.length()>16){
			Toast.makeText(this, "密码长度为6-16", Toast.LENGTH_SHORT).show();
			pwdEditText.setFocusableInTouchMode(true);
		}else{
			openDialog("", "提交中...");
			UserHandler.acFindpwd(username, pwd,checkcode,verification,new RequestCallBack<ResultData>() {

				@Override
				public void onComplete(HttpException error, String errorMsg,
						ResponseInfo<ResultData> responseInfo) {
					closeDialog();
					ResultData result=responseInfo.result;
					// On state 0 the server msg is shown and the user can try again; otherwise the
					// activity finishes and returns to the previous screen.
					if(result.getState()==0){
						Toast.makeText(UserFindpwdActivity.this, result.getMsg().toString(), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(UserFindpwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			});
			
		}
	}
}
