/*
 * Runs the main screen: a sliding left menu with four page entries plus suggest and invite items,
 * and a content frame that shows one page fragment at a time. Menu taps, the back and menu keys
 * and the changeFragment callback all go through selectFragment. It hides every page already
 * created, adds or shows the chosen one, resets the menu highlights and records the choice in a
 * history list that back presses walk through. Pages are created on first use and kept in fields,
 * which onCreate and onRestart clear so that fresh pages are built. A notification intent, at
 * launch or on arrival, can load one item over the network and open it in DeskViewActivity.
 */
package com.lanlavel.deskmate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.lanlavel.core.DeskHandler;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.DeskSecretsInfo;
import com.lanlavel.models.MenuInfo;
import com.lanlavel.models.ResultData;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseSlidingActivity implements GestureDetector.OnGestureListener,View.OnClickListener,View.OnTouchListener{
	/**
	 * Static, so the flag lasts across instances in the process; the UI thread sets it and a Timer
	 * thread clears it.
	 */
	private static Boolean isExit = false;
	/**
	 * 记录是否已选择过页面（-1 表示尚未选择）
	 */
	private int runState = -1;
	/**
	 * Backs MyAdapter. loadListData appends four entries on every call without clearing, so it
	 * relies on the list being reset first, as onCreate and onRestart do.
	 */
	private ArrayList<MenuInfo> listItem = new ArrayList<MenuInfo>();
	/**
	 * Page fragments: null means not yet added, and hideFragments and onRestart test each one for
	 * null before touching it.
	 */
	LanlavelFragment lanlavelFragment;
	UserMySchoolFragment mySchoolFragment;
	UserRepwdFragment userRepwdFragment;
	SuggestFragment suggestFragment;
	SecretsFragment mySecretsFragment;
	SysSettingFragment sysSettingFragment;
	/**
	 * Built in loadListData; the row click handler refreshes the list through this field.
	 */
	MyAdapter adapter;
	//Fragment管理器
	private   FragmentManager fragmentManager;
	
	ImageView xiaohuaImageView;
	ImageView myschoolImageView;
	ImageView mysecretsImageView;
	ImageView settingImageView;
	
	TextView xiaohuaTextView;
	TextView myschoolTextView;
	TextView mysecreTextView;
	TextView settingTextView;
		
	/**
	 * History of selected menu keys, most recent last, with no repeats. Selecting main, then
	 * school, then setting, then school again gives [main, setting, school].
	 */
	List<Integer> fraIntegers=new ArrayList<Integer>();
	//定义手势检测器实例
	GestureDetector mGestureDetector;
	///切换页面的最小距离
	private int verticalMinDistance = 20;
	//切换页面最小速度（像素）
	private int minVelocity = 0;

	/*
	 * 通知消息进入application
	 */
	
	public void notifyIntent(Intent intent)
	{
		if(intent!=null)
		{
			// Only a notifytype of 102 is handled; a missing extra reads as -1 and is ignored.
			int type=intent.getIntExtra("notifytype", -1);
			if(type==102)
			{
				// The id defaults to 0, and only a positive id starts a request.
				final long sid=intent.getLongExtra("sid", 0);
				if(sid>0)
				{
					// The loading dialog stays open until the callback closes it.
					openDialog("","加载中...");
					DeskHandler.getSerect(sid, new RequestCallBack<ResultData>() {
						@Override
						public void onComplete(HttpException e, String msg,
								ResponseInfo<ResultData> info) {
							ResultData res=info.result;
							
							closeDialog();
							{
								// State 1 means msg holds the loaded item; any other state shows
								// msg's text as a toast.
								if(res.getState()==1)
								{
								 DeskSecretsInfo secrets=(DeskSecretsInfo)res.getMsg();
									// A null item or an id of 0 counts as a failed load.
									if(secrets==null || secrets.getId()==0)
									{
										Toast.makeText(MainActivity.this, "加载失败..", Toast.LENGTH_SHORT).show();
									}
									else {
										Intent intent1 = new Intent(MainActivity.this, DeskViewActivity.class);
										intent1.putExtra("SECRET_INFO", secrets);
										startActivity(intent1);
									}
								}
								else
									Toast.makeText(MainActivity.this, res.getMsg().toString(), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}
	}
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// A notification that reaches the running activity is handled the same way as the launch
		// intent.
		notifyIntent(intent);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are built anew below, so the fragment manager does not restore the old ones.
		if(savedInstanceState!=null)
			savedInstanceState.remove("android:support:fragments");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The launch intent is checked on every creation, including recreation from saved state.
		notifyIntent(getIntent());
		fragmentManager = getSupportFragmentManager();
		  // On a new instance runState is still -1 here, so the menu list and every page reference
		  // are reset and selectFragment builds new pages.
		  if(runState==-1)
		  {
			  listItem=new ArrayList<MenuInfo>(); 
			  suggestFragment = null;
			  sysSettingFragment = null;
			  lanlavelFragment = null;
			  mySchoolFragment = null;
			  userRepwdFragment = null;
			  mySecretsFragment = null;
		  }
		  initView(savedInstanceState);
	}
	
	
	/**
	 * The deprecated GestureDetector constructor used below is the reason for the suppression.
	 */
	@SuppressWarnings("deprecation")
	public void initView(Bundle savedInstanceState) {
		setSlidingActionBarEnabled(true);
		
		xiaohuaImageView=(ImageView) findViewById(R.id.menu_img_xiaohua);
		myschoolImageView=(ImageView) findViewById(R.id.menu_img_myschool);
		mysecretsImageView=(ImageView) findViewById(R.id.menu_img_mysecrets);
		settingImageView=(ImageView) findViewById(R.id.menu_img_setting);
		
		xiaohuaTextView=(TextView) findViewById(R.id.menu_main);
		myschoolTextView=(TextView) findViewById(R.id.menu_myschools);
		mysecreTextView=(TextView) findViewById(R.id.menu_mysecrets);
		settingTextView=(TextView) findViewById(R.id.menu_setting);
		// selectFragment recolours the eight menu views, so they must be found first; this opens
		// the main page with its enter animation.
		selectFragment(R.drawable.ic_menu_xiaohua,true);
		mGestureDetector = new GestureDetector(this);
		RelativeLayout menuLayout=(RelativeLayout) findViewById(R.id.menu_layout);
		// Touches on the menu area go to the gesture detector through onTouch; being
		// long-clickable keeps the layout receiving the rest of the gesture after the first down
		// event.
		menuLayout.setOnTouchListener(this);
		menuLayout.setLongClickable(true);
		
		xiaohuaImageView.setOnClickListener(this);
		myschoolImageView.setOnClickListener(this);
		mysecretsImageView.setOnClickListener(this);
		settingImageView.setOnClickListener(this);
		
		xiaohuaTextView.setOnClickListener(this);
		myschoolTextView.setOnClickListener(this);
		mysecreTextView.setOnClickListener(this);
		settingTextView.setOnClickListener(this);
		TextView invoTextView=(TextView) findViewById(R.id.menu_invote);
		invoTextView.setOnClickListener(this);
		TextView suggesTextView=(TextView) findViewById(R.id.menu_suggest);
		suggesTextView.setOnClickListener(this);
	}
	
	/**
	 * Builds the four menu entries in display order, with the first one selected. Each entry's id
	 * is the same drawable id that selectFragment takes as its key.
	 */
	public void loadListData()
	{
		adapter = new MyAdapter(this);
		MenuInfo info=new MenuInfo();
		info.setImageDarkUrl(R.drawable.ic_menu_xiaohua_dark);
		info.setImageUrl(R.drawable.ic_menu_xiaohua);
		info.setMenuName("校话");
		info.setSelected(true);
		info.setMeniId(R.drawable.ic_menu_xiaohua);
		listItem.add(info);
		
		info=new MenuInfo();
		info.setImageDarkUrl(R.drawable.ic_menu_myschool_dark);
		info.setImageUrl(R.drawable.ic_menu_myschool);
		info.setMenuName("我的学校");
		info.setMeniId(R.drawable.ic_menu_myschool);
		listItem.add(info);
		
		info=new MenuInfo();
		info.setImageDarkUrl(R.drawable.ic_menu_mysecrets_dark);
		info.setImageUrl(R.drawable.ic_menu_mysecrets);
		info.setMenuName("我的校话");
		info.setMeniId(R.drawable.ic_menu_mysecrets);
		listItem.add(info);
		
		info=new MenuInfo();
		info.setImageDarkUrl(R.drawable.ic_menu_setting_dark);
		info.setImageUrl(R.drawable.ic_menu_setting);
		info.setMenuName("设置");
		info.setMeniId(R.drawable.ic_menu_setting);
		listItem.add(info);
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Returning true lets the menu show, with the home button enabled as up.
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return true;
	}

	/**
	 * Hides each page created so far, inside the caller's transaction, before the chosen page is
	 * added or shown. This leaves only the chosen page visible.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (lanlavelFragment != null)
			transaction.hide(lanlavelFragment);
		if (sysSettingFragment!= null)
			transaction.hide(sysSettingFragment);
		if (userRepwdFragment != null)
			transaction.hide(userRepwdFragment);
		if (suggestFragment != null)
			transaction.hide(suggestFragment);
		if (mySchoolFragment != null)
			transaction.hide(mySchoolFragment);
		if (mySecretsFragment != null)
			transaction.hide(mySecretsFragment);
	}
	

	/**
	 * menuKey is a drawable id used as the menu key. animate adds the nullin enter animation.
	 * ic_suggest opens SuggestActivity and leaves the current page and highlights untouched.
	 */
	private void selectFragment(int menuKey, boolean animate){
		// Marks that a page has been chosen; onRestart only rebuilds pages while this is -1.
		runState = 1;
		 if(menuKey==R.drawable.ic_suggest)
		{
			 Intent intent=new Intent(this, SuggestActivity.class);
			 startActivity(intent);
			 overridePendingTransition(R.anim.push_top_in, R.anim.nullout);
		}
		 else
		 {
		// All four icons and labels go dark and grey first; the matching case then lights only its
		// own pair.
		xiaohuaImageView.setImageResource(R.drawable.ic_menu_xiaohua_dark);
		myschoolImageView.setImageResource(R.drawable.ic_menu_myschool_dark);
		mysecretsImageView.setImageResource(R.drawable.ic_menu_mysecrets_dark);
		settingImageView.setImageResource(R.drawable.ic_menu_setting_dark);
		xiaohuaTextView.setTextColor(getResources().getColor(R.color.line_grag));
		myschoolTextView.setTextColor(getResources().getColor(R.color.line_grag));
		mysecreTextView.setTextColor(getResources().getColor(R.color.line_grag));
		settingTextView.setTextColor(getResources().getColor(R.color.line_grag));
		
		getSlidingMenu().showContent();//切换fragment后收起左边菜单，显示内容页
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		if(animate)
		{
			// Sets only an enter animation; an exit value of 0 means hidden pages are not
			// animated.
			transaction.setCustomAnimations(R.anim.nullin,0);
		}
		switch (menuKey) {
		case R.drawable.ic_menu_xiaohua:
			xiaohuaImageView.setImageResource(R.drawable.ic_menu_xiaohua);
			// The page is added to menu_frame on first use; later selections show the kept
			// instance, so its state survives.
			if (lanlavelFragment == null) {
				lanlavelFragment = new LanlavelFragment();
				transaction.add(R.id.menu_frame, lanlavelFragment);
			} else{
				transaction.show(lanlavelFragment);
			}
			xiaohuaTextView.setTextColor(getResources().getColor(R.color.white));
			// The field is non-null here because it was assigned just above if it was missing.
			setTitle("同桌的你", lanlavelFragment.fastToTop());
			// The main page resets the history, so going back from any later page ends at main.
			fraIntegers=new ArrayList<Integer>();
			addFra(menuKey);
			break;
			
		case R.drawable.ic_menu_myschool:
			myschoolImageView.setImageResource(R.drawable.ic_menu_myschool);
			myschoolTextView.setTextColor(getResources().getColor(R.color.white));
			if (mySchoolFragment == null) {
				mySchoolFragment = new UserMySchoolFragment();
				transaction.add(R.id.menu_frame, mySchoolFragment);
			} else{
				transaction.show(mySchoolFragment);
			}
			setTitle("我的学校", null);
			addFra(menuKey);
			break;
			
		case R.drawable.ic_menu_mysecrets:
			mysecretsImageView.setImageResource(R.drawable.ic_menu_mysecrets);
			mysecreTextView.setTextColor(getResources().getColor(R.color.white));
			if (mySecretsFragment == null) {
				mySecretsFragment = new SecretsFragment();
				// The type and school info are set before the fragment is added to the
				// transaction.
				mySecretsFragment.setSecretsType(SecretsFragment.SecretsType.MySecrets);
				mySecretsFragment.myschoolsInfo=null;
				transaction.add(R.id.menu_frame, mySecretsFragment);
			} else{
				transaction.show(mySecretsFragment);
			}
			setTitle("我的校话", mySecretsFragment.fastToTop());
			addFra(menuKey);
			break;
			
		case R.drawable.ic_menu_setting:
			settingImageView.setImageResource(R.drawable.ic_menu_setting);
			settingTextView.setTextColor(getResources().getColor(R.color.white));
			if(sysSettingFragment==null)
			{
			sysSettingFragment=new SysSettingFragment();
			transaction.add(R.id.menu_frame, sysSettingFragment);
			}
			else { 
				transaction.show(sysSettingFragment);
			}
			setTitle("设置", null);
			addFra(menuKey);
			break;
			
		// An unknown key hides all pages and clears all highlights, and the empty transaction is
		// still committed.
		default:
			break;
		}		
		// The hides and the add or show are applied together in a single commit.
		transaction.commit();
		
		}

	}
	
	/**
	 * Moves key i to the end of the history, adding it if it is absent, so each key appears at
	 * most once.
	 */
	private void addFra(int i)
	{
		int id=-1;
		for (int j = 0; j < fraIntegers.size(); j++) {
			// equals compares the boxed Integer with i by value.
			if(fraIntegers.get(j).equals(i))
			{
				id=j; break;
			}
		}
		if(id>-1)
		{
			// remove with an int argument removes by index, which is why the position is looked up
			// first.
			fraIntegers.remove(id);
		}
		fraIntegers.add(i);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the main page is visible starts the double-press exit; returning false tells
		// the system the key was not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && lanlavelFragment!=null && lanlavelFragment.isVisible()) {
			exitBy2Click();
			
			return false;
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// With more than one history entry, the last entry (the page left) is dropped and the
			// one before it is selected; otherwise back returns home.
			if(fraIntegers.size()>1)
			{
				// Drops the page being left, then reselects the new last key. With [main, setting,
				// school], back gives [main, setting] and shows setting; addFra leaves setting in
				// last place.
				fraIntegers.remove((fraIntegers.size()-1));
				selectFragment(fraIntegers.get(fraIntegers.size()-1),true);
			}
			else{
				// With one entry or none, back returns to the main page.
				selectFragment(R.drawable.ic_menu_xiaohua,true);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key opens the sliding menu.
			getSlidingMenu().showMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * The first press arms the flag for 2000 ms on a new Timer thread, which ends with its task.
	 * A second press within that window finishes the activity and ends the whole process.
	 */
	private void exitBy2Click() {
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// The timer cancels itself after its one task runs.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					timer.cancel();
				}
			}, 2000); // 如果2秒钟内没有再次按下返回键，则取消退出状态
		} else {			
			
			finish();
			// After finish, the process is killed and then the VM exits.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);

		}
	}
	@Override
	public void onRestart() {	

		super.onRestart();
		  // When the stored user id is -1, the layout is inflated again and the pages are rebuilt
		  // in its new container below.
		  if(deskApp.getUserInfo().getId().equals(-1L))
		  {
			  setContentView(R.layout.activity_main);
			  runState=-1;
		  }		  
		  // selectFragment in onCreate already set runState to 1, so this block runs only when the
		  // branch above reset it.
		  if(runState==-1)
		  {
			  listItem=new ArrayList<MenuInfo>(); 
			  fragmentManager = getSupportFragmentManager();
			  FragmentTransaction transaction = fragmentManager.beginTransaction();
			  // Each old page is detached and its reference dropped, so selectFragment creates and
			  // adds new pages.
			  if (lanlavelFragment != null)
					transaction.detach(lanlavelFragment);
				if (sysSettingFragment!= null)
					transaction.detach(sysSettingFragment);
				if (userRepwdFragment != null)
					transaction.detach(userRepwdFragment);
				if (suggestFragment != null)
					transaction.detach(suggestFragment);
				if (mySchoolFragment != null)
					transaction.detach(mySchoolFragment);
				if (mySecretsFragment != null)
					transaction.detach(mySecretsFragment);
				suggestFragment = null;
				sysSettingFragment = null;
				lanlavelFragment = null;
				mySchoolFragment = null;
				userRepwdFragment = null;
				mySecretsFragment = null;
				// Rebuilds the screen starting from the main page.
				selectFragment(R.drawable.ic_menu_xiaohua, true);
		  }

	}

	@Override
	public void onClick(View v) {
	if(v.getId()==R.id.menu_suggest)
	{
		// The suggest key opens SuggestActivity instead of a page, with no fragment animation.
		selectFragment(R.drawable.ic_suggest,false);
	}else if(v.getId()==R.id.menu_invote)
	{
		// The invite item opens a share popup with a fixed title, text and link.
		SharePopWindow("乖乖，这是我的学校吗？真被你们打败了！", "《同桌的你》是一款基于校友圈的娱乐性社交软件，不仅可以校园吐槽、八卦和交友，还能匿名的近距离群聊，食堂、宿舍和教室，快看看身边的她在想什么吧！", "http://www.deskmate-app.example");
	}
	else if(v.getId()==R.id.menu_img_xiaohua || v.getId()==R.id.menu_main)
	{
		// Each menu icon and its label select the same page, without the enter animation.
		selectFragment(R.drawable.ic_menu_xiaohua,false);
	}
	else if(v.getId()==R.id.menu_img_myschool || v.getId()==R.id.menu_myschools)
	{
		selectFragment(R.drawable.ic_menu_myschool,false);
	}
	else if(v.getId()==R.id.menu_img_mysecrets || v.getId()==R.id.menu_mysecrets)
	{
		selectFragment(R.drawable.ic_menu_mysecrets,false);
	}
	else if(v.getId()==R.id.menu_img_setting || v.getId()==R.id.menu_setting)
	{
		selectFragment(R.drawable.ic_menu_setting,false);
	}
	}


	@Override
	public void changeFragment(int btnId) {
		// Pages are switched through this callback with the enter animation.
		selectFragment(btnId,true);		
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// A leftward fling wider than 20 px, at any non-zero horizontal speed, closes the menu;
		// for example, x going from 300 to 250 gives 50 > 20. A rightward fling matches the second
		// branch, which does nothing.
		if ((e1.getX() - e2.getX()) > this.verticalMinDistance
				&& Math.abs(velocityX) > this.minVelocity) {
			getSlidingMenu().showContent(true);
		} else if ((e2.getX() - e1.getX()) > this.verticalMinDistance
				&& Math.abs(velocityX) > this.minVelocity) {
		}
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		return false;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector's result decides whether the touch is consumed.
		return mGestureDetector.onTouchEvent(event);
	}
	/**
	 * Lists listItem as menu rows, drawing each row bright or dim from its item's selected flag.
	 */
	public class MyAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
        	mInflater = LayoutInflater.from(context);
        }
        public int getCount() {
            return listItem.size();
        }

        public Object getItem(int position) {
            return listItem.get(position);
        }

        public long getItemId(int position) {
            return position;
        }
 
        
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
            // A row view is inflated once and its child views are cached in its tag; reused rows
            // read them back from the tag.
            if (convertView == null) {

           	 holder=new ViewHolder();
           	 convertView = mInflater.inflate(R.layout.menu_left_item, null);
           	 holder.menuIconView = (ImageView)convertView.findViewById(R.id.menu_icon);
           	 holder.menuNameView = (TextView)convertView.findViewById(R.id.menu_name);
           	 holder.menuLayout = (LinearLayout)convertView.findViewById(R.id.menu_item_layout);           	
           	 // Records the position at inflation time and is not updated when the row is reused
           	 // for another position.
           	 holder.id=position;
           	 convertView.setTag(holder);
            }
           else {
        	    holder=(ViewHolder) convertView.getTag();
            }
 
            final MenuInfo menuInfo = listItem.get(position);
			// The listener is set on every bind so that it refers to the item now shown. A click
			// clears every flag, selects this item and redraws the list.
			holder.menuLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (MenuInfo info : listItem) {
						info.setSelected(false);
					}
					menuInfo.setSelected(true);

					adapter.notifyDataSetChanged();
				}
			});
 
           holder.menuNameView.setText(menuInfo.getMenuName());

           if (menuInfo.isSelected()) {
            	  holder.menuIconView.setImageResource(menuInfo.getImageUrl());
            	  holder.menuNameView.setTextColor(getResources().getColor(R.color.white));
            	  
            	  // The selected icon fades from 0.1 to full opacity over 200 ms; a repeat count
            	  // of 0 means it plays once, so REVERSE has no visible effect.
            	  AlphaAnimation alAnimation=new AlphaAnimation(0.1f,1.0f);
            	  alAnimation.setDuration(200);
            	  alAnimation.setRepeatCount(0);
            	  alAnimation.setRepeatMode(AlphaAnimation.REVERSE);
            	  holder.menuIconView.setAnimation(alAnimation);
            	  alAnimation.start();
		       }else{
		    	holder.menuIconView.setImageResource(menuInfo.getImageDarkUrl());
		    	holder.menuNameView.setTextColor(getResources().getColor(R.color.menugray));
            }
            return convertView;
        }    
    }
    
    /**
     * Static, so the holder keeps no reference to the activity.
     */
    static class ViewHolder{
   	 public ImageView menuIconView;
   	 public TextView menuNameView;
   	 public LinearLayout menuLayout;
   	 public long id;
    }

	
}
