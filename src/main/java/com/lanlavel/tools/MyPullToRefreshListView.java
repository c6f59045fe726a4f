/*
 * Extends the pull-to-refresh list with a built-in empty view and with helpers that end a refresh
 * and set what that empty view says. Each constructor builds the empty view through getEmptyView,
 * which stores its image, text and progress bar in fields that the setEmptyContent and
 * setLoadContent calls then change. When the text should act as a retry button, a click listener
 * checks a Boolean tag on the text before calling the RefreshCallback, so setting the tag to false
 * turns retry off. A refresh started from code is also passed to the refresh listener.
 */
package com.lanlavel.tools;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlavel.deskmate.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.List;

public class MyPullToRefreshListView extends PullToRefreshListView {
	/**
	 * Set by getEmptyView; each call replaces all three, so they refer to the most recently built
	 * empty view.
	 */
	ImageView emptyImage = null;
	TextView text = null;
	ProgressBar progressBar = null;

	/**
	 * MyPullToRefreshListView
	 * 
	 * @param context
	 */
	public MyPullToRefreshListView(Context context) {
		super(context);
		setEmptyView(getEmptyView());
	}

	/**
	 * MyPullToRefreshListView
	 * 
	 * @param context
	 * @param attrs
	 */
	public MyPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEmptyView(getEmptyView());
	}

	/**
	 * MyPullToRefreshListView
	 * 
	 * @param context
	 * @param mode
	 */
	public MyPullToRefreshListView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
		setEmptyView(getEmptyView());
	}

	/**
	 * MyPullToRefreshListView
	 * 
	 * @param context
	 * @param mode
	 * @param style
	 */
	public MyPullToRefreshListView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
		setEmptyView(getEmptyView());
	}

	/**
	 * 代码调用 setRefreshing() 时通知刷新监听器：调用它的页面都靠监听器重新加载，
	 * 而这一版下拉库的 setRefreshing() 只把界面置为刷新中。代码发起的刷新是从头重新加载，
	 * 所以监听器从 getCurrentMode() 读到的是 PULL_FROM_START，而不是上一次手势的方向。
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void onRefreshing(boolean doScroll) {
		// Only the MANUAL_REFRESHING state, which is entered from code, takes the extra path; a
		// refresh from a pull gesture goes straight to the base class.
		if (getState() != State.MANUAL_REFRESHING) {
			super.onRefreshing(doScroll);
			return;
		}
		try {
			// Reaches private fields of PullToRefreshBase by name; if the library lacks them, the
			// ReflectiveOperationException is rethrown as IllegalStateException. The mode is
			// written before super.onRefreshing so the base class and the listener read the same
			// value.
			Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
			mode.setAccessible(true);
			mode.set(this, Mode.PULL_FROM_START);
			super.onRefreshing(doScroll);
			Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			field.setAccessible(true);
			OnRefreshListener<ListView> listener = (OnRefreshListener<ListView>) field.get(this);
			// With no listener registered, the field reads null and nothing is notified.
			if (listener != null)
				listener.onRefresh(this);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 停止刷新
	 * 
	 * @param vListView   listview
	 * @param arrayList  数组
	 */
	public <T> void onRefreshComplete(PullToRefreshListView vListView, List<T> arrayList) {
		// Passing null selects the three-argument overload, so an empty list ends with "暂无数据" and
		// no retry click.
		onRefreshComplete(vListView, arrayList, null);
	}

	/**
	 * 停止刷新
	 * 
	 * @param vListView listview
	 * @param emptytContent 内容
	 * @param arrayList   数组
	 * @param callback 回调
	 */
	public <T> void onRefreshComplete(PullToRefreshListView vListView, String emptytContent,
			List<T> arrayList, final RefreshCallback callback) {
		vListView.onRefreshComplete();
		// vListView may be a different list from this one, so this view is also reset when it is
		// still refreshing.
		if (isRefreshing()) {
			super.onReset();
		}
		// arrayList must not be null, since size() is called on it. An empty list with a callback
		// shows emptytContent as a retry button. An empty list without one shows fixed text with
		// no click, and a non-empty list only turns retry off.
		if (arrayList.size() == 0) {
			if (callback != null) {
				setEmptyContent(emptytContent);
				text.setTag(true);
				text.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if ((Boolean) text.getTag()) {
							callback.callBack();
						}
					}
				});
			} else {
				setEmptyContent("暂无数据");
				text.setTag(false);
				text.setOnClickListener(null);
			}
		} else {
			text.setTag(false);
			text.setOnClickListener(null);
		}
	}

	/**
	 * 停止刷新
	 * 
	 * @param vListView listview
	 * @param arrayList   数组
	 * @param callback  回调
	 */
	public <T> void onRefreshComplete(PullToRefreshListView vListView, List<T> arrayList,
			final RefreshCallback callback) {
		onRefreshComplete(vListView, "暂无数据,点击重新加载", arrayList, callback);
	}

	/**
	 * 空转状态
	 * 
	 * @return android.view.View
	 */
	public View getEmptyView() {
		// The view's context must be an Activity, since it is cast to one to get the inflater.
		LayoutInflater inflater = ((Activity) this.getContext()).getLayoutInflater();
		View layout = inflater.inflate(R.layout.view_pull_listview,
				(ViewGroup) findViewById(R.id.pull_listview_layout));
		emptyImage = ((ImageView) layout.findViewById(R.id.list_nofound_image));
		text = (TextView) layout.findViewById(R.id.list_text);
		progressBar = (ProgressBar) layout.findViewById(R.id.list_loading_progress);
		text.setText("");
		text.setTag(false);
		// The 100 px top padding pushes the empty content down from the top of the list.
		layout.setPadding(0, 100, 0, 0);
		return layout;
	}

	/**
	 * 设置空的内容
	 * 
	 * @param str  消息
	 * @param callback  回调
	 */
	public void setEmptyContent(String str, final RefreshCallback callback) {
		// The text is set and the spinner hidden in every case; a null callback leaves the tag and
		// any earlier click listener as they were, so an older retry can stay active.
		setEmptyContent(str);
		if (callback != null) {
			setEmptyContent(str);
			text.setTag(true);
			text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if ((Boolean) text.getTag()) {
						callback.callBack();
					}
				}
			});
		}
	}
	
	/**
	 * 设置空的内容
	 * 
	 * @param str  消息
	 */
	public void setEmptyContent(String str) {
		text.setText(str);
		progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * 加载内容设置
	 * 
	 * @param str  消息
	 */
	public void setLoadContent(String str) {
		progressBar.setVisibility(View.VISIBLE);
		text.setText(str);
	}
	
	/**
	 * 设置空的内容
	 * 
	 * @param nId  字符串资源id
	 */
	public void setEmptyContent(int nId) {
		text.setText(nId);
		progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * 加载内容设置
	 * 
	 * @param nId  字符串资源id
	 */
	public void setLoadContent(int nId) {
		progressBar.setVisibility(View.VISIBLE);
		text.setText(nId);
	}
	
	/**
	 * 加载内容设置
	 */
	public void setLoadContent() {
		progressBar.setVisibility(View.VISIBLE);
		text.setText(R.string.loaddata);
	}

	/**
	 * 设置空的内容
	 * 
	 * @param strContent  内容
	 * @param nImgId   图片id
	 */
	public void setEmptyContent(String strContent, int nImgId) {
		// Unlike the other setEmptyContent overloads, this one leaves the progress bar's
		// visibility unchanged.
		text.setText(strContent);
		emptyImage.setImageResource(nImgId);
	}

	/**
	 * An inner, non-static class, so an instance needs an enclosing list, as in list.new
	 * RefreshCallback() { ... }; callBack does nothing until overridden.
	 */
	public class RefreshCallback {
		public void callBack() {
		}
	}
}
