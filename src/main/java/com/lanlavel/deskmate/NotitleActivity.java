/*
 * A base activity that gives subclasses the DeskApp instance, a password-recovery dialog, a wait
 * dialog, a toast helper and a shared menu handler. deskApp is set in onCreate, so subclasses must
 * call super.onCreate before using it. Of the two openDialog overloads, the two-argument one sets
 * waitdialog, which is the only dialog closeDialog dismisses. onOptionsItemSelected chooses its
 * action by the item's title text rather than its id.
 */
package com.lanlavel.deskmate;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lanlavel.common.SharedPreferencesUtils;
import com.lanlavel.tools.FindPwdDialog;
import com.lanlavel.tools.PublicWaitDialog;

public class NotitleActivity extends SherlockActivity{
	DeskApp deskApp;
	PublicWaitDialog waitdialog;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application class to be DeskApp.
        this.deskApp=(DeskApp)this.getApplication();
    }
    
    FindPwdDialog findDialog;

    /**
     * 打开找回密码的弹出层
     * @param title : 弹出层中忘记密码提交按钮显示的文字
     *  */
	public void openDialog(String title) {
		// Each call builds a new dialog and replaces the stored reference.
		this.findDialog = new FindPwdDialog(this, this.getWindowManager(),title);
		this.findDialog.show();
	}
    
    /**
     * 打开一个显示等待效果的弹出层
     * @param msg ： 弹出框中显示的文字信息      
     * */
	public void openDialog(String title,String msg) {
		// Each call replaces waitdialog, so closeDialog can only dismiss the most recently opened
		// wait dialog.
		this.waitdialog = new PublicWaitDialog(this);
		this.waitdialog.show(title,msg);
	}
	/**
	 * 关闭一个显示等待效果的弹出层
	 * */
	public void closeDialog() {
		// The null check covers the case where no wait dialog was ever opened.
		if (this.waitdialog != null  && this.waitdialog.isShowing()) {
			this.waitdialog.dismiss();
		}
	}
	
	/**
	 * 操作提示信息 
	 * 
	 *  var context: 上下文句柄
	 *  var msg： 提示信息
	 * */
	public void openToast(Context context,String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
    
   public ContextWrapper thisContext(){
	   return this;
   }
/**
 * 是否应该显示返回上一步的按钮
 *
 */

	public boolean getShowHomeAsUp(){
	     
		return true;
	}
/**
 * 是否应该显示自定义的标题
 *
 */
	public boolean getIsShowMenu(){
		return true;
	}
	
		/**
	     * 任何一个继承NotitleActivity的都无条件执行点击事件
	     * 由方法参数的title判断执行类型
	     *    search----启动搜索按钮
	     *    user-----启动登录账号或用户信息面板
	     *    create---启动新建自己的中学
	     *    finish----关闭当前页并返回
	     * */
	    @Override
		public boolean onOptionsItemSelected(MenuItem item){
	    	// Titles are matched exactly; any other title, including the home item, finishes the
	    	// activity.
	    	if(item.getTitle().equals("search")){
	    		Intent intent = new Intent(this,SearchSchoolActivity.class);
	    		startActivity(intent);
		  	}else if(item.getTitle().equals("user")){
				// A missing "uid" entry reads as 0 and is treated as not logged in.
				long uid = SharedPreferencesUtils.
						      appSharedPreferences(this).
						      getLong("uid", 0);
				if( uid == 0){
					Intent intent = new Intent(this,UserLoginActivity.class);
				    startActivity(intent);
				}else{
					Intent intent = new Intent(this,UserPanelActivity.class);
				    startActivity(intent);
				}
			}else if(item.getTitle().equals("create")){
				Intent intent = new Intent(this,UserMySchoolActivity.class);
				intent.putExtra("searchtype", "create");
				startActivity(intent);
			}else{
				this.finish();
			}
			return true;
	       
		}
	    
}
