/*
 * Gathers the package's dialogs behind one object bound to a Context, which most methods cast to
 * Activity, so it must be built with an Activity. It keeps the last wait dialog and the last list
 * dialog in fields, so closeDialog and closeArrayDialog act only on the most recent one of each.
 * It also shows toasts, pops up the soft keyboard after a delay, and checks login by reading the
 * user id from the application object, falling back to shared preferences.
 */
package com.lanlavel.tools;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlavel.common.MyStringUtil;
import com.lanlavel.common.SharedPreferencesUtils;
import com.lanlavel.deskmate.DeskApp;
import com.lanlavel.deskmate.R;

public class DialogTools {
	/**
	 * Replaced on each alertDialog call, so only the most recent alert dialog can be reached from
	 * here.
	 */
	public MyAlertDialog myAlertDialog;
	FindPwdDialog findDialog;
	/**
	 * Set by both openDialog(title, msg) overloads and dismissed by closeDialog.
	 */
	PublicWaitDialog waitdialog;
	public PublicDialog arraydialog;//选择列表
	Context context;
	//显示dilog延迟时间
	public final static int delayTime = 700;
    
	
	public DialogTools(Context context){
		this.context = context;
	}
	/**
	 * 打开找回密码窗口
	 */
	public void openDialog(String mobile){
		// The cast requires context to be an Activity; any other Context throws ClassCastException
		// here.
		findDialog = new FindPwdDialog(context,
				 ((Activity)context).getWindowManager(),mobile);
		findDialog.show();
	}
	
	/**
	 * 打开等待对话框
	 * @param title
	 * @param msg
	 */
	public PublicWaitDialog openDialog(String title,String msg){
		waitdialog = new PublicWaitDialog(context);
		waitdialog.show(title, msg);
		return waitdialog;
	}
	
	/**
	 * 弹出对话框
	 * @param message　对话框内容
	 * @param okClickListener 确定事件
	 * @param cacelClickListener 取消事件
	 */
	public void alertDialog(String message,View.OnClickListener okClickListener,
			View.OnClickListener cacelClickListener){
		myAlertDialog = new MyAlertDialog(context,
				((Activity)context).getWindowManager(), message, okClickListener, cacelClickListener);
        myAlertDialog.show();
	}
	/**
	 * 弹出带输入框的对话框
	 * @param message
	 * @param okClickListener
	 * @param cacelClickListener
	 */
    public void alertDialog(String message,Boolean edited,String edittext, View.OnClickListener okClickListener,
			View.OnClickListener cacelClickListener) {
    	myAlertDialog = new MyAlertDialog(context,
				 ((Activity)context).getWindowManager(), message,edited,edittext, okClickListener, cacelClickListener);
        myAlertDialog.show();
	}
    
    
    /**
     * Same as the two-argument form, but builds the wait dialog on the given context instead of
     * the held one; the result still replaces waitdialog.
     */
    public PublicWaitDialog openDialog(String title,String msg,Context context){
		waitdialog = new PublicWaitDialog(context);
		waitdialog.show(title, msg);
		return waitdialog;
	}
    /**
     * 关闭等待对话框
     */
    public void closeDialog(){
    	try{
    		// Dismiss is skipped when no wait dialog was ever opened or it is already hidden.
    		if(waitdialog!=null && waitdialog.isShowing()){
    			waitdialog.dismiss();
    		}
    	}catch( Exception e){//忽略关闭时的异常
    		
    	}
    }
    /**
     * 返回一个可设置显示文字的空View对象
     * @param msg
     * @return
     */
    public TextView getEmptyView(String msg){
		TextView tv = new TextView(context);
		tv.setId(10000);
		tv.setTextSize(16);
		if(MyStringUtil.isEmpty(msg)){
			tv.setVisibility(View.GONE);
		}else{
			tv.setText(msg);
			tv.setVisibility(View.GONE);
		}
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(context.getResources().getColor(R.color.gray));
		return tv;
	}
    
    //关闭弹出框
    public void closeArrayDialog(){
    	if(arraydialog!=null) arraydialog.dismiss();
    }
    
    
    /**
     * 弹出数组选择对话框
     * @param array
     * @param clickListener
     */
    public void alertArray(String[] array,final AdapterView.OnItemClickListener clickListener,
    		String title){
    	// Entries longer than 10 characters become their first 10 characters plus "...", so a
    	// 14-character label shows 10 characters then "..."; the caller's array is changed in
    	// place.
    	for(int i=0;i<array.length;i++){
    		String str = array[i];
    		if(str.length()>10){
    			array[i]=str.substring(0,10)+"...";
    		}
    	}
    	arraydialog = new PublicDialog(context, R.style.dialog);
    	LayoutInflater inflater=((Activity)context).getLayoutInflater();
    	View root = inflater.inflate(R.layout.view_dialog_listview, 
    			(ViewGroup)((Activity)context).findViewById(R.id.item_publicview));
    	ListView listView = (ListView) root.findViewById(R.id.item_public_list);
    	if(!MyStringUtil.isEmpty(title)){
    		TextView titleView = (TextView) root.findViewById(R.id.view_dialog_title);
    		titleView.setVisibility(View.VISIBLE);
    		titleView.setText(title);
    	}
		listView.setAdapter(new ArrayAdapter<String>(context,R.layout.item_textview, R.id.item_textview_text,array));
		// The wrapper calls the caller's listener first, if one was given, and then dismisses, so
		// picking an item always closes this list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if(clickListener!=null){
					clickListener.onItemClick(parent, view, position, id);
				}
				arraydialog.dismiss();
			}
		});
		arraydialog.setCanceledOnTouchOutside(true);//点击窗口外关闭窗口
		DisplayMetrics dm=new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);//取得窗口属性
		int DisplayHeigth=dm.heightPixels;//窗口高度
		int displayWeight=dm.widthPixels;//窗口宽度
		int height = 0;
		// A list of up to 8 items passes height 0 to IniDialog; a longer list passes half the
		// screen height (1920 gives 960). Width is 70% of the screen width, so 1080 gives 756.
		if(array.length<=8){
			height=0;
		}else{
			height=DisplayHeigth/2;
		}
		arraydialog.IniDialog(root,height, (int)(displayWeight*0.7));
		arraydialog.show();
    }
    /**
     * 弹出数组选择对话框
     * @param array
     * @param clickListener
     */
    public void alertArray(String[] array,final AdapterView.OnItemClickListener clickListener,
    		String title,boolean needCancel){
    	for(int i=0;i<array.length;i++){
    		String str = array[i];
    		if(str.length()>10){
    			array[i]=str.substring(0,10)+"...";
    		}
    	}
    	arraydialog = new PublicDialog(context, R.style.dialog);
    	LayoutInflater inflater=((Activity)context).getLayoutInflater();
    	View root = inflater.inflate(R.layout.view_dialog_listview, 
    			(ViewGroup)((Activity)context).findViewById(R.id.item_publicview));
    	ListView listView = (ListView) root.findViewById(R.id.item_public_list);
    	if(!MyStringUtil.isEmpty(title)){
    		TextView titleView = (TextView) root.findViewById(R.id.view_dialog_title);
    		titleView.setVisibility(View.VISIBLE);
    		titleView.setText(title);
    	}
    	// Only when needCancel is true is the layout's cancel button made visible and wired to
    	// dismiss the dialog.
    	if(needCancel){
    		Button btn = (Button) root.findViewById(R.id.dialog_list_cacelbtn);
    		btn.setVisibility(View.VISIBLE);
    		btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					arraydialog.dismiss();
				}
			});
    	}
		listView.setAdapter(new ArrayAdapter<String>(context,R.layout.item_textview, R.id.item_textview_text,array));
		// Unlike the other overload, the caller's listener is set directly, so picking an item
		// does not close the dialog; the caller has to call closeArrayDialog.
		listView.setOnItemClickListener(clickListener);
		arraydialog.setCanceledOnTouchOutside(true);//点击窗口外关闭窗口
		DisplayMetrics dm=new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);//取得窗口属性
		int DisplayHeigth=dm.heightPixels;//窗口高度
		int displayWeight=dm.widthPixels;//窗口宽度
		int height = 0;
		if(array.length<=8){
			height=0;
		}else{
			height=DisplayHeigth/2;
		}
		arraydialog.IniDialog(root,height, (int)(displayWeight*0.7));
		arraydialog.show();
    }
    public void openToast(String msg){
    	Toast.makeText(context,msg, Toast.LENGTH_SHORT).show();
    }
    /**
	 * 判断用户是否已登录
	 * @return
	 */
	public boolean isLogin(){
		// A uid of 0 means not logged in; getshareUid may also load the id from preferences as a
		// side effect.
		return getshareUid()!=0L;
	}
    //弹出软键盘
    public  void popSoftKey(final View view){
    	// Runs once after 200 ms on the UI thread.
    	view.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Focus is forced onto the view before showSoftInput, because the input method
				// only shows the keyboard for a view that has focus.
				view.setFocusable(true);
				view.setFocusableInTouchMode(true);
				view.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(  
						Context.INPUT_METHOD_SERVICE);  
				inputManager.showSoftInput(view, 0);  
			}
    		
		}, 200); 

    }
    public long getshareUid(){
        long uid;
        // When the application's user id is 0, the "uid" preference (default 0) is read and stored
        // back into the user info, so later calls skip the preference read; equals(0L) needs getId
        // to return a non-null Long.
        if(DeskApp.getInstance().getUserInfo().getId().equals(0L)){
            uid = SharedPreferencesUtils.appSharedPreferences(context).getLong("uid", 0);
            DeskApp.getInstance().getUserInfo().setId(uid);
        }else {
            uid = DeskApp.getInstance().getUserInfo().getId();
        }
        return uid;
    }

    /**
     * 分享跳的窗口
     */
    public void SharePopWindow(String title,String content,String url){
        // The share dialog is built with the title, content and url and shown at once.
        ShareDialog shareManager = new ShareDialog(context,((Activity) context).getWindowManager(),
                title,content,url);
        shareManager.show();
    }
}
