/*
 * Lets a signed-in user write a text post tied to the school record passed in the intent, and
 * submits it through DeskHandler.createSecret. onCreate reads the intent extras and attaches the
 * text watcher. onCreateOptionsMenu creates the send item and stores it in menuItem, and the
 * watcher then enables or disables that item as text comes and goes. onOptionsItemSelected either
 * submits the post or confirms discarding the draft. On success the screen either returns a result
 * to its caller or opens SchoolSecretsActivity for the same school.
 */
package com.lanlavel.deskmate;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanlavel.core.DeskHandler;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.DeskMyschoolsInfo;
import com.lanlavel.models.DeskSecretsInfo;
import com.lanlavel.models.ResultData;

public class NewSecrectActivity extends BaseActionBarUpActivity {
	TextView create_canve;
	EditText msgEditText;
	/**
	 * Replaced in onCreate by the "from" extra, which may be null; only the value "main" changes
	 * what happens after a successful submit.
	 */
	String from = "other";
	boolean isCanjia = false;
	MenuItem menuItem;
	DeskMyschoolsInfo myschoolsInfo;
	String schoolName;
	long schoolId;
	/**
	 * Sent as the post's action type; a value of 0 blocks submission with a toast instead.
	 */
	public int actionType = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_secret);
		setTitle("校话");
		// A uid of 0 means no stored login, so the login screen is opened and this one is
		// finished.
		if (getshareUid() == 0) {
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivity(intent);
			finish();
		}
		Intent intent = getIntent();
		myschoolsInfo = (DeskMyschoolsInfo) intent
				.getSerializableExtra("schoolinfo");
		schoolName = intent.getStringExtra("schoolname");
		from = intent.getStringExtra("from");

		TextView create_college = (TextView) findViewById(R.id.create_college);
		create_canve = (TextView) findViewById(R.id.create_caven);
		msgEditText = (EditText) findViewById(R.id.create_sec_msg);

		msgEditText.setBackgroundColor(getResources().getColor(
				R.color.deepgreen));
		msgEditText.addTextChangedListener(watcher);
		create_college.requestFocus();
		create_college.requestFocusFromTouch();

		// Label is the school name, " • ", the college name, the entrance value and "级"; a null
		// college name becomes an empty string, so school A with entrance E reads "A • E级".
		create_college.setText(myschoolsInfo.getSchoolName() + " • "
				+ (myschoolsInfo.getCollegeName() == null ? "" : myschoolsInfo.getCollegeName())
				+ myschoolsInfo.getEntrance() + "级");

		// schoolId stays 0 unless the record carries a nonzero id; it is the school id sent with
		// the post.
		if (myschoolsInfo.getId() != 0) {
			schoolId = myschoolsInfo.getId();
		}

		msgEditText.requestFocus();
		msgEditText.setCursorVisible(true);
		HideSoftKey();
	}

	/**
	 * Keeps the send item in step with the text: empty text gives the dark icon, shows
	 * create_canve and disables sending; any text gives the black icon, hides it and enables
	 * sending. It relies on menuItem having been set by onCreateOptionsMenu.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() == 0) {
				menuItem.setIcon(R.drawable.ic_send_dark);
				create_canve.setVisibility(View.VISIBLE);
				menuItem.setEnabled(false);
			} else {
				menuItem.setIcon(R.drawable.ic_send_black);
				create_canve.setVisibility(View.GONE);
				menuItem.setEnabled(true);
			}
		}
	};

	public void OnBtnClick(View src) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The text is trimmed, so whitespace-only input counts as empty even though the watcher
		// enabled the send item on the raw length.
		String msg = msgEditText.getText().toString().trim();
		// 101 is the id given to the send item in onCreateOptionsMenu; any other item, such as the
		// up button, takes the discard branch.
		if (item.getItemId() == 101) {

			// 提交校话
			if (actionType == 0) {
				Toast.makeText(NewSecrectActivity.this, "请选择一个特别的动作", Toast.LENGTH_SHORT).show();
				HideSoftKey();
			} else {
				if (msg.length() == 0) {
					Toast.makeText(NewSecrectActivity.this, "请输入您的留言内容", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The post carries the school id, the action type, an empty deskmate name and
					// the trimmed text.
					DeskSecretsInfo info = new DeskSecretsInfo();
					info.setMyschoolId(schoolId);
					info.setActionType(actionType);
					info.setDeskmateName("");
					info.setWhisper(msg);
					// The wait dialog opened here is closed as the first step of the request
					// callback.
					openDialog("", "提交中...");
					DeskHandler.createSecret(info,
							new RequestCallBack<ResultData>() {
								@Override
								public void onComplete(HttpException error,
										String msg, ResponseInfo<ResultData> responseInfo) {

									closeDialog();
									ResultData resultData = responseInfo.result;
									// A state of 1 means the post was accepted; any other state
									// shows the server's msg as a toast and leaves the screen
									// open.
									if (resultData.getState() == 1) {
										Toast.makeText(NewSecrectActivity.this,
												"提交成功", Toast.LENGTH_SHORT).show();
										deskApp.setIsCreateNew(1);
										// msg is parsed as a double and then truncated, so "42.0"
										// gives 42.
										int sid = (int) Double
												.parseDouble(resultData.getMsg()
														.toString());
										// When opened from "main", the screen returns RESULT_OK
										// with result=1 to its caller; otherwise it opens
										// SchoolSecretsActivity with the same school record and
										// "mine", which selects that screen's MySchoolSecrets
										// mode.
										if (from != null  && from.equals("main")) {
											Intent it = new Intent();
											it.putExtra("result", 1);
											setResult(RESULT_OK, it);
											finish();
										} else {
											Intent intent = new Intent(
													NewSecrectActivity.this,
													SchoolSecretsActivity.class);
											intent.putExtra("schoolinfo",
													myschoolsInfo);
											intent.putExtra("myschooltype",
													"mine");
											startActivity(intent);
											finish();
										}
									} else {
										Toast.makeText(NewSecrectActivity.this,
												resultData.getMsg().toString(),
												Toast.LENGTH_SHORT).show();
									}
								}
							});
				}
			}
		} else {

			// A non-empty draft asks for confirmation before finishing; the cancel side passes no
			// listener.
			if (msg.length() > 0) {
				alertDialog("是否放弃发布校话？",
						new View.OnClickListener() {
							@Override
							public void onClick(View src) {
								finish();
							}
						}, null);
			} else {
				finish();
			}
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Group 100, id 101, order 1; it starts disabled until the watcher sees text.
		menuItem = menu.add(100, 101, 1, "发布");
		menuItem.setIcon(R.drawable.ic_send_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menuItem.setEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return true;
	}
}
