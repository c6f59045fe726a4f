/*
 * First registration screen. The user enters a phone number, prefilled from getLocalNumber(), and
 * a password. After local checks pass, UserHandler.acRegister is called with empty code and
 * verification arguments. A text link opens ProvisionActivity. On success it follows the same path
 * as UserRegister1Activity: the praise preferences are reset, the returned DeskMembersInfo becomes
 * deskApp's user, and RESULT_OK with loginsuc=true goes back to the caller before the screen
 * finishes.
 */
package com.lanlavel.deskmate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.lanlavel.common.AppContent;
import com.lanlavel.common.MyStringUtil;
import com.lanlavel.common.SharedPreferencesUtils;
import com.lanlavel.core.UserHandler;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.DeskMembersInfo;
import com.lanlavel.models.ResultData;

public class UserRegisterActivity extends BaseActionBarUpActivity {
	
	EditText userEditText;
	EditText pwdEditText;
	
	@Override
	public boolean getIsShowMenu() {
		return false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("注册");
		setContentView(R.layout.activity_user_register);
		Button btn=(Button) findViewById(R.id.registerBtn);
		userEditText=(EditText)findViewById(R.id.registerUsername);
		// Only a starting value; the user can still edit the number before it is validated.
		userEditText.setText(getLocalNumber());
		pwdEditText=(EditText)findViewById(R.id.registerPwd);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnClick(v);
			}
		});
		TextView textView=(TextView)findViewById(R.id.register_service);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UserRegisterActivity.this, ProvisionActivity.class);
				startActivity(intent);
			}
		});
	}
	//注册
	public void onBtnClick(View v){
		String username=userEditText.getText().toString().trim();
		String pwd=pwdEditText.getText().toString().trim();
		// Checks run in order: non-empty, exactly 11 characters, AppContent.isMobile, password
		// non-empty, password length 6–16. Only the first failure is reported.
		if(MyStringUtil.isEmpty(username)){
			Toast.makeText(UserRegisterActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			userEditText.setFocusableInTouchMode(true);
		}else if(username.length()!=11){
			Toast.makeText(UserRegisterActivity.this, "手机号码长度错误", Toast.LENGTH_SHORT).show();
			userEditText.setFocusableInTouchMode(true);
		}else if(!AppContent.isMobile(username)){
			// This is the only failure that leaves the field's focus settings unchanged; it only
			// shows the message.
			Toast.makeText(UserRegisterActivity.this, "手机号码不合法", Toast.LENGTH_SHORT).show();
		}else if(MyStringUtil.isEmpty(pwd)){
			Toast.makeText(UserRegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
			pwdEditText.setFocusableInTouchMode(true);
		}else if((pwd.length()<6)||pwd.length()>16){
			Toast.makeText(UserRegisterActivity.this, "密码长度为6-16", Toast.LENGTH_SHORT).show();
			pwdEditText.setFocusableInTouchMode(true);
		}else{
			openDialog("", "注册中...");
			// Empty strings take the code and verification slots that UserRegister1Activity fills
			// from SMS.
			UserHandler.acRegister(username, pwd, "", "",new RequestCallBack<ResultData>() {
				@Override
				public void onComplete(HttpException error,String errorMsg, ResponseInfo<ResultData> responseInfo) {
					closeDialog();
					ResultData resultData=responseInfo.result;
					// State 0 means failure with a message in getMsg(). Any other state is
					// success, with getMsg() holding a DeskMembersInfo.
					if (resultData.getState()==0) {
						Toast.makeText(UserRegisterActivity.this, resultData.getMsg().toString(), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(UserRegisterActivity.this, "注册成功",Toast.LENGTH_SHORT).show();
						SharedPreferences sharedPreferences=SharedPreferencesUtils.appSharedPreferences(UserRegisterActivity.this);
			        	SharedPreferences.Editor editor=sharedPreferences.edit();
			        	// Resets both praise preferences to a lone comma for the new account, as
			        	// the second registration step also does.
			        	editor.putString("desk_praise",",");
			        	editor.putString("com_praise",",");
			        	editor.commit();
			        	DeskMembersInfo membersInfo=(DeskMembersInfo) resultData.getMsg();
			        	deskApp.setIsregister(1);
						deskApp.setUserInfo(membersInfo);
						deskApp.setIschageUser(1L);
			        	Intent it = new Intent();
		            	it.putExtra("loginsuc",true);
		            	setResult(Activity.RESULT_OK,it);
						finish();
					}
				}
			});
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu selection closes the screen without calling setResult, so the caller gets no
		// loginsuc extra.
		finish();
		return true;
	}
	
}
