/*
 * Fragment form of the password change, using the same layout and checks as UserRepwdActivity
 * inside a BaseSlidingActivity host. Once the view exists, a user id of 0 in deskApp opens
 * UserLoginActivity. Otherwise the button and fields are looked up through the host and wired to
 * UserHandler.editPwd. On success it only shows a message and stays open.
 */
package com.lanlavel.deskmate;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlavel.core.UserHandler;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.ResultData;

public class UserRepwdFragment extends BaseFragment {
	TextView oldpwd;
	TextView newpwd;
	TextView repwd;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment host adds the returned view itself.
		return inflater.inflate(R.layout.activity_user_editpwd,
				container, false);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getContent() must return a BaseSlidingActivity, because deskApp, findViewById and
		// startActivity are all used through it below.
		final BaseSlidingActivity activity=(BaseSlidingActivity) getContent();
		mCallbacks.setTitle("修改密码", null);
		// Reads the id from deskApp's in-memory user rather than getshareUid(), so getUserInfo()
		// must be non-null here.
		if (activity.deskApp.getUserInfo().getId()==0) {
			Intent intent=new Intent(activity, UserLoginActivity.class);
			activity.startActivity(intent);
		}else{
			Button btn=(Button)activity.findViewById(R.id.editpwdBtn);
			oldpwd=(TextView) activity.findViewById(R.id.editpwd_old);
			newpwd=(TextView)activity.findViewById(R.id.editpwd_newpwd);
			repwd=(TextView)activity.findViewById(R.id.editpwd_repwd);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Lengths are checked on untrimmed text, the same way as in UserRepwdActivity.
					if (oldpwd.getText().toString().length()<6||oldpwd.getText().toString().length()>16) {
						Toast.makeText(activity, "旧密码长度错误", Toast.LENGTH_SHORT).show();
					}else if ((newpwd.getText().toString().length()<6)||newpwd.getText().toString().length()>16) {
						Toast.makeText(activity, "新密码长度错误", Toast.LENGTH_SHORT).show();
					}else if (!newpwd.getText().toString().equals(repwd.getText().toString())) {
						Toast.makeText(activity, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
					}else{
						openDialog("", "提交中...");
						UserHandler.editPwd(oldpwd.getText().toString(),newpwd.getText().toString(), new RequestCallBack<ResultData>() {
							@Override
							public void onComplete(HttpException error,String errorMsg, ResponseInfo<ResultData> responseInfo) {
								ResultData resultData=responseInfo.result;
								closeDialog();
								// State 1 is success. The fields are not cleared and the fragment
								// stays shown.
								if (resultData.getState()==1) {
									Toast.makeText(activity, "密码修改成功", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(activity, resultData.getMsg().toString(), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
					
				}
			});
		}
		
	}

	

	
	@Override
	public boolean getIsShowMenu() {
		return false;
	}

}
