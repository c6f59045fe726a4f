/*
 * Password-change screen. When getshareUid() returns 0 it opens UserLoginActivity and finishes.
 * Otherwise it checks the old, new and repeated password fields, then sends old and new to
 * UserHandler.editPwd behind a progress dialog. The callback closes the dialog and finishes the
 * screen on state 1; for any other state it shows the server message.
 */
package com.lanlavel.deskmate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.lanlavel.core.UserHandler;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.ResultData;

public class UserRepwdActivity extends BaseActionBarActivity {
	TextView oldpwd;
	TextView newpwd;
	TextView repwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_editpwd);
		this.setTitle("修改密码");
		// A uid of 0 is treated as not logged in, so login is opened in place of this screen.
		if (getshareUid()==0) {
			Intent intent=new Intent(this, UserLoginActivity.class);
			startActivity(intent);
			this.finish();
		}
		
		Button btn=(Button)findViewById(R.id.editpwdBtn);
		oldpwd=(TextView) findViewById(R.id.editpwd_old);
		newpwd=(TextView)findViewById(R.id.editpwd_newpwd);
		repwd=(TextView)findViewById(R.id.editpwd_repwd);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the registration screens, lengths here are measured on untrimmed text, so
				// surrounding spaces count toward the 6–16 bound.
				if (oldpwd.getText().toString().length()<6||oldpwd.getText().toString().length()>16) {
					Toast.makeText(UserRepwdActivity.this, "旧密码长度错误", Toast.LENGTH_SHORT).show();
				}else if ((newpwd.getText().toString().length()<6)||newpwd.getText().toString().length()>16) {
					Toast.makeText(UserRepwdActivity.this, "新密码长度错误", Toast.LENGTH_SHORT).show();
				}else if (!newpwd.getText().toString().equals(repwd.getText().toString())) {
					Toast.makeText(UserRepwdActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
				}else{
					
					openDialog("", "提交中...");
					UserHandler.editPwd(oldpwd.getText().toString(),newpwd.getText().toString(), new RequestCallBack<ResultData>() {
						@Override
						public void onComplete(HttpException error,String errorMsg, ResponseInfo<ResultData> responseInfo) {
							ResultData resultData=responseInfo.result;
							closeDialog();
							// In this call, state 1 is the only success value. Any other state
							// shows getMsg() and keeps the form open.
							if (resultData.getState()==1) {
								Toast.makeText(UserRepwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
								UserRepwdActivity.this.finish();
							}else{
								Toast.makeText(UserRepwdActivity.this, resultData.getMsg().toString(), Toast.LENGTH_SHORT).show();
							}
						}
					});
					
				}
				
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu selection closes the screen.
		finish();
		return true;
	}
	
	public boolean getIsShowMenu() {
		return false;
	}
}
