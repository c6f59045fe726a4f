/*
 * Shows the activity_contact layout as a dialog that is 85% of the display width and centred
 * vertically, and closes it on a tap on the content or outside it. Each constructor only stores
 * the WindowManager and turns on outside-touch cancelling. onCreate later reads the display width
 * from that WindowManager, so it must be set before the dialog is shown. The contact_siteurl text
 * view turns web addresses and emails into clickable links.
 */
package com.lanlavel.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanlavel.deskmate.R;

public class AboutDialog extends Dialog {
    /**
     * Assigned by every constructor and read only in onCreate to size the window, so a null here
     * fails the first time the dialog is shown.
     */
    WindowManager wManager;
    
    public void SetOkBtn(String content){
    }
    
    public void SetCancelBtn(String content){
    }
	public AboutDialog(Context context,WindowManager wm) {
		super(context,R.style.dialog);
		wManager = wm;
		this.setCanceledOnTouchOutside(true);
	}
	public AboutDialog(Context context,WindowManager wm, String title, String message,
			View.OnClickListener _okClickListener,
			View.OnClickListener _cacelClickListener) {
		super(context,R.style.dialog);
		wManager = wm;
		this.setCanceledOnTouchOutside(true);
	}
	public AboutDialog(Context context,WindowManager wm,String message,Boolean edited,String edittext,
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
    	// The click listener on the inflated root makes a tap anywhere on the content close the
    	// dialog, not only a tap outside it.
    	final View root = inflater.inflate(R.layout.activity_contact, (ViewGroup)findViewById(R.id.contact_layout));
    	root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AboutDialog.this.dismiss();
			}
		});
		setCanceledOnTouchOutside(true);//点击窗口外关闭窗口
        setContentView(root);
        Window dialogWindow = getWindow();  
        WindowManager.LayoutParams params = dialogWindow.getAttributes();  
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);  
        Display d = wManager.getDefaultDisplay(); 
        // Example: a display 1080 pixels wide gives a window 918 pixels wide (1080 × 0.85,
        // truncated to int).
        params.width = (int) (d.getWidth() * 0.85);
        getWindow().setAttributes(params);
        TextView textView = (TextView) findViewById (R.id.contact_siteurl);
        // The auto-link mask and LinkMovementMethod make the links respond to taps, and addLinks
        // marks web and email patterns in the text the view already holds.
        textView.setAutoLinkMask(Linkify.ALL);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
	}
}
