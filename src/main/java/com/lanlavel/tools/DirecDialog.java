/*
 * Shows the activity_direc layout in a dialog that fills the full display width, and closes it on
 * a tap on the content or outside it. The constructors only store the WindowManager and turn on
 * outside-touch cancelling. onCreate reads the display width from that WindowManager when the
 * dialog is first shown, so it must not be null.
 */
package com.lanlavel.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lanlavel.deskmate.R;

public class DirecDialog extends Dialog {
    WindowManager wManager;
    
    public void SetOkBtn(String content){
    }
    
    public void SetCancelBtn(String content){
    }
	public DirecDialog(Context context,WindowManager wm) {
		super(context,R.style.dialog);
		wManager = wm;
		this.setCanceledOnTouchOutside(true);
	}
	public DirecDialog(Context context,WindowManager wm, String title, String message,
			View.OnClickListener _okClickListener,
			View.OnClickListener _cacelClickListener) {
		super(context,R.style.dialog);
		wManager = wm;
		this.setCanceledOnTouchOutside(true);
	}
	public DirecDialog(Context context,WindowManager wm,String message,Boolean edited,String edittext,
			View.OnClickListener _okClickListener,
			View.OnClickListener _cacelClickListener) {
		super(context,R.style.dialog);
		wManager = wm;
		this.setCanceledOnTouchOutside(true);
	}
	//关闭窗口
	public void closeDialog(){
    	dismiss();
    }
	@Override
    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
    	LayoutInflater inflater=getLayoutInflater();
    	// The root click listener makes the whole content a dismiss target, so the dialog closes
    	// on any tap, not only on one outside it.
    	final View root = inflater.inflate(R.layout.activity_direc, (ViewGroup)findViewById(R.id.direc_layout));
    	root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DirecDialog.this.dismiss();
			}
		});
        Window dialogWindow = getWindow();  
        WindowManager.LayoutParams params = dialogWindow.getAttributes();  
        // FILL gravity together with a width equal to the display width (d.getWidth()*1 leaves it
        // unchanged) makes the window span the screen, for example 1080 pixels on a display 1080
        // pixels wide.
        dialogWindow.setGravity(Gravity.FILL);  
        Display d = wManager.getDefaultDisplay(); 
        params.width = d.getWidth()*1;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);//点击窗口外关闭窗口
        setContentView(root);
	}
	
}
