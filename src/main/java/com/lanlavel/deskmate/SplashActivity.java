/*
 * Entry screen. Unless started with loginout, it sends activation (the result is ignored), starts
 * DeskService and asks DeskHandler for the current activity info, which it stores in deskApp
 * before moving on. Navigation waits until that request completes. goNext opens MainActivity when
 * a user id is set and loginout is absent, otherwise GuideActivity, and then finishes the splash.
 */
package com.lanlavel.deskmate;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanlavel.core.DeskHandler;
import com.lanlavel.core.SystemHandler;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.DeskActivitysInfo;
import com.lanlavel.models.ResultData;

/**
 * 启动页：激活程序，读取当前活动，启动消息服务，然后进入主页或引导页
 * 退出登录时带 loginout 进入，直接去引导页
 */
public class SplashActivity extends NotitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// After logout all setup is skipped, and goNext goes to the guide because loginout also
		// forces logined to false.
		if (getIntent().getBooleanExtra("loginout", false)) {
			goNext();
			return;
		}
		try {
			// The callback is empty, so the activation result is not used.
			SystemHandler.activation(this, new RequestCallBack<ResultData>() {
				@Override
				public void onComplete(HttpException error, String msg, ResponseInfo<ResultData> responseInfo) {
				}
			});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		startService(new Intent(this, DeskService.class));
		DeskHandler.getActivity(new RequestCallBack<ResultData>() {
			@Override
			public void onComplete(HttpException error, String msg, ResponseInfo<ResultData> responseInfo) {
				ResultData result = responseInfo.result;
				// Any state other than 1 stores null, so old activity info does not stay around.
				deskApp.setActivitysInfo(result.getState() == 1 ? (DeskActivitysInfo) result.getMsg() : null);
				goNext();
			}
		});
	}

	private void goNext() {
		// An id of 0 means no user is logged in.
		boolean logined = deskApp.getUserInfo().getId() != 0 && !getIntent().getBooleanExtra("loginout", false);
		startActivity(new Intent(this, logined ? MainActivity.class : GuideActivity.class));
		finish();
	}
}
