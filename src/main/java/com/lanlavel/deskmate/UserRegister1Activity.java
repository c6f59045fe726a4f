/*
 * Second step of phone registration. It takes the phone number and a verification token from the
 * launching Intent, lets the user enter the SMS code and a password, and sends all four to
 * UserHandler.acRegister. The verification field starts as the Intent's "verify" extra and is
 * replaced by the message of each successful resend, so registration always uses the latest token.
 * One Handler runs both the delayed keyboard popup and a 60-second countdown that locks the resend
 * button. On success the user is stored in deskApp and RESULT_OK with loginsuc=true is returned to
 * the caller.
 */
package com.lanlavel.deskmate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlavel.common.MyStringUtil;
import com.lanlavel.common.SharedPreferencesUtils;
import com.lanlavel.core.UserHandler;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.DeskMembersInfo;
import com.lanlavel.models.ResultData;

import org.apache.commons.lang.StringUtils;

public class UserRegister1Activity extends BaseActionBarActivity {
	
	EditText checkEditText;
	EditText pwdEditText;
	Button sendCode;
	String username;
	/**
	 * Token passed to acRegister together with the typed code; each successful resend overwrites
	 * it with the message it returns.
	 */
	String verification;
	Runnable runnable;
	Handler handler;
	/**
	 * Seconds left before resending is allowed. The runnable counts it down, and it is reset to 60
	 * when it reaches zero or when a resend succeeds.
	 */
	int timeIndex = 60;
	@Override
	public boolean getIsShowMenu() {
		return false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("注册验证");
		Intent intent=getIntent();
		username=intent.getStringExtra("username");
		verification=intent.getStringExtra("verify");
		// Both extras are needed by acRegister. If either is missing, the screen finishes before
		// setContentView, so none of the view fields are assigned.
		if (StringUtils.isEmpty(username)||StringUtils.isEmpty(verification)) {
			Toast.makeText(UserRegister1Activity.this, "手机号码失效,重新操作", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		setContentView(R.layout.activity_user_register1);
		
		Button btn=(Button) findViewById(R.id.register1Btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnClick(v);
			}
		});
		
		checkEditText=(EditText)findViewById(R.id.registerCheckcode);
		pwdEditText=(EditText)findViewById(R.id.registerPwd);
		sendCode=(Button) findViewById(R.id.register1_sendcode);
		TextView regtitle=(TextView) findViewById(R.id.register1_title);
		regtitle.setText("请查看手机:"+username);
		sendCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDialog("", "短信发送中...");
				UserHandler.acRegisterCode(username,  new RequestCallBack<ResultData>() {
					@Override
					public void onComplete(HttpException error,String errorMsg, ResponseInfo<ResultData> responseInfo) {
						closeDialog();
						ResultData resultData=responseInfo.result;
						// State 0 means the server rejected the request and getMsg() holds the
						// text to show. Any other state counts as sent, and getMsg() is read as
						// the new token string.
						if (resultData.getState()==0) {
							Toast.makeText(UserRegister1Activity.this, resultData.getMsg().toString(), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(UserRegister1Activity.this, "短信发送成功",Toast.LENGTH_SHORT).show();
							verification=(String) resultData.getMsg();
							// handler and runnable are assigned later in onCreate, but clicks only
							// arrive after onCreate returns. The reset on the next line still
							// happens before the first tick, one second later.
							handler.postDelayed(runnable, 1000);
							timeIndex=60;
						}
					}
				});
			}
		});
		//弹出键盘
		handler = new Handler();
		// Toggles the soft keyboard once, 500 ms after creation, on the main thread.
		handler.postDelayed(new Runnable() {
		    public void run() { 
		        InputMethodManager inputManager = (InputMethodManager) getSystemService(UserRegister1Activity.INPUT_METHOD_SERVICE); 
		        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
		    } 
		}, 500);
		//计时
		runnable = new Runnable() { 
		    @Override 
		    public void run() { 
		        // Each tick shows the seconds left, disables the button and reposts itself one
		        // second later. Starting from 60, the button reads 60秒 down to 1秒. On the 61st
		        // tick it is re-enabled as 重新发送 and the loop stops.
		        if (timeIndex==0) {
		        	sendCode.setEnabled(true);
		        	timeIndex=60;
		        	sendCode.setText("重新发送");
		        	handler.removeCallbacks(runnable);
				}else{
					sendCode.setText(timeIndex+"秒");
					sendCode.setEnabled(false);
					timeIndex--;
		        	handler.postDelayed(runnable, 1000);
				}
		    } 
		};
		
		// Starts the first countdown when the screen is created, so resending is blocked for about
		// a minute after arriving.
		handler.postDelayed(runnable, 1000);
	}
	//注册
	public void onBtnClick(View v){
		String checkcode=checkEditText.getText().toString().trim();
		String pwd=pwdEditText.getText().toString().trim();
		// Only the first failing check is reported. The password is trimmed, so the 6–16 bound
		// applies to the text without surrounding spaces; for example, "  abcde " counts as 5 and
		// is rejected.
		if(MyStringUtil.isEmpty(checkcode)){
			Toast.makeText(UserRegister1Activity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			checkEditText.setFocusableInTouchMode(true);
		}else if(MyStringUtil.isEmpty(pwd)){
			Toast.makeText(UserRegister1Activity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
			pwdEditText.setFocusableInTouchMode(true);
		}else if((pwd.length()<6)||pwd.length()>16){
			Toast.makeText(UserRegister1Activity.this, "密码长度为6-16", Toast.LENGTH_SHORT).show();
			pwdEditText.setFocusableInTouchMode(true);
		}else{
			openDialog("", "注册中...");
			UserHandler.acRegister(username, pwd, checkcode, verification,new RequestCallBack<ResultData>() {
				@Override
				public void onComplete(HttpException error,String errorMsg, ResponseInfo<ResultData> responseInfo) {
					closeDialog();
					ResultData resultData=responseInfo.result;
					// State 0 is a failure whose getMsg() is a message. Any other state is
					// success, and getMsg() is cast to the new user's DeskMembersInfo.
					if (resultData.getState()==0) {
						Toast.makeText(UserRegister1Activity.this, resultData.getMsg().toString(), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(UserRegister1Activity.this, "注册成功",Toast.LENGTH_SHORT).show();
						SharedPreferences sharedPreferences=SharedPreferencesUtils.appSharedPreferences(UserRegister1Activity.this);
			        	SharedPreferences.Editor editor=sharedPreferences.edit();
			        	// Both praise preferences are reset to a single comma for the newly
			        	// registered account before it becomes the current user.
			        	editor.putString("desk_praise",",");
			        	editor.putString("com_praise",",");
			        	editor.commit();
			        	DeskMembersInfo membersInfo=(DeskMembersInfo) resultData.getMsg();
			        	deskApp.setIsregister(1);
						deskApp.setUserInfo(membersInfo);
						deskApp.setIschageUser(1L);
			        	Intent it = new Intent();
		            	it.putExtra("loginsuc",true);
		            	// The caller reads the loginsuc extra from this result Intent to learn
		            	// that a user is now signed in.
		            	setResult(Activity.RESULT_OK,it);
						finish();
					}
				}
			});
		}
	}
}
