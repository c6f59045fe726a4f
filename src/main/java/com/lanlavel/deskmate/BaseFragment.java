/*
 * Base fragment that binds to its host activity through the Callbacks interface and passes dialog,
 * toast and keyboard requests on to a DialogTools instance. onAttach replaces the no-op callbacks
 * with the activity, which must implement Callbacks. onDetach restores the no-op callbacks, so
 * callback calls made while detached do nothing. onViewCreated fetches the DeskApp, builds
 * DialogTools and turns on the options menu when the host is one of the two base activities; the
 * dialog helpers depend on that step having run. A menu or home press either opens the sliding
 * menu or finishes the host activity.
 */
package com.lanlavel.deskmate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lanlavel.tools.DialogTools;
import com.lanlavel.tools.PublicWaitDialog;

/**
 * 抽象出共同代码层，差异化部分采用回调处理
 * 
 */
public class BaseFragment extends SherlockFragment {

	public static final int delayTime = 700;

	/**
	 * Host activities implement this, and fragments reach them only through mCallbacks, so a
	 * fragment never needs the concrete activity type to set titles, toggle menu swiping or switch
	 * fragments.
	 */
	public interface Callbacks {

		public void setTitle(String string, View.OnTouchListener onTouchListener);

		public void setSlidMenuDisabled(boolean b);

		public void changeFragment(int fragmentkey);

		void setTitle(String string, boolean b, View.OnTouchListener onTouchListener);

	}

	/**
	 * No-op implementation held while the fragment is detached, so callback calls made after
	 * onDetach are ignored instead of failing on a null reference.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void setTitle(String string, View.OnTouchListener onTouchListener) {

		}

		@Override
		public void setSlidMenuDisabled(boolean b) {

		}

		@Override
		public void changeFragment(int fragmentkey) {

		}

		@Override
		public void setTitle(String string, boolean b, View.OnTouchListener onTouchListener) {

		}
	};

	/**
	 * 返回所在的Activity
	 * 
	 * @return
	 */
	public Activity getContent() {
		// getActivity returns null when the fragment is not attached, so code running after detach
		// cannot rely on this value.
		return this.getActivity();
	}

	protected Callbacks mCallbacks = sDummyCallbacks;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time, so a host that lacks the callbacks is caught immediately rather
		// than at the first callback.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both deskApp and dialogTools are first set here, so openDialog, alertDialog, alertArray,
		// closeDialog and closeArrayDialog must only be called after onViewCreated; before that
		// dialogTools is null.
		deskApp = (DeskApp) getActivity().getApplication();
		dialogTools = new DialogTools(getActivity());

		// Only these two host types turn the options menu on, and only the ActionBar host also
		// shows the up arrow; any other host gets no options menu from this fragment.
		if (getContent() instanceof BaseSlidingActivity) {// 父组件是slidingMennu
			setHasOptionsMenu(true);
		} else if (getContent() instanceof BaseActionBarActivity) {
			setHasOptionsMenu(true);
			((BaseActionBarActivity) getContent()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes whatever the menu already holds, so this fragment's menu starts empty.
		menu.clear();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selected item takes this path, whatever its id: in a sliding host it hides the
		// keyboard and opens the side menu, and in any other host it finishes the activity.
		if (getContent() instanceof BaseSlidingActivity) {
			HideSoftKey();
			((BaseSlidingActivity) getContent()).getSlidingMenu().showMenu();
		} else {
			// 这里面不是利用Content原来的处理
			getContent().finish();
		}
		return super.onOptionsItemSelected(item);
	}

	DeskApp deskApp;

	public void HideSoftKey() {
		try {
			// If no view has focus, getCurrentFocus returns null and the resulting exception is
			// swallowed by the empty catch, so the call quietly does nothing.
			InputMethodManager imm = (InputMethodManager) getContent().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				// 隐藏键盘
				imm.hideSoftInputFromWindow(getContent().getCurrentFocus().getWindowToken(), 0);
				InputMethodManager imm2 = (InputMethodManager) getContent().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm2.hideSoftInputFromWindow(getContent().getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 透明背景
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);

	/**
	 * 显示图片
	 * 
	 * @param imageView
	 * @param bitmap
	 */
	protected void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		// Passing the view's resources lets the drawable take the screen density from them when it
		// scales the bitmap.
		final BitmapDrawable bd = new BitmapDrawable(imageView.getResources(), bitmap);
		imageView.setImageDrawable(bd);
	}

	DialogTools dialogTools;

	/**
	 * 打开Dialog
	 */
	public void openDialog(String text) {
		dialogTools.openDialog(text);

	}

	/**
	 * 普通确认
	 * 
	 * @param string
	 * @param okClickListener
	 */
	public void alertDialog(String string, View.OnClickListener okClickListener,
			View.OnClickListener cacelClickListener) {
		dialogTools.alertDialog(string, okClickListener, cacelClickListener);
	}

	public void alertDialog(String string, Boolean edited, String edittext, View.OnClickListener okClickListener,
			View.OnClickListener cacelClickListener) {
		dialogTools.alertDialog(string, edited, edittext, okClickListener, cacelClickListener);
	}

	/**
	 * Returns the dialog that DialogTools creates, so the caller keeps a handle to it.
	 */
	public PublicWaitDialog openDialog(String title, String msg) {
		return dialogTools.openDialog(title, msg);
	}

	/**
	 * 关闭Dialog
	 */
	public void closeDialog() {
		dialogTools.closeDialog();
	}

	public void alertArray(String[] array, AdapterView.OnItemClickListener clickListener, String title) {
		dialogTools.alertArray(array, clickListener, title);
	}

	/**
	 * 关闭ListDialog
	 */
	public void closeArrayDialog() {
		dialogTools.closeArrayDialog();
	}

	/**
	 * 出来ListView,添加自定义取消框
	 * 
	 * @param array
	 * @param clickListener
	 * @param title
	 * @param needCancel
	 */
	public void alertArray(String[] array, AdapterView.OnItemClickListener clickListener, String title,
			boolean needCancel) {
		dialogTools.alertArray(array, clickListener, title, needCancel);
	}

	/**
	 * 分享弹窗，此处为空实现
	 */
	public void SharePopWindow(String title, String content, String url) {

	}

	/**
	 * 发吐司
	 * */
	public void openToast(Context context, String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}

	/*
	 * 是否显示菜单
	 */
	private boolean isShowMenu = true;

	public boolean getIsShowMenu() {
		return isShowMenu;
	}

	/**
	 * Focuses the view and requests the keyboard after 200 ms, on the main thread.
	 */
	public void popSoftKey(final View view) {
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

}
