/*
 * AlertDialog whose content is the dialog_main layout; showDialog anchors it near the top-right
 * corner, turns on outside-touch cancelling and shows it. Only the WindowManager constructor
 * applies the mydialog style.
 */
package com.lanlavel.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.lanlavel.deskmate.R;

public class ActionDialog extends AlertDialog{
	WindowManager wManager;
	public ActionDialog(Context context, int theme) {
		super(context, theme);
	}
	
	
	public ActionDialog(Context context, WindowManager manager) {
		super(context, R.style.mydialog);
		wManager = manager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_main);
	}
	public void showDialog(){
		Window win = getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		
		win.setGravity(Gravity.RIGHT|Gravity.TOP);
		// Because gravity is RIGHT|TOP, these offsets are pixels inward from the right edge (15)
		// and down from the top edge (100).
		params.x =15;
		params.y=100;
		win.setAttributes(params);
		setCanceledOnTouchOutside(true);
		show();
	}

}
