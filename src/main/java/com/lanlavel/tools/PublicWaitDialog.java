/*
 * Shows a waiting notice near the bottom of the screen with an optional title and a line of text.
 * Each show(title, info) call inflates a fresh layout, fills it and replaces the dialog's content
 * before showing it.
 */
package com.lanlavel.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanlavel.deskmate.R;

/**
 * 自定义公共等待对话框
 * 
 */
public class PublicWaitDialog extends Dialog {

	public PublicWaitDialog(Context ctx) {
		super(ctx, R.style.dialog);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 显示 Dialog 并设置内容
	 * 
	 * @param title 标题
	 * @param info 内容
	 */
	public void show(String title, String info) {

        LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.view_dialog, null);
		TextView tvTitle = (TextView) layout.findViewById(R.id.wait_dialog_title);
		tvTitle.setText(title);
		TextView tvInfo = (TextView) layout.findViewById(R.id.wait_dialog_info);
				
		// title must not be null, since equals is called on it; an empty title hides the title
		// view.
		if (!title.equals("")) {
			tvTitle.setText(title);
		}else{
			tvTitle.setVisibility(View.GONE);
		}
		
		tvInfo.setText(info);
		
		setContentView(layout);
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		// With BOTTOM gravity, y is the offset up from the bottom edge, here 180 px.
		lp.y = 180; // 新位置Y坐标
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
		getWindow().setAttributes(lp);	

		// Showing only when hidden lets a repeated call update the text of a visible dialog; any
		// exception from show is caught and dropped.
		if (!isShowing()) {
			try {
				super.show();
			} catch (Exception e) {
			}
		}		
	}
}
