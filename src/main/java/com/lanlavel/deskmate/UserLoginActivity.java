/*
 * Signs a user in and loads that user's praises before reporting success. onBtnClick checks the
 * fields and calls UserHandler.acLogin. On success it stores the returned DeskMembersInfo on
 * deskApp and then chains DeskHandler.getPraises, whose list is flattened into two comma-wrapped
 * id strings in shared preferences. Every path through the praise callback sets a RESULT_OK intent
 * with loginsuc true and finishes, so the caller learns of the login through its own
 * onActivityResult. loginfrom, read from the starting intent, decides in this class's
 * onActivityResult whether returned data leads on to MainActivity or is passed back to the caller.
 */
package com.lanlavel.deskmate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.lanlavel.common.MyStringUtil;
import com.lanlavel.common.SharedPreferencesUtils;
import com.lanlavel.core.DeskHandler;
import com.lanlavel.core.UserHandler;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.DeskMembersInfo;
import com.lanlavel.models.DeskPraisesInfo;
import com.lanlavel.models.ResultData;
import com.lanlavel.tools.EditTextWithDel;

import java.util.List;

public class UserLoginActivity extends BaseActionBarUpActivity{

    EditTextWithDel userEditText;
    
    EditTextWithDel pwdEditText;
    
    /**
     * Defaults to 0 when the starting intent has no "loginfrom" extra.
     */
    int loginfrom=0;
    

    @Override
	public boolean getIsShowMenu() {
		return false;
	}
    
    int scrollHeight=0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_login);
		
		setTitle("登录");
		
        loginfrom=getIntent().getIntExtra("loginfrom", 0);
		
        
		Button btn=(Button) findViewById(R.id.loginBtn);
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBtnClick(v);
			}
		});
		
		userEditText=(EditTextWithDel) findViewById(R.id.loginUsername);
		// The username field is prefilled from getLocalNumber before the user types anything.
		userEditText.setText(getLocalNumber());
		pwdEditText=(EditTextWithDel) findViewById(R.id.loginPwd);
		
		userEditText.setLightBackground(false);
		pwdEditText.setLightBackground(false);
		
		  TextView findpwd=(TextView) findViewById(R.id.loginfindpwd);
		  findpwd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The current username text is passed to the one-argument openDialog, so whatever
				// was typed carries over.
				openDialog(userEditText.getText().toString());
			}
		});
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
        return true;
	}

	@Override
	public void HideSoftKey() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
         
        InputMethodManager inputMgr = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-null data counts, whatever the request or result code. With loginfrom 0 the app
		// goes on to MainActivity; otherwise the same loginsuc result is passed up to this
		// activity's caller.
		if(data!=null){
			if(loginfrom==0){
				startActivity(new Intent(this,MainActivity.class));
				finish();
			}else{
				deskApp.setIschageUser(1L);
				Intent it=new Intent();
				it.putExtra("loginsuc", true);
				setResult(RESULT_OK, it);
				finish();
			}
		}
	}
	
	public void onBtnClick(View v){
		// Unlike the recovery screen, these inputs are not trimmed, so surrounding spaces count
		// toward the 6-16 length and are sent.
		String username=userEditText.getText().toString();
		String pwd=pwdEditText.getText().toString();
		
		if(MyStringUtil.isEmpty( username)){
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			userEditText.setFocusableInTouchMode(true);
		}else if(MyStringUtil.isEmpty(pwd)){
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			pwdEditText.setFocusableInTouchMode(true);
		}else if(pwd.length()<6||pwd.length()>16){
			Toast.makeText(this, "密码长度为6-16", Toast.LENGTH_SHORT).show();
			pwdEditText.setFocusableInTouchMode(true);
		}else{
			UserHandler.acLogin(username, pwd,new RequestCallBack<ResultData>() {

				@Override
				public void onStart() {
					// The dialog opens in onStart, before the request runs, and is closed first
					// thing in onComplete.
					openDialog("", "登录中...");
				}
				@Override
				public void onComplete(HttpException error, String msg,
						ResponseInfo<ResultData> responseInfo) {
					closeDialog();
					ResultData resultData= responseInfo.result;
					
					if(resultData.getState()==0){
						Toast.makeText(UserLoginActivity.this, responseInfo.result.getMsg().toString(), Toast.LENGTH_SHORT).show();
					}
					else{
						// For any state other than 0, msg is cast to DeskMembersInfo and stored on
						// deskApp before the praise request starts.
						DeskMembersInfo membersInfo=(DeskMembersInfo) responseInfo.result.getMsg();
						deskApp.setUserInfo(membersInfo);
						
						
						// load the user's praises and cache them as comma-separated id lists
						DeskHandler.getPraises(new RequestCallBack<ResultData>() {

							@Override
							public void onStart() {
								// A second dialog is opened because the login dialog was already
								// closed in the outer onComplete.
								openDialog("", "更新用户信息...");
							}
							@Override
							public void onComplete(HttpException error,
									String msg,
									ResponseInfo<ResultData> responseInfo) {
								
								closeDialog();
								
								ResultData resultData= responseInfo.result;
								// If this state is not 1, the saved praise strings stay as they
								// were, and login is still reported as successful below.
								if(resultData.getState()==1){
									List<DeskPraisesInfo>infos=(List<DeskPraisesInfo>) resultData.getMsg();
									
									// Every id ends up with a comma on both sides; for example,
									// type-1 praises for ids 5 and 12 give ",5,12,", and an empty
									// list leaves just ",".
									String desk_praise=",";
									String coment_praise=",";
									for (DeskPraisesInfo deskPraisesInfo : infos) {
										if(deskPraisesInfo.getType()==1){
											desk_praise+=deskPraisesInfo.getResourceId()+",";
										}else if(deskPraisesInfo.getType()==2){
											coment_praise+=deskPraisesInfo.getResourceId()+",";
										}
									}
									
									SharedPreferences sharedPreferences=SharedPreferencesUtils.appSharedPreferences(UserLoginActivity.this);
									SharedPreferences.Editor editor=sharedPreferences.edit();
									// The stored keys are "desk_praise" and "com_praise", not the
									// local variable names.
									editor.putString("desk_praise", desk_praise);
									editor.putString("com_praise", coment_praise);
									editor.commit();
									
								}
								
								Toast.makeText(UserLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
								// Both branches set the same flags and the same result, so
								// loginfrom does not change the outcome here; setIsregister(0)
								// runs on every successful login.
								if(loginfrom==0){
									deskApp.setIschageUser(1L);
									deskApp.setIsregister(0);
									Intent it=new Intent();
									it.putExtra("loginsuc", true);
									setResult(RESULT_OK, it);
									finish();
								}else{
									deskApp.setIschageUser(1L);
									deskApp.setIsregister(0);
									Intent it=new Intent();
									it.putExtra("loginsuc", true);
									setResult(RESULT_OK, it);
									finish();
								}
							}
							
						});
						
					}
				}
			});
			  
		}
	}
	
}
