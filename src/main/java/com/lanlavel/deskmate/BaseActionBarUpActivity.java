/*
 * Variant base that shows a close icon instead of the arrow and builds the custom ab_title view
 * itself in both title setters, without going through the parent's systembar logic. Finishing
 * plays a zoom-in and push-top-out animation pair.
 */
package com.lanlavel.deskmate;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.lanlavel.common.AppContent;

import org.apache.commons.lang.StringUtils;

/**
 * 需要返回顶部的基础类
 */
public class BaseActionBarUpActivity extends BaseActionBarActivity implements BaseFragment.Callbacks {
	/**
	 * Always applies the getPaddleft left padding, since there is no systembar choice here.
	 */
	@Override
	public void setTitle(String title, View.OnTouchListener onTouchListener) {

		ActionBar ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_CUSTOM);// 关闭logo
		ab.setDisplayShowCustomEnabled(true);// 启用自定义标题
		ab.setTitle("");
		ab.setIcon(R.drawable.ic_menu_close);
		ab.setDisplayUseLogoEnabled(false);
		LayoutInflater inflater = this.getLayoutInflater();
		View view = inflater.inflate(R.layout.ab_title, null);
		ab.setCustomView(view);
		TextView text = (TextView) ab.getCustomView().findViewById(
				R.id.abs_title);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		text.setPadding(AppContent.getPaddleft(this, title), 0, 0, 0);
		text.setText(title);
		if (StringUtils.isEmpty(title)) {
			ab.setTitle(R.string.app_name);
			text.setText(R.string.app_name);
		}
		// The listener is set even when null, which leaves the title view without a touch
		// listener.
		view.setOnTouchListener(onTouchListener);// 触碰方法
	}
	@Override
	public void setTitle(CharSequence title) {

		ActionBar ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_CUSTOM);// 关闭logo
		ab.setDisplayShowCustomEnabled(true);// 启用自定义标题
		ab.setIcon(R.drawable.ic_menu_close);
		ab.setTitle("");
		ab.setDisplayUseLogoEnabled(false);
		LayoutInflater inflater = this.getLayoutInflater();
		View view = inflater.inflate(R.layout.ab_title, null);
		ab.setCustomView(view);
		TextView text = (TextView) ab.getCustomView().findViewById(
				R.id.abs_title);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The title is given a minimum width of the screen width minus 250 px; for example 1080 px
		// gives 830.
		int len = dm.widthPixels - 250;
		text.setMinWidth(len);
		text.setText(title);
		// TextView treats a null text as empty, so a null title reaches this check without
		// throwing and falls back to the app name.
		if (title == null || title.length() == 0) {
			ab.setTitle(R.string.app_name);
			text.setText(R.string.app_name);
		}
	}
	
	@Override
	public void finish() {
		// overridePendingTransition has to follow finish directly so that the closing transition
		// uses these animations.
		super.finish();
		//动态切换动画啊
		overridePendingTransition(R.anim.zoomin, R.anim.push_top_out);
	}

}
