/*
 * Shows a centered modal prompt with a title, an optional message, an optional prefilled text
 * field and two buttons, then hands the user's choice to listeners the caller supplies.
 * Constructors only store the texts, flags and listeners. onCreate runs when the dialog is first
 * shown; it inflates the layout and applies those values, so SetOkBtn and SetCancelBtn must be
 * called before that first show. Each button dismisses the dialog before calling its listener. A
 * back-key cancel reaches the cancel listener as if the cancel button had been pressed.
 */
package com.lanlavel.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlavel.common.MyStringUtil;
import com.lanlavel.deskmate.R;

/**
 * title:提示<br/>
 * okBtnTitle:确定<br/>
 * cancelBtnTitle:取消<br/>
 */
public class MyAlertDialog extends Dialog {

	private View.OnClickListener okClickListener;// 确定监听器
	private View.OnClickListener cacelClickListener;// 取消监听器

	private Button okBtn;// 确定按钮
	private Button cancelBtn;// 取消按钮
	private String title = "提示";// 标题
	private String okBtnTitle = "确定";// 确定标题
	private String cancelBtnTitle = "取消";// 取消标题
	private String message;// 消息
	/**
	 * Stays null unless the edit constructor was used with edited true and onCreate has run; after
	 * that it holds the visible field, so a listener can read the typed text from it.
	 */
	public EditText editText;// 编辑框

	private String edittext;

	private Context ctx;
	private boolean edited = false;
	WindowManager wManager;
	TextView textView;

	/**
	 * 带编辑框
	 * 
	 * @param context
	 * @param message
	 * @param edited
	 * @param okBtnOnClick
	 * @param cancelBtnOnClick
	 */
	public MyAlertDialog(Context context, WindowManager wm, String message,
			Boolean edited, String edittext, View.OnClickListener okBtnOnClick,
			View.OnClickListener cancelBtnOnClick) {
		super(context, R.style.dialog);
		wManager = wm;
		ctx = context;
		this.edittext = edittext;
		// The Boolean argument is unboxed here, so it must not be null.
		this.edited = edited;
		this.okClickListener = okBtnOnClick;
		this.cacelClickListener = cancelBtnOnClick;
		this.message = message;

		setCanceledOnTouchOutside(false);

	}

	/**
	 * 普通
	 * 
	 * @param context
	 * @param wm
	 * @param message
	 * @param okBtnOnClick
	 * @param cancelBtnOnClick
	 */
	public MyAlertDialog(Context context, WindowManager wm, String message,
			View.OnClickListener okBtnOnClick, View.OnClickListener cancelBtnOnClick) {
		super(context, R.style.dialog);
		wManager = wm;
		ctx = context;
		edited = false;
		edittext = null;
		this.okClickListener = okBtnOnClick;
		this.cacelClickListener = cancelBtnOnClick;
		this.message = message;
		textView = (TextView) findViewById(R.id.alertdialog_text);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 普通
	 * 
	 * @param context
	 * @param wm
	 * @param title
	 * @param message
	 * @param okBtnOnClick
	 * @param cancelBtnOnClick
	 */
	public MyAlertDialog(Context context, WindowManager wm, String title,
			String message, View.OnClickListener okBtnOnClick,
			View.OnClickListener cancelBtnOnClick) {
		super(context, R.style.dialog);
		wManager = wm;
		ctx = context;
		edited = false;
		this.title = title;
		edittext = null;
		this.okClickListener = okBtnOnClick;
		this.cacelClickListener = cancelBtnOnClick;
		this.message = message;
		textView = (TextView) findViewById(R.id.alertdialog_text);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 确认
	 * 
	 */
	public void SetOkBtn(String Content) {
		// Only stores the label; onCreate copies it onto the button, so a call after the dialog
		// has been shown once leaves the button unchanged.
		okBtnTitle = Content;
	}

	/**
	 * 取消
	 * 
	 */
	public void SetCancelBtn(String Content) {
		// Same rule as the OK label: the text is read only in onCreate.
		cancelBtnTitle = Content;
	}

	/**
	 * 关闭弹出
	 * 
	 */
	public void closeDialog() {
		this.dismiss();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.view_alertdialog, (ViewGroup) findViewById(R.id.view_alert_dialog_layout));
		setCanceledOnTouchOutside(false);
		setContentView(layout);

		// 对话框的显示效果
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
		Display display = wManager.getDefaultDisplay();
		// Makes the dialog 85% of the default display's width, e.g. 1080 px gives (int) 918.0 =
		// 918; the value takes effect only when lp is written back by the setAttributes call
		// further down.
		lp.width = (int) (display.getWidth() * 0.85); // 设置宽度

		// With editing on, the field is shown with the given text and the cursor placed after its
		// last character, e.g. "abc" has length 3, so the selection goes to 3.
		if (edited) {
			editText = (EditText) findViewById(R.id.alertdialog_edittext);
			editText.setVisibility(View.VISIBLE);
			editText.setText(edittext);
			Editable etext = editText.getText();
			int position = etext.length();
			editText.setSelection(position);
		}

		textView = (TextView) findViewById(R.id.alertdialog_text);
		// The message view is removed from the layout when MyStringUtil.isEmpty reports the
		// message empty, so a title-only prompt leaves no blank gap.
		if (!MyStringUtil.isEmpty(message)) {
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
		TextView titleview = (TextView) findViewById(R.id.alertdialog_title);
		// With this mask, the setText call below turns web URLs and e-mail addresses in the message
		// into links. The movement method makes those links respond to taps.
		textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		textView.setMovementMethod(LinkMovementMethod.getInstance()); // 加上连接点击事件
		Linkify.addLinks(textView, Linkify.WEB_URLS
				| Linkify.EMAIL_ADDRESSES);// 网址和邮箱可以点击
		titleview.setText(title);
		getWindow().setAttributes(lp);

		okBtn = (Button) findViewById(R.id.alertdialog_ok_btn);
		cancelBtn = (Button) findViewById(R.id.alertdialog_cancel_btn);

		textView.setText(message);
		okBtn.setOnClickListener(new View.OnClickListener() {

			// Dismisses first, so the listener runs with the dialog already closed; with no
			// listener the button simply closes it.
			public void onClick(View v) {
				closeDialog();
				if (okClickListener != null) {
					okClickListener.onClick(v);
				}

			}
		});
		// Lets the back key cancel the dialog, which goes through the cancel listener below, while
		// taps outside stay disabled by setCanceledOnTouchOutside(false).
		setCancelable(true);
		okBtn.setText(okBtnTitle);
		cancelBtn.setText(cancelBtnTitle);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				closeDialog();// 关闭对话框
				if (cacelClickListener != null) {
					cacelClickListener.onClick(v);
				}

			}
		});

		setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning false leaves every key unhandled here, so the back key still reaches
				// the default cancel handling.
				return false;
			}
		});

		setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				closeDialog();
				if (cacelClickListener != null) {
					// Passes the cancel button as the clicked view, so a back-key cancel reaches
					// the caller just like a press on the cancel button.
					cacelClickListener.onClick(cancelBtn);
				}

			}
		});

	}

}
