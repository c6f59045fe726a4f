/*
 * Replacement for the SlidingMenu library's SlidingFragmentActivity, written for this project: only the
 * members the app calls. The behind view is put into the window's content frame above the content
 * (re-added after every setContentView), so findViewById finds its views.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu mSlidingMenu;
	private boolean mSlidingActionBarEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	/**
	 * Only stores the flag, which nothing here reads, so the action bar never moves; in the
	 * SlidingMenu library this flag decides whether the action bar slides with the content.
	 */
	public void setSlidingActionBarEnabled(boolean enabled) {
		mSlidingActionBarEnabled = enabled;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		attachSlidingMenu();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		attachSlidingMenu();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		attachSlidingMenu();
	}

	/** setContentView 会清空内容框，菜单每次重新挂到最上层 */
	private void attachSlidingMenu() {
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		if (mSlidingMenu.getParent() != null) {
			((ViewGroup) mSlidingMenu.getParent()).removeView(mSlidingMenu);
		}
		content.addView(mSlidingMenu, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mSlidingMenu.onAboveTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
