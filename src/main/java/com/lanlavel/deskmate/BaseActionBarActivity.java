/*
 * Provides a common base for fragment-hosting screens. It replaces the action bar title with a
 * custom ab_title view, configures an image loader and sends dialog calls to one DialogTools
 * instance. Login state comes from getshareUid, which reads the user id cached on the application
 * object and reloads it from shared preferences while it is 0. deskApp, dialogTools and
 * bitmapUtils are only assigned in onCreate, so the dialog, image and login helpers need
 * super.onCreate to have run first. The keyboard helpers post delayed work onto view queues
 * instead of acting at once.
 */
package com.lanlavel.deskmate;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanlavel.common.AppContent;
import com.lanlavel.common.MyStringUtil;
import com.lanlavel.common.SharedPreferencesUtils;
import com.lanlavel.library.BitmapUtils;
import com.lanlavel.tools.BitmapHelp;
import com.lanlavel.tools.DialogTools;
import com.lanlavel.tools.PublicWaitDialog;
import com.lanlavel.tools.ShareDialog;

import org.apache.commons.lang.StringUtils;

/**
 * 基础引入actionbarsherlock
 * 
 */
public class BaseActionBarActivity extends SherlockFragmentActivity implements
		BaseFragment.Callbacks {
	/**
	 * Private with no writer in this class, so it stays true and getIsShowMenu returns true here.
	 */
	private boolean isShowMenu = true;

	/**
	 * Wraps the bitmap with the view's own resources, so the drawable is scaled for the view's
	 * display density.
	 */
	protected void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final BitmapDrawable drawable = new BitmapDrawable(
				imageView.getResources(), bitmap);
		imageView.setImageDrawable(drawable);
	}

	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);

	/**
	 * The application object, cast in onCreate; until then it is null, and getshareUid or isLogin
	 * would throw NullPointerException.
	 */
	DeskApp deskApp;

	// 设置title 带同意滑动效果
	public void setTitle(String title, View.OnTouchListener onTouchListener,
			boolean systembar) {
		// Each call inflates a fresh ab_title view and installs it as the custom view, replacing
		// any earlier title view; the built-in title is cleared so only the custom TextView shows
		// text.
		ActionBar ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_CUSTOM);// 关闭logo
		ab.setDisplayShowCustomEnabled(true);// 启用自定义标题
		ab.setTitle("");
		// The up indicator is the arrow icon here; the close-icon variant swaps this resource.
		ab.setIcon(R.drawable.ic_arrow);
		ab.setDisplayUseLogoEnabled(false);
		LayoutInflater inflater = this.getLayoutInflater();
		View view = inflater.inflate(R.layout.ab_title, null);
		ab.setCustomView(view);
		TextView text = (TextView) ab.getCustomView().findViewById(
				R.id.abs_title);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// With systembar true the title gets no left padding; otherwise the padding comes from
		// AppContent.getPaddleft for this title text.
		if (systembar) {
			text.setPadding(0, 0, 0, 0);
		} else {
			// With systembar false, a null title throws at toString here, before the empty-title
			// fallback below is reached.
			text.setPadding(AppContent.getPaddleft(this, title.toString()), 0, 0, 0);
		}
		text.setText(title);

		// Null or "" falls back to the app name, but the padding above was already computed from
		// the empty title.
		if (StringUtils.isEmpty(title)) {
			ab.setTitle(R.string.app_name);
			text.setText(R.string.app_name);
		}
		// The touch listener is optional; with null the new title view gets none.
		if (onTouchListener != null) {
			view.setOnTouchListener(onTouchListener);
		}
	}

	// 设置title 带同意滑动效果
	@Override
	public void setTitle(String title, View.OnTouchListener onTouchListener) {
		// Implements the Callbacks form with systembar false, so title padding is applied; a null
		// title throws at toString.
		setTitle(title.toString(), onTouchListener, false);
	}

	/**
	 * Overrides Activity.setTitle(CharSequence), so plain title calls also go through the custom
	 * view, with no touch listener; a null title throws at toString.
	 */
	public void setTitle(CharSequence title) {
		setTitle(title.toString(), null);
	}

	public static final int delayTime = 700;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first, then the fields the helpers depend on are filled in.
		super.onCreate(savedInstanceState);
		deskApp = (DeskApp) getApplication();
		getSupportActionBar().setIcon(R.drawable.ic_menu_left_none);
		dialogTools = new DialogTools(this);
		// The settings below are applied to whatever instance BitmapHelp returns, each time an
		// activity is created.
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		// 配置加载出错的提示图片。
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_logo_all);
		// RGB_565 stores two bytes per pixel instead of four for ARGB_8888 and keeps no alpha
		// channel.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultLoadingImage(R.drawable.ic_logo_avator);
		// 设置图片缓存
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDiskCacheEnabled(true);// 默认的磁盘存储
		// 显示返回按钮
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Both helpers are null until onCreate; every dialog wrapper below dereferences dialogTools.
	 */
	BitmapUtils bitmapUtils;
	DialogTools dialogTools;// 对话框工具类

	/**
	 * 获得空视图
	 * 
	 * @param msg
	 * @return
	 */
	public TextView getEmptyView(String msg) {
		// The id is fixed at 10000 and the view starts GONE whether or not msg is empty, so the
		// caller has to make it visible.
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

	public void openDialog(String title) {
		dialogTools.openDialog(title);
	}

	public void alertDialog(String title, View.OnClickListener okClickListener,
			View.OnClickListener cacelClickListener) {
		dialogTools.alertDialog(title, okClickListener, cacelClickListener);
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
			View.OnClickListener okClickListener, View.OnClickListener cacelClickListener) {
		dialogTools.alertDialog(title, edited, edittext, okClickListener,
				cacelClickListener);
	}

	// 进度框
	public PublicWaitDialog openDialog(String title, String msg) {
		// Returns the wait dialog so the caller can keep a reference; closeDialog closes it
		// through dialogTools.
		return dialogTools.openDialog(title, msg);
	}

	public void closeDialog() {
		dialogTools.closeDialog();
	}

	/**
	 * 弹出对话框选择
	 * 
	 * @param array
	 */
	public void alertArray(String[] array, AdapterView.OnItemClickListener clickListener,
			String title) {
		dialogTools.alertArray(array, clickListener, title);
	}

	public void closeArrayDialog() {
		dialogTools.closeArrayDialog();
	}

	/**
	 * 弹出对话框选择
	 * 
	 * @param array
	 * @param needCancel
	 *            是否弹出取消
	 */
	public void alertArray(String[] array, AdapterView.OnItemClickListener clickListener,
			String title, boolean needCancel) {
		dialogTools.alertArray(array, clickListener, title, needCancel);
	}

	/**
	 * Toast通知
	 * 
	 * @param context
	 * @param msg
	 */
	public void openToast(Context context, String msg) {
		// Uses the context passed in, not this activity.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public ContextWrapper thisContext() {
		return this;
	}

	/**
	 * Returns true here; subclasses can override it.
	 */
	public boolean getShowHomeAsUp() {
		return true;// 默认返回true
	}

	public boolean getIsShowMenu() {
		return isShowMenu;
	}

	public boolean isLogin() {
		// Logged in means a non-zero uid; the call may load the uid from preferences as a side
		// effect.
		return getshareUid() == 0 ? false : true;
	}

	/**
	 * 弹出键盘
	 * 
	 * @param view
	 *            弹出内容的
	 */
	public void popSoftKey(final View view) {
		// After 200 ms the task runs on the main thread, through the view's own queue.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Focusable in touch mode is set as well so that requestFocus can take focus while
				// the device is in touch mode.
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
		// The result is discarded; the call is made only for its side effect of reloading a zero
		// cached uid from preferences.
		getshareUid();
	}

	public long getshareUid() {
		long uid;
		// getId returns a boxed Long, compared with equals. Example: cached 0 and preferences
		// holding 42 gives 42, which is cached, so later calls skip preferences. If preferences
		// also hold 0, the read repeats on every call.
		if (deskApp.getUserInfo().getId().equals(0L)) {
			SharedPreferences mSharePreferences = SharedPreferencesUtils
					.appSharedPreferences(this);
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
		// Uses the window's token, which every view in it shares, so no focused view is needed.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// getSystemService can return null, so the manager is checked before either hide request.
		if (imm != null)
		{
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	public void ShowSoftKey() {
		// After 500 ms the keyboard is toggled: it is shown if hidden and hidden if already
		// visible.
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}


	/**
	 * Required by BaseFragment.Callbacks; a no-op here.
	 */
	@Override
	public void changeFragment(int menuid) {
	}

	public void setSlidMenuDisabled(boolean disabled) {
	}

	/**
	 * Same as the three-argument form but lets the caller choose systembar; a null title throws at
	 * toString.
	 */
	public void setTitle(String title, boolean systembar,
			View.OnTouchListener onTouchListener) {
		// The argument order differs from the three-argument form.
		setTitle(title.toString(), onTouchListener, systembar);

	}

	// 获得本机电话号码
	public String getLocalNumber() {
		// Starts empty, so a SecurityException or missing service is caught and "" is returned. If
		// getLine1Number returns null, PhoneNumber is already null when replace throws, so null is
		// returned.
		String PhoneNumber = "";
		try {
			TelephonyManager tManager = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			PhoneNumber = tManager.getLine1Number();
			// Removes every "+86", not only a leading one; for example "+86123" becomes "123".
			PhoneNumber = PhoneNumber.replace("+86", "");
		} catch (Exception e) {
		}
		return PhoneNumber;
	}
}
