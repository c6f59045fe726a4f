/*
 * The text watcher and focus changes both call updateDelIcon, which sets or removes only the right
 * compound drawable and leaves the other three. Clearing through a touch fires the watcher, which
 * then removes the icon. setLightBackground toggles between white and the background the view had
 * at construction.
 */
package com.lanlavel.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lanlavel.deskmate.R;

/**
 * 带删除图标的输入框：有焦点且有文字时右边显示删除图标（R.drawable.ic_edit_del），点图标清空文字。
 */
public class EditTextWithDel extends EditText {

	private Drawable delDrawable;
	/** 布局里原来的背景，setLightBackground(false) 时恢复 */
	private Drawable normalBackground;

	@SuppressWarnings("deprecation")
	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		delDrawable = getResources().getDrawable(R.drawable.ic_edit_del);
		// Captured once here and never reassigned, so passing false always returns to this
		// background.
		normalBackground = getBackground();
		addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateDelIcon();
			}
		});
	}

	/**
	 * true：输入框用白色背景；false：用布局/主题原来的背景
	 */
	@SuppressWarnings("deprecation")
	public void setLightBackground(boolean light) {
		if (light) {
			setBackgroundColor(Color.WHITE);
		} else {
			setBackgroundDrawable(normalBackground);
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateDelIcon();
	}

	private void updateDelIcon() {
		Drawable[] d = getCompoundDrawables();
		Drawable right = (isFocused() && length() > 0) ? delDrawable : null;
		// Index 2 is the right slot of left, top, right, bottom; comparing references avoids
		// resetting the drawables when nothing changed.
		if (d[2] != right) {
			setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], right, d[3]);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 抬起的位置落在右边的删除图标上就清空
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			// Reached when x is at or past width minus getTotalPaddingRight, which counts the icon
			// and its padding: width 300 with 60 of it clears from x 240.
			setText("");
		}
		// The event still reaches EditText so focus and cursor handling run.
		return super.onTouchEvent(event);
	}
}
