/*
 * Base activity with a left sliding menu that hosts BaseFragment through its Callbacks and gives
 * subclasses dialogs, toasts, keyboard control and a cached login id. onCreate configures the menu
 * and hides the keyboard each time it opens. Each dialog helper builds a new dialog, stores it in
 * a field and shows it; closeDialog dismisses only the wait dialog. getshareUid reads the user id
 * from shared preferences into DeskApp's user info whenever it finds the -1 marker there, and
 * onRestart runs that check again.
 */
package com.lanlavel.deskmate;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.lanlavel.common.AppContent;
import com.lanlavel.common.MyStringUtil;
import com.lanlavel.common.SharedPreferencesUtils;
import com.lanlavel.tools.FindPwdDialog;
import com.lanlavel.tools.MyAlertDialog;
import com.lanlavel.tools.PublicDialog;
import com.lanlavel.tools.PublicWaitDialog;
import com.lanlavel.tools.ShareDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import org.apache.commons.lang.StringUtils;

public class BaseSlidingActivity extends SlidingFragmentActivity implements BaseFragment.Callbacks {

	/**
	 * Set in onCreate; getshareUid and isLogin dereference it, so they must not run before
	 * onCreate.
	 */
	DeskApp deskApp;
	public static final int delayTime = 700;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the left-menu layout as the view shown behind the main content.
		setBehindContentView(R.layout.menu_left);
		deskApp = (DeskApp) getApplication();
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// With a 0.35 fade and a 0.333 behind scroll scale, the menu dims while sliding and moves
		// at about a third of the content's speed.
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setShadowDrawable(R.drawable.menu_shadow);
		sm.setFadeEnabled(true);
		sm.setBehindScrollScale(0.333f);
		sm.setShadowWidth(16);
		// Hides the keyboard each time the menu finishes opening.
		sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				HideSoftKey();
			}
		});
	}

	@Override
	public void setTitle(String string, View.OnTouchListener onTouchListener) {
		ActionBar ab = getSupportActionBar();
		// Neither option shows the standard title, so the text in the ab_title view is what
		// appears; the setTitle call on the ActionBar only sets its stored title.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
		ab.setIcon(R.drawable.ic_menu);
		ab.setTitle(string);

		View v = getLayoutInflater().inflate(R.layout.ab_title, null);
		ab.setCustomView(v);
		View t = ab.getCustomView();
		TextView tt = (TextView) t.findViewById(R.id.abs_title);
		// Left padding is computed by AppContent from the title string before the empty-title
		// fallback below, so an empty title is padded for the empty string, not for the app name.
		tt.setPadding(AppContent.getPaddleft(BaseSlidingActivity.this, string), 0, 0, 0);
		tt.setText(string);
		// A null or empty title falls back to the app name, both in the ActionBar and in the
		// custom view.
		if (StringUtils.isEmpty(string)) {
			ab.setTitle(R.string.app_name);
			tt.setText(R.string.app_name);
		}
		// The listener is set on the whole custom view, so touches anywhere in the title area
		// reach it.
		v.setOnTouchListener(onTouchListener);
	}

	FindPwdDialog findDialog;

	public void openDialog(String string) {
		// Each call builds a new dialog and replaces the field; closeDialog does not dismiss this
		// dialog.
		findDialog = new FindPwdDialog(BaseSlidingActivity.this, getWindowManager(), string);
		findDialog.show();
	}

	MyAlertDialog myAlertDialog;

	/**
	 * 普通确认
	 * 
	 * @param string
	 * @param okClickListener
	 */
	public void alertDialog(String string, View.OnClickListener okClickListener,
			View.OnClickListener cacelClickListener) {
		myAlertDialog = new MyAlertDialog(BaseSlidingActivity.this, getWindowManager(), string, okClickListener,
				cacelClickListener);
		myAlertDialog.show();
	}

	public void alertDialog(String string, Boolean edited, String edittext, View.OnClickListener okClickListener,
			View.OnClickListener cacelClickListener) {
		myAlertDialog = new MyAlertDialog(BaseSlidingActivity.this, getWindowManager(), string, edited, edittext,
				okClickListener, cacelClickListener);
		myAlertDialog.show();
	}

	/**
	 * 打开Dialog
	 */
	PublicWaitDialog waitdialog;

	/**
	 * Stored in waitdialog so that closeDialog can dismiss the most recent one; an earlier dialog
	 * replaced by a later call can no longer be reached from here.
	 */
	public PublicWaitDialog openDialog(String title, String msg) {
		waitdialog = new PublicWaitDialog(BaseSlidingActivity.this);
		waitdialog.show(title, msg);
		return waitdialog;
	}

	/**
	 * 关闭Dialog
	 */
	public void closeDialog() {
		// Does nothing when no wait dialog was opened or when it is already hidden.
		if (waitdialog != null && waitdialog.isShowing()) {
			waitdialog.dismiss();
		}
	}

	/**
	 * Builds a centered, 16sp, gray TextView with the fixed id 10000; text is set only when the
	 * argument is non-empty.
	 */
	public TextView getEmptyView(String text) {

		TextView text_TextView = new TextView(this);
		text_TextView.setId(10000);
		text_TextView.setTextSize(16);

		if (MyStringUtil.isEmpty(text)) {
			text_TextView.setVisibility(View.GONE);
		} else {

			text_TextView.setText(text);
			text_TextView.setVisibility(View.GONE);
		}
		text_TextView.setGravity(Gravity.CENTER);
		text_TextView.setTextColor(getResources().getColor(R.color.gray));

		return text_TextView;
	}

	PublicDialog arraydialog;

	/**
	 * 出来ListView
	 */
	public void alertArray(String[] array, final AdapterView.OnItemClickListener clickListener, String title) {
		// Truncates in place, so the caller's array is changed: a 13-character entry becomes its
		// first 10 characters plus "...". A null array or a null entry throws a
		// NullPointerException here.
		for (int i = 0; i < array.length; i++) {
			String s = array[i];
			if (s.length() > 10) {
				array[i] = s.substring(0, 10) + "...";
			}
		}
		arraydialog = new PublicDialog(BaseSlidingActivity.this, R.style.dialog);
		LayoutInflater inflater = getLayoutInflater();
		View DialogView = inflater.inflate(R.layout.view_dialog_listview,
				(ViewGroup) findViewById(R.id.item_publicview));
		ListView list = (ListView) DialogView.findViewById(R.id.item_public_list);

		if (!MyStringUtil.isEmpty(title)) {
			TextView titleView = (TextView) DialogView.findViewById(R.id.view_dialog_title);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}

		list.setAdapter(new ArrayAdapter<String>(BaseSlidingActivity.this, R.layout.item_textview,
				R.id.item_textview_text, array));

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener is optional; the dialog closes after any item click, whether or not
				// a listener was given.
				if (clickListener != null) {
					clickListener.onItemClick(parent, view, position, id);
				}
				arraydialog.dismiss();
			};
		});
		arraydialog.setCanceledOnTouchOutside(true);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int DisplayHeigth = metric.heightPixels;
		int displayWeight = metric.widthPixels;
		// Lists of 8 or fewer entries pass 0 as the height and longer ones pass half the screen
		// height, while the width is always 70% of the screen width; for example, a 1080x1920
		// screen with 12 entries passes 960 and 756.
		arraydialog.IniDialog(DialogView, array.length <= 8 ? 0 : DisplayHeigth / 2,
				(int) (displayWeight * 0.7));

		arraydialog.show();
	}

	/**
	 * 出来ListView,添加自定义取消框
	 * 
	 * @param needCancel
	 *            true 需要取消一个按钮
	 */
	public void alertArray(String[] array, final AdapterView.OnItemClickListener clickListener, String title,
			boolean needCancel) {

		for (int i = 0; i < array.length; i++) {
			String s = array[i];
			if (s.length() > 10) {
				array[i] = s.substring(0, 10) + "...";
			}
		}

		arraydialog = new PublicDialog(BaseSlidingActivity.this, R.style.dialog);

		LayoutInflater inflater = getLayoutInflater();

		View DialogView = inflater.inflate(R.layout.view_dialog_listview,
				(ViewGroup) findViewById(R.id.item_publicview));

		ListView list = (ListView) DialogView.findViewById(R.id.item_public_list);

		if (!MyStringUtil.isEmpty(title)) {

			TextView titleView = (TextView) DialogView.findViewById(R.id.view_dialog_title);

			titleView.setVisibility(View.VISIBLE);

			titleView.setText(title);
		}

		// When true, shows the layout's cancel button, which only dismisses the dialog.
		if (needCancel) {

			Button cancelBtn = (Button) DialogView.findViewById(R.id.dialog_list_cacelbtn);

			cancelBtn.setVisibility(View.VISIBLE);

			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					arraydialog.dismiss();
				}
			});

		}

		list.setAdapter(new ArrayAdapter<String>(BaseSlidingActivity.this, R.layout.item_textview,
				R.id.item_textview_text, array));

		// The listener is attached directly, so unlike the three-argument version an item click
		// does not close the dialog; it stays open until cancel, an outside touch or a dismiss by
		// the caller.
		list.setOnItemClickListener(clickListener);

		arraydialog.setCanceledOnTouchOutside(true);

		DisplayMetrics metric = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metric);

		int DisplayHeigth = metric.heightPixels;

		int displayWeight = metric.widthPixels;

		// Same sizing rule as above: 0 height for 8 or fewer entries, otherwise half the screen
		// height, with a width of 70% of the screen.
		arraydialog.IniDialog(DialogView, array.length <= 8 ? 0 : DisplayHeigth / 2,
				(int) (displayWeight * 0.7));

		arraydialog.show();

	}

	/**
	 * 发吐司
	 * */
	public void openToast(Context context, String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}

	public ContextWrapper thisContext() {
		return this;
	}

	public boolean getShowHomeAsUp() {
		return true;
	}

	public boolean getIsShowMenu() {
		return true;
	}

	/**
	 * Logged in means a non-zero uid; 0 is also the preference default when no uid has been
	 * stored.
	 */
	public boolean isLogin() {
		return getshareUid() != 0L;
	}

	public long getshareUid() {
		long uid;
		// A value of -1 in DeskApp's user info marks the id as not yet loaded, and the stored uid
		// (0 if none) replaces it, so later calls skip the preference read; if the stored value is
		// itself -1, the read happens on every call.
		if (deskApp.getUserInfo().getId().equals(-1L)) {
			uid = SharedPreferencesUtils.appSharedPreferences(this).getLong("uid", 0L);

			deskApp.getUserInfo().setId(uid);
		} else {
			uid = deskApp.getUserInfo().getId();
		}

		return uid;
	}

	public void popSoftKey(final View view) {

		// Runs on the view's handler after 200 ms. The view is first made focusable in touch mode,
		// because requestFocus does nothing for a view that cannot take focus in the current mode.
		view.postDelayed(new Runnable() {
			public void run() {

				view.setFocusable(true);
				view.setFocusableInTouchMode(true);
				view.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(view, 0);

			}
		}, 200);

	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Repeats the uid check when the activity comes back to the foreground; the return value
		// is discarded, and only the caching into DeskApp matters.
		getshareUid();
	}

	public void SharePopWindow(String title, String content, String url) {

		ShareDialog shareManager = new ShareDialog(BaseSlidingActivity.this, getWindowManager(), title, content,
				url);
		shareManager.show();
	}

	/* 隐藏系统键盘 */
	public void HideSoftKey() {
		try {
			// If no view has focus, getCurrentFocus is null and the exception is swallowed, so the
			// method quietly does nothing.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				// 隐藏键盘
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
		}
	}

	/* 弹出系统键盘 */
	public void ShowSoftKey() {
		// Runs 500 ms later on the decor view; toggleSoftInput switches the keyboard's state, so
		// if the keyboard is already showing, this hides it.
		getWindow().getDecorView().postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	@Override
	public void setSlidMenuDisabled(boolean isenable) {
		// true lets the user open the menu by swiping anywhere on the content; false turns swiping
		// off, while showMenu calls from code still open it.
		if (isenable) {
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	}

	@Override
	public void changeFragment(int fragmentkey) {

	}

	@Override
	public void setTitle(String string, boolean b, View.OnTouchListener onTouchListener) {
		// The boolean is ignored, so this overload behaves exactly like the two-argument setTitle.
		setTitle(string, onTouchListener);
	}

}
