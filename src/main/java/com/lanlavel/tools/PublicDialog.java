/*
 * Dialog whose content view and window size are set in one IniDialog call, which also raises a
 * flag that getIniBoolean reports.
 */
package com.lanlavel.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class PublicDialog extends Dialog {

	private Boolean iniBoolean = false;

	public PublicDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * A size of 0 stands for wrap content, e.g. IniDialog(v, 0, 600) gives height WRAP_CONTENT and
	 * width 600 px.
	 */
	public void IniDialog(View view, int iHeight, int iWidth) {
		setIniBoolean(true);

		setContentView(view);

		// 对话框的显示效果
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if (iHeight == 0) {
			iHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		lp.height = iHeight;
		if (iWidth == 0) {
			iWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		lp.width = iWidth;
		getWindow().setAttributes(lp);
	}

	public Boolean getIniBoolean() {
		return iniBoolean;
	}

	public void setIniBoolean(Boolean iniBoolean) {
		this.iniBoolean = iniBoolean;
	}

}
