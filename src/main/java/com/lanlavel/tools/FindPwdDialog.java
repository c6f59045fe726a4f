/*
 * Sizes its window to 85% of the display width and turns off outside-touch closing. onCreate fills
 * the input field with the given number and puts the cursor after it. OK checks the text in order,
 * first for empty and then with AppContent.isMobile, and shows a toast when a check fails. A valid
 * number is passed on to UserFindpwdActivity through startActivityForResult, which needs ctx to be
 * an Activity, and the dialog then closes.
 */
package com.lanlavel.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanlavel.common.AppContent;
import com.lanlavel.common.MyStringUtil;
import com.lanlavel.deskmate.R;
import com.lanlavel.deskmate.UserFindpwdActivity;

/**
 * Asks for a mobile number and starts UserFindpwdActivity with it; the constructor's mobile
 * argument is the number used to prefill the field.
 */
public class FindPwdDialog extends Dialog {
	private Button okBtn;//确定按钮
    private Button cancelBtn;//取消按钮
    WindowManager wManager;
	private Context ctx;
	private String mobile;
	
	public FindPwdDialog(Context context,WindowManager wm, String mobile) {
		super(context,R.style.dialog);
		wManager = wm;
		ctx = context;
		this.mobile = mobile;
		// Outside touches are ignored, so the dialog closes only through its buttons or the back
		// key.
		this.setCanceledOnTouchOutside(false);
	}
	//关闭窗口
	public void closeDialog(){
		dismiss();
    }
	@Override
    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
    	LayoutInflater inflater=getLayoutInflater();
    	final View root = inflater.inflate(R.layout.view_findpwd_dialog, (ViewGroup)findViewById(R.id.view_findpwd_dialog_layout));
        setContentView(root);
        Window dialogWindow = getWindow();  
        WindowManager.LayoutParams params = dialogWindow.getAttributes();  
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);  
        Display d = wManager.getDefaultDisplay(); 
        params.width = (int) (d.getWidth() * 0.85);
        getWindow().setAttributes(params);
        okBtn = (Button) findViewById(R.id.findpwd_ok_btn);
        cancelBtn = (Button) findViewById(R.id.findpwd_cancel_btn);
        // textView and handler are fields declared at the end of the class and first assigned
        // here, so both are null until onCreate has run.
        textView =(EditText) findViewById(R.id.findpwd_text);
        textView.setText(mobile);
        Editable text=textView.getText();//获取EditText的文字　　　　　
        textView.setSelection(text.length());//将光标移至文字末尾
        // A message with arg1 equal to 0 shows obj as toast text, so obj must not be null; any
        // other arg1 closes the dialog.
        handler = new Handler() {
			@Override
			public void handleMessage(Message msg){
				if(msg.arg1 == 0){
					Toast.makeText(ctx, msg.obj.toString(),Toast.LENGTH_SHORT).show();
				}else{
					closeDialog();
				}
			}
        };
        okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checking for empty text first means an empty field shows the "enter a mobile
				// number" toast rather than the "invalid number" one.
				if(MyStringUtil.isEmpty(textView.getText().toString())){
					Toast.makeText(root.getContext(),"请输入手机号码",
						Toast.LENGTH_SHORT).show();
				}else if(!AppContent.isMobile(textView.getText().toString())){
					Toast.makeText(root.getContext(),"手机号码非法",
						Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(ctx, UserFindpwdActivity.class);
					// The started activity gets an empty "verify" extra and the entered text as
					// "username".
					intent.putExtra("verify", "");
					intent.putExtra("username", textView.getText().toString());
					((Activity) ctx).startActivityForResult(intent, 1004);
					// The dialog dismisses itself after starting the activity, so the result for
					// request code 1004 is delivered to the host activity, not to this dialog.
					dismiss();
				}
			}
		});
        cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
	}
	EditText textView;
	Handler handler;
}
