/*
 * Replacement for the SlidingMenu library, written for this project: only the members the app calls.
 * The menu (behind view) lies over the left part of the content; showMenu() shows it, showContent()
 * hides it. A fling to the right over the content opens it while the touch mode is TOUCHMODE_FULLSCREEN.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	private View mMenu;
	private int mMode = LEFT;
	private int mBehindOffset;
	private float mFadeDegree;
	private boolean mFadeEnabled;
	private float mBehindScrollScale;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private Drawable mShadowDrawable;
	private int mShadowWidth;
	private OnOpenListener mOpenListener;
	private final GestureDetector mAboveGesture;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(GONE);
		setWillNotDraw(false);
		final float minDistance = 40 * getResources().getDisplayMetrics().density;
		mAboveGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || mTouchModeAbove != TOUCHMODE_FULLSCREEN || getVisibility() == VISIBLE) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				if (dx > minDistance && dx > Math.abs(e2.getY() - e1.getY())) {
					showMenu();
				}
				return false;
			}
		});
	}

	/** 菜单视图（SlidingFragmentActivity.setBehindContentView 放进来） */
	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyBehindOffset();
	}

	/** 内容页上的触摸（由 SlidingFragmentActivity.dispatchTouchEvent 送来），用来识别右滑打开菜单 */
	public void onAboveTouchEvent(MotionEvent ev) {
		mAboveGesture.onTouchEvent(ev);
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setBehindOffsetRes(int resID) {
		mBehindOffset = getResources().getDimensionPixelSize(resID);
		applyBehindOffset();
	}

	private void applyBehindOffset() {
		if (mMenu != null) {
			LayoutParams lp = (LayoutParams) mMenu.getLayoutParams();
			lp.rightMargin = mBehindOffset;
			mMenu.setLayoutParams(lp);
		}
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	@SuppressWarnings("deprecation")
	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidth(int pixels) {
		mShadowWidth = pixels;
		invalidate();
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void showMenu() {
		if (getVisibility() == VISIBLE) {
			return;
		}
		// 菜单右边露出的内容页按 fadeDegree 变暗
		int alpha = mFadeEnabled ? (int) (mFadeDegree * 255) : 0;
		setBackgroundColor(Color.argb(alpha, 0, 0, 0));
		setVisibility(VISIBLE);
		bringToFront();
		if (mOpenListener != null) {
			mOpenListener.onOpen();
		}
	}

	public void showContent() {
		setVisibility(GONE);
	}

	public void showContent(boolean animate) {
		showContent();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 菜单右缘的阴影
		if (mMenu != null && mShadowDrawable != null && mShadowWidth > 0) {
			int left = mMenu.getRight();
			mShadowDrawable.setBounds(left, 0, left + mShadowWidth, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 菜单打开时挡住下面的内容页；点菜单右边露出的内容页收起菜单
		if (event.getAction() == MotionEvent.ACTION_UP && mMenu != null && event.getX() >= mMenu.getRight()) {
			showContent();
		}
		return true;
	}
}
