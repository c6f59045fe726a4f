/*
 * Base for plain, non-fragment screens. It builds its dialogs directly and adds three action bar
 * entries; onOptionsItemSelected routes those entries by title text, so the strings in both
 * methods must stay identical. The two personal entries read the uid straight from shared
 * preferences and open the login screen when it is 0. The uid cache and keyboard helpers are the
 * same as in the fragment base. deskApp is only set in onCreate, so getshareUid needs onCreate to
 * have run.
 */
package com.lanlavel.deskmate;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanlavel.common.MyStringUtil;
import com.lanlavel.common.SharedPreferencesUtils;
import com.lanlavel.tools.FindPwdDialog;
import com.lanlavel.tools.MyAlertDialog;
import com.lanlavel.tools.PublicDialog;
import com.lanlavel.tools.PublicWaitDialog;
import com.lanlavel.tools.ShareDialog;

public class BaseActivity extends SherlockActivity {
	private boolean isShowMenu = true;

	public void setIsShowMenu(boolean isshow)
	{
		isShowMenu = isshow;
	}
	DeskApp deskApp;

	public static final int delayTime = 700;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deskApp = (DeskApp) getApplication();
		// This base shows logo_mini as its action bar icon.
		getSupportActionBar().setIcon(R.drawable.logo_mini);
	}

	/**
	 * Each open call replaces these references, so closeDialog can only reach the most recent wait
	 * dialog.
	 */
	FindPwdDialog findDialog;// 对话框
	MyAlertDialog myAlertDialog;
	PublicWaitDialog waitdialog;

	public void openDialog(String title) {
		findDialog = new FindPwdDialog(this, this.getWindowManager(), title);
		findDialog.show();
	}

	public void alertDialog(String title, OnClickListener okClickListener,
			OnClickListener cacelClickListener) {
		myAlertDialog = new MyAlertDialog(this, this.getWindowManager(), title,
				okClickListener, cacelClickListener);
		myAlertDialog.show();
	}

	/**
	 * 显示对话框
	 * 
	 * @param title
	 * @param edited
	 *            是否是编辑框
	 * @param edittext
	 *            编辑框默认文本
	 * @param okClickListener
	 * @param cacelClickListener
	 */
	public void alertDialog(String title, Boolean edited, String edittext,
			OnClickListener okClickListener, OnClickListener cacelClickListener) {
		myAlertDialog = new MyAlertDialog(this, this.getWindowManager(), title,
				edited, edittext, okClickListener, cacelClickListener);
		myAlertDialog.show();
	}

	// 进度框
	public PublicWaitDialog openDialog(String title, String msg) {
		// A new wait dialog is made on every call; an earlier one is no longer referenced and
		// closeDialog cannot dismiss it.
		waitdialog = new PublicWaitDialog(this);
		waitdialog.show(title, msg);
		return waitdialog;
	}

	public void closeDialog() {
		// The null check covers closeDialog before any openDialog; isShowing skips dialogs that
		// are already gone.
		if (waitdialog != null && waitdialog.isShowing()) {
			waitdialog.dismiss();
		}
	}

	/**
	 * 获得空视图
	 * 
	 * @param msg
	 * @return
	 */
	public TextView getEmptyView(String msg) {
		// The id is fixed at 10000 and the view starts GONE in both branches; the caller shows it.
		TextView tv = new TextView(this);
		tv.setId(10000);
		tv.setTextSize(16);
		if (MyStringUtil.isEmpty(msg)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(msg);
			tv.setVisibility(View.GONE);
		}
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(getResources().getColor(R.color.gray));
		return tv;
	}

	/**
	 * One field is shared by both alertArray forms; each call replaces it.
	 */
	PublicDialog arraydialog;

	/**
	 * 弹出对话框选择
	 * 
	 * @param array
	 */
	public void alertArray(String[] array, OnItemClickListener clickListener,
			String title) {
		// 超过10个字符的选项截断显示
		for (int i = 0; i < array.length; i++) {
			// Entries are shortened in the caller's own array: a 13-character entry keeps its
			// first 10 characters plus "...", and one of exactly 10 is kept as is. A null entry
			// throws.
			String str = array[i];
			if (str.length() > 10) {
				array[i] = str.substring(0, 10) + "...";
			}
		}
		arraydialog = new PublicDialog(this, R.style.dialog);// 创建的同时就设置了资源文件
		LayoutInflater inflater = this.getLayoutInflater();
		// With a non-null parent, inflate attaches the layout to it and returns that parent; the
		// lookups below search beneath whichever view is returned.
		View root = inflater.inflate(R.layout.view_dialog_listview,
				(ViewGroup) findViewById(R.id.item_publicview));
		ListView listView = (ListView) root.findViewById(R.id.item_public_list);
		// 绑定头自定义导航
		if (!MyStringUtil.isEmpty(title)) {
			TextView t = (TextView) root.findViewById(R.id.view_dialog_title);
			t.setVisibility(View.VISIBLE);
			t.setText(title);
		}
		ArrayAdapter adapter = new ArrayAdapter(this,
				R.layout.item_textview, R.id.item_textview_text, array);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The caller's listener is optional, and the dialog is dismissed after any item
				// click either way.
				if (clickListener != null) {
					clickListener.onItemClick(parent, view, position, id);
				}
				arraydialog.dismiss();
			}
		});
		// 点击外部关闭
		arraydialog.setCanceledOnTouchOutside(true);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int DisplayHeigth = dm.heightPixels;
		int displayWeight = dm.widthPixels;
		// Passes height 0 for up to 8 items and half the screen height for more; width is 70%.
		// Example: 10 items on a 1920x1080 screen gives 960 and 756.
		arraydialog.IniDialog(root, array.length <= 8 ? 0 : DisplayHeigth / 2,
				(int) (displayWeight * 0.7));
		arraydialog.show();
	}

	/**
	 * 弹出对话框选择
	 * 
	 * @param array
	 * @param needCancel
	 *            是否弹出取消
	 */
	public void alertArray(String[] array, OnItemClickListener clickListener,
			String title, boolean needCancel) {
		// 超过10个字符的选项截断显示
		for (int i = 0; i < array.length; i++) {
			String str = array[i];
			if (str.length() > 10) {
				array[i] = str.substring(0, 10) + "...";
			}
		}
		arraydialog = new PublicDialog(this, R.style.dialog);// 创建的同时就设置了资源文件
		LayoutInflater inflater = this.getLayoutInflater();
		View root = inflater.inflate(R.layout.view_dialog_listview,
				(ViewGroup) findViewById(R.id.item_publicview));
		ListView listView = (ListView) root.findViewById(R.id.item_public_list);
		// 绑定头自定义导航
		if (!MyStringUtil.isEmpty(title)) {
			TextView t = (TextView) root.findViewById(R.id.view_dialog_title);
			t.setVisibility(View.VISIBLE);
			t.setText(title);
		}

		// The cancel button is made visible and wired to dismiss only when needCancel is true.
		if (needCancel) {
			Button btn = (Button) root.findViewById(R.id.dialog_list_cacelbtn);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					arraydialog.dismiss();
				}
			});
		}
		ArrayAdapter adapter = new ArrayAdapter(this,
				R.layout.item_textview, R.id.item_textview_text, array);
		listView.setAdapter(adapter);
		// The listener is attached directly here, so unlike the three-argument form an item click
		// does not dismiss the dialog, and a null listener leaves clicks unhandled.
		listView.setOnItemClickListener(clickListener);
		// 点击外部关闭
		arraydialog.setCanceledOnTouchOutside(true);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int DisplayHeigth = dm.heightPixels;
		int displayWeight = dm.widthPixels;
		arraydialog.IniDialog(root, array.length <= 8 ? 0 : DisplayHeigth / 2,
				(int) (displayWeight * 0.7));
		arraydialog.show();
	}

	/**
	 * Toast通知
	 * 
	 * @param context
	 * @param msg
	 */
	public void openToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public ContextWrapper thisContext() {
		return this;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Matches on the title text added in onCreateOptionsMenu, so both places must change
		// together.
		if (item.getTitle().equals("搜索学校")) {
			Intent intent = new Intent(this, SearchSchoolActivity.class);
			startActivity(intent);
		} else if (item.getTitle().equals("个人中心")) {
			// Reads the uid straight from preferences rather than through getshareUid; a uid of 0
			// sends the user to the login screen.
			SharedPreferences mSharePreferences = SharedPreferencesUtils.appSharedPreferences(this);
			long uid = mSharePreferences.getLong("uid", 0);
			if (uid == 0) {
				Intent intent = new Intent(this, UserLoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, UserPanelActivity.class);
				startActivity(intent);
			}

		} else if (item.getTitle().equals("校话")) {
			SharedPreferences mSharePreferences = SharedPreferencesUtils.appSharedPreferences(this);
			long uid = mSharePreferences.getLong("uid", 0);
			if (uid == 0) {
				Intent intent = new Intent(this, UserLoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, UserMySchoolActivity.class);
				// The "create" value in the "searchtype" extra is passed to the school screen.
				intent.putExtra("searchtype", "create");
				startActivity(intent);
			}
		} else {
			// Any other item, including the home/up button, finishes the activity.
			finish();// 默认点击actionbar左侧返回按钮关闭activity
		}
		// Every item is reported as handled.
		return true;
	}

	// 判断是否开启ActionBar主导航
	public boolean getShowHomeAsUp() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Each of the three entries is always shown as an action, not in the overflow.
		if (getIsShowMenu() == true) {
			menu.add("搜索学校").setIcon(R.drawable.ic_menu_search)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			menu.add("个人中心").setIcon(R.drawable.ic_userinfo)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			menu.add("校话").setIcon(R.drawable.ic_action_new)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		}

		// Home-as-up is only enabled when getShowHomeAsUp returns true, which it does here.
		if (getShowHomeAsUp() == true) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		return true;
	}

	/**
	 * Returns true here, so the three entries are added unless a subclass overrides this.
	 */
	public boolean getIsShowMenu() {
		return true;

	}

	public boolean isLogin() {
		// A uid of 0 counts as logged out; the call may load the uid from preferences.
		return getshareUid() == 0 ? false : true;
	}

	/**
	 * 弹出键盘
	 * 
	 * @param view
	 *            弹出内容的
	 */
	public void popSoftKey(final View view) {
		// The task runs after 200 ms on the main thread, through the view's own queue.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Focusable in touch mode is also set so that requestFocus succeeds in touch mode.
				view.setFocusable(true);
				view.setFocusableInTouchMode(true);
				view.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) view
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(view, 0);
			}
		}, 200);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// The result is discarded; the call only reloads a zero cached uid from preferences.
		getshareUid();
	}

	public long getshareUid() {
		long uid;
		// While the cached id equals 0 the uid is read from preferences and stored back, so a
		// stored value of 0 is read again on every call.
		if (deskApp.getUserInfo().getId().equals(0L)) {
			SharedPreferences mSharePreferences = SharedPreferencesUtils.appSharedPreferences(this);
			uid = mSharePreferences.getLong("uid", 0);
			deskApp.getUserInfo().setId(uid);
		} else {
			uid = deskApp.getUserInfo().getId();
		}
		return uid;
	}


	/**
	 * 分享弹出简单窗口
	 * 
	 * @param title
	 * @param content
	 * @param url
	 */
	public void SharePopWindow(String title, String content, String url) {
		// A new ShareDialog is built for every call.
		ShareDialog shareManager = new ShareDialog(this, getWindowManager(),
				title, content, url);
		shareManager.show();
	}



	public void HideSoftKey() {

		// 强制隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the window's token, which every view in it shares, so no focused view is needed.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),

				0);

		// 强制关闭，如果键盘被上下文打开
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/**
	 * After 500 ms the keyboard is toggled, so calling this while it is visible hides it.
	 */
	public void ShowSoftKey() {

		// 延时切换键盘
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);

	}

}
