/*
 * Lets the user send an anonymous text to the numbers passed in the "mobiles" extra. The send
 * action requires non-blank content and a signature, then calls SystemHandler.sendmimiSms behind a
 * progress dialog. On state 1 it returns RESULT_OK and closes; otherwise it shows the server
 * message and stays open.
 */
package com.lanlavel.deskmate;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanlavel.core.SystemHandler;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.ResultData;

public class SmsSendActivity extends BaseActionBarActivity {
	String mobiles;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smssend);
		initViews();
		// If the extra is missing, mobiles is null and is passed to the send call unchanged.
		mobiles=getIntent().getStringExtra("mobiles");
		setTitle("匿名短信",null);

	}

	private void initViews() {
		
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item other than "发送", such as the up button, closes the screen without a result.
		if (item.getTitle().equals("发送")) {
			String content=((TextView) findViewById(R.id.sms_content)).getText().toString().trim();
			String relname=((TextView) findViewById(R.id.sms_username)).getText().toString().trim();

			// Both fields are trimmed, so text made only of spaces counts as empty. Content is
			// checked before the signature, so only one warning shows at a time.
			if (content.length() == 0) {
				Toast.makeText(this, "请输入短信内容", Toast.LENGTH_SHORT).show();
			} else if (relname.length() == 0) {
				Toast.makeText(this, "请输入您的署名", Toast.LENGTH_SHORT).show();
			} else {
				this.openDialog("", "提交中...");
				SystemHandler.sendmimiSms(mobiles,content,relname, new RequestCallBack<ResultData>() {
					@Override
					public void onComplete(HttpException error,
							String errorMsg,
							ResponseInfo<ResultData> responseInfo) {
						closeDialog();
						// The result is read without checking error, and the dialog is closed
						// first in both outcomes.
						ResultData resultData = responseInfo.result;
						if (resultData.getState() == 1) {
							 Toast.makeText(SmsSendActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							SmsSendActivity.this.finish();
						} else {
							Toast.makeText(SmsSendActivity.this, resultData.getMsg().toString(), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		} else {
			finish();
		}
		return true;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			menu.add("发送").setIcon(R.drawable.ic_send)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return true;
	}
}
