/*
 * Shows a pull-to-refresh list of school posts, fetched in pages of 15 and narrowed by a school, a
 * followed set, or a search type read from the launching intent. onCreate settles the mode
 * (myschoolType, searchType, sid) and starts the first load. onCreateOptionsMenu builds scope
 * entries whose selection sets currentSelType, resets the paging cursors and reloads. GetDataTask
 * turns curMode, lastId and currentSelType into a query and merges the result into the adapter's
 * list. onActivityResult and onRestart refresh or patch that list after the composer or detail
 * screens return.
 */
package com.lanlavel.deskmate;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanlavel.common.MyStringUtil;
import com.lanlavel.common.SharedPreferencesUtils;
import com.lanlavel.core.DeskHandler;
import com.lanlavel.core.UserHandler;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.DeskMyschoolsInfo;
import com.lanlavel.models.DeskSecretsInfo;
import com.lanlavel.models.ResultData;
import com.lanlavel.models.SearchCondition;
import com.lanlavel.tools.DirecDialog;
import com.lanlavel.tools.MyPullToRefreshListView;
import com.lanlavel.tools.SecretsAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 全部校话界面
 */
public class SecretsActivity extends BaseActionBarActivity {
   	ListView actualListView;
    SecretsAdapter secretsAdapter=null;
    /**
     * Comma-delimited value read from the "desk_praise" preference, with "," as the default; it is
     * read again after a detail screen reports a change.
     */
    String desk_praise=",";
    /**
     * Only "mine", "notmine" and "mycares" are compared against anywhere in the code; the value
     * decides both the query filter and which menu items appear.
     */
    String myschoolType="notmine";//mine，我的学校notmine学校详细,mycares我关注的校话
    long careId=0;
    String sercetids="";
    DeskMyschoolsInfo myschoolsInfo=null;
    boolean hasActivity=false;
    /**
     * 0 uses the filter implied by the intent; menu ids 9, 10, 11 and 12 set it to 1 (school), 2
     * (college), 4 (entrance) and 3 (my-school record) respectively.
     */
    int currentSelType=0;
    String searchType="system";
    int lastItem=0;
    /**
     * Id of a post to open automatically once it turns up in a loaded page; it is cleared to 0
     * after opening so it fires only once.
     */
    long sid=0;
    /**
     * Time of a pending first tap on the title bar; 0 means no tap is pending.
     */
    long firstClick=0l;
    private MyPullToRefreshListView mPullRefreshListView;
    private int lastId=0;//最后一个元素当前PAGE的元素ID，便于查找下一页
    private int starId=0;//第一个元素当前PAGE的元素ID
    private int pgStar=0;//已加载的条数
    /**
     * Starts as PULL_FROM_END so the first load, with lastId 0, appends the newest page to an
     * empty list.
     */
    private Mode curMode= PullToRefreshBase.Mode.PULL_FROM_END;//当前查询方式，以便于点击发布关注后还能根据前状态进行查找
    String title;
    /**
     * Replaces the action bar title with an inflated custom view and attaches a double-tap
     * detector to it. A blank or null title falls back to the app name. Each call inflates a fresh
     * view and listener.
     */
    public ActionBar setTitle(int icon,String title){
    	final ActionBar bar = getSupportActionBar();
    	bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
    	bar.setIcon(icon);
    	bar.setTitle("");
    	bar.setDisplayHomeAsUpEnabled(true);
    	View customNav = getLayoutInflater().inflate(R.layout.ab_title, null); 
    	bar.setCustomView(customNav);
        TextView titleView = (TextView) bar.getCustomView().findViewById(R.id.abs_title);
        titleView.setText(title);
        if(StringUtils.isEmpty(title)){
        	bar.setTitle(R.string.app_name);
        	titleView.setText(R.string.app_name);
        }
        customNav.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                if(firstClick == 0 ) {//尚未点击过屏幕
	                    firstClick = System.currentTimeMillis();//记录第一次点击时间
	                }
	                else {//已有第一次点击记录
	                    // Example: first tap at 1000 ms and second at 1250 ms gives 250, which is
	                    // within 300, so it counts as a double tap; a second tap at 1400 ms gives
	                    // 400, so that tap becomes the new first tap.
	                    if( System.currentTimeMillis() - firstClick > 300) { //判断第二次点击时间是否超过已设定的双击时间间距
	                    	firstClick = System.currentTimeMillis();//重置第一次点击的时间
	                    }
	                    else { //双击事件
	                    	// The size check keeps setSelection off an empty list; resetting
	                    	// firstClick makes a third tap start a new pair instead of counting as
	                    	// another double tap.
	                    	if(secretsAdapter.listItem!=null &&secretsAdapter.listItem.size()>0)
	                    		actualListView.setSelection(0);
	                    	firstClick=0;
	                    }
	                }
	                default:
	                	break;
				}
				// Returning true consumes every touch on the title view, so the view never
				// receives a normal click.
				return true;
			}
		});
        return bar;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_lanlavel);
        Intent intent=getIntent();
        myschoolsInfo=(DeskMyschoolsInfo) intent.getSerializableExtra("schoolinfo");
        // With no "searchtype" extra the default "system" is kept; any other value also reads the
        // "sid" extra, the post to open once it loads.
        searchType=intent.getStringExtra("searchtype");
        if(searchType==null)
        	searchType="system"; 
       else  if(!searchType.equals("system"))
        {sid=intent.getLongExtra("sid", 0);
        }
       // Without school info a placeholder with id 0 is used and myschoolType stays "notmine";
       // scope 3 then falls back to field filters.
       if(myschoolsInfo==null){
    	   myschoolsInfo=new DeskMyschoolsInfo();
    	   myschoolsInfo.setId(0L);
   	}else{
		 // Without the myschooltype extra the school keeps the "notmine" default.
		 if(intent.hasExtra("myschooltype"))
		 myschoolType=intent.getStringExtra("myschooltype");
		 // In followed mode the school info is swapped for a placeholder with id -1. The query
		 // then filters only by the "sercetids" string, and the unread count for careId is cleared
		 // with an empty callback.
		 if(myschoolType.equals("mycares"))
		 {
			 sercetids=intent.getStringExtra("sercetids");
			 myschoolsInfo=new DeskMyschoolsInfo();
		   	 myschoolsInfo.setId(-1L);
		   	 this.careId=intent.getLongExtra("careid", 0);
		   	 if(careId>0)
		   	 {UserHandler.ClearCareCount(careId, new RequestCallBack<ResultData>(){
		    	  });
		   	 }
		   	 title=intent.getStringExtra("title");
		   	 setTitle(R.drawable.logo_mini,title);
		 }else  if(myschoolType==null || myschoolType.equals("notmine")) {
			 // Marks the school as the user's own when one of the user's schools matches on school
			 // id, entrance, college id and school type. Example: a match on all four with stored
			 // id 42 sets myschoolType to "mine" and the id to 42.
			 List<DeskMyschoolsInfo> infos=deskApp.getMyschoolsInfos();
			 long schoolid=myschoolsInfo.getSchoolId();
			 for(DeskMyschoolsInfo info:infos){
				 if(info.getSchoolId().equals(schoolid) && info.getEntrance().equals(myschoolsInfo.getEntrance()) && info.getCollegeId().equals(myschoolsInfo.getCollegeId()) && info.getSchoolType().equals(myschoolsInfo.getSchoolType())){
					 myschoolType="mine";
					 myschoolsInfo.setId(info.getId());
					 break;
				 }
			 }
		 }
	}
        desk_praise=SharedPreferencesUtils.appSharedPreferences(this).getString("desk_praise", ",");
        mPullRefreshListView = (MyPullToRefreshListView) findViewById(R.id.pull_list_deskmate);
        // Both pull directions call the same loader; recording curMode first is what lets
        // GetDataTask choose between appending the next page and replacing the list.
        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {      
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                curMode=refreshView.getCurrentMode();
                if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
                    GetDataTask();
                }else{
                	GetDataTask();
                }
            }
        });
        actualListView = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH); 
        mPullRefreshListView.setLoadContent(R.string.loaddata);
        secretsAdapter = new SecretsAdapter(this);
        // This first load runs with curMode PULL_FROM_END and lastId 0, so it appends the first
        // page.
        GetDataTask();
        actualListView.setAdapter(secretsAdapter);
        // The registration flag is reset right after the dialog is shown, so the dialog appears
        // once per registration.
        if(deskApp.getIsregister()==1){
     	   DirecDialog direcDialog=new DirecDialog(SecretsActivity.this, getWindowManager());
     	   direcDialog.show();
     	   deskApp.setIsregister(0);
        }
    }    
    /**
     * Request code 3 reaches onActivityResult, which takes no action for it.
     */
    public void mustLogin(){
		Intent intent=new Intent(this,UserLoginActivity.class);
		intent.putExtra("loginfrom", 1);
		startActivityForResult(intent,3);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item!=null){
        	// Any item without a title closes the screen, as does any item that matches no branch
        	// below.
        	if(item.getTitle()==null){
        		finish();
        	}else if (item.getTitle().equals("校话")) {
            	// A share uid of 0 is treated as logged out, so the login screen opens before
            	// anything can be posted.
            	if(getshareUid()==0){
					mustLogin();
				}else{
		        if(myschoolType.equals("mine")){
		 			 Intent intent=new Intent(this,NewSecrectActivity.class);
		 			 intent.putExtra("schoolinfo", myschoolsInfo);
		 			 intent.putExtra("schoolname", myschoolsInfo.getSchoolName());
		 			 intent.putExtra("from", "main");
		 			 startActivityForResult(intent,1);
		        }else{
		        	// If the user confirms, the school is created as one of theirs using school
		        	// id, entrance, school type and "0". On state 1 the stored record id is copied
		        	// and the composer opens with startActivity, so request code 1 and its refresh
		        	// do not apply here.
		        	alertDialog("是否加入当前学校?",new  OnClickListener() {
						@Override
						public void onClick(View v) {
							DeskHandler.createMyschool(""+myschoolsInfo.getSchoolId()  , ""+myschoolsInfo.getEntrance(), myschoolsInfo.getSchoolType(), "0", new RequestCallBack<ResultData>() {
								@Override
								public void onComplete(HttpException error,String msg,ResponseInfo<ResultData> responseInfo) {
									ResultData result = responseInfo.result;
									if(result.getState()==1){
										DeskMyschoolsInfo mySchoolInfo=(DeskMyschoolsInfo) result.getMsg();
										myschoolType="mine";
										Toast.makeText(SecretsActivity.this,  "加入成功", Toast.LENGTH_SHORT).show();
										Intent intent=new Intent(SecretsActivity.this,NewSecrectActivity.class);
										myschoolsInfo.setId(mySchoolInfo.getId());
										intent.putExtra("schoolinfo", myschoolsInfo);
										intent.putExtra("schoolname",  myschoolsInfo.getSchoolName());
										intent.putExtra("from", "main");
										startActivity(intent);
									} else
										Toast.makeText(SecretsActivity.this,  result.getMsg().toString(), Toast.LENGTH_SHORT).show();
							}});
						}
					}, null);
		        }
		        }
			}else if (item.getTitle().equals("更多操作")||item.getTitle().equals("更多学校")) {
				
		}else if (item.getItemId() ==9 ) {
			// Each scope entry clears the cursors and the list before reloading. With lastId 0,
			// either value of curMode fetches the first page into the empty list. Ids 10, 11 and
			// 12 below repeat this with their own scope.
			mPullRefreshListView.setLoadContent(R.string.loaddata);
			pgStar=0;
	       	starId=0;
	       	lastId=0;
	       	currentSelType=1;
	       	setTitle(R.drawable.logo_mini, item.getTitle().toString());
	       	secretsAdapter.listItem.clear();
	       	secretsAdapter.notifyDataSetChanged();
			GetDataTask();  
		}else if (item.getItemId() == 10) {
			mPullRefreshListView.setLoadContent(R.string.loaddata);
			pgStar=0;
	       	starId=0;
	       	lastId=0;
	       	currentSelType=2;
	       	setTitle(R.drawable.logo_mini, item.getTitle().toString());
	       	secretsAdapter.listItem.clear();
	       	secretsAdapter.notifyDataSetChanged();
			GetDataTask();  
		}else if (item.getItemId() == 11) {
			mPullRefreshListView.setLoadContent(R.string.loaddata);
			pgStar=0;
	       	starId=0;
	       	lastId=0;
	       	currentSelType=4;
	       	setTitle(R.drawable.logo_mini, item.getTitle().toString());
	       	secretsAdapter.listItem.clear();
	       	secretsAdapter.notifyDataSetChanged();
			GetDataTask();  
		}else if (item.getItemId() == 12) {
			mPullRefreshListView.setLoadContent(R.string.loaddata);
			pgStar=0;
	       	starId=0;
	       	lastId=0;
	       	currentSelType=3;
	       	setTitle(R.drawable.logo_mini, item.getTitle().toString());
	       	secretsAdapter.listItem.clear();
	       	secretsAdapter.notifyDataSetChanged();
			GetDataTask();  
		}else{
			finish();
		}
        }else{
        	finish();
        }
        return true;
    }
    @Override 
    public boolean onCreateOptionsMenu(Menu menu) {
    		// A non-system search gets only a fixed title and no items; followed mode adds nothing
    		// and keeps the title set in onCreate.
    		if(!this.searchType.equals("system")){
	    		setTitle(R.drawable.logo_mini, "我的校话");  
    		}else if(myschoolType.equals("mycares")){//关注的标题栏
    			
    		}else{
	    		// The compose button appears for the user's own school, or for one whose type is
	    		// neither 1 nor 6 and whose entrance is nonzero.
	    		if (myschoolType.equals("mine") || (myschoolsInfo.getSchoolType()!=1 && myschoolsInfo.getSchoolType()!=6 && myschoolsInfo.getEntrance()!=0)){
	   			 menu.add("校话").setIcon(R.drawable.ic_secret_new) .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	   			}
	   			List<Integer> actions=new ArrayList<Integer>();
	       		StringBuilder sbBuilder=new StringBuilder();
	       		// sbBuilder grows into school, then school plus college, then school plus college
	       		// plus entrance. entranceBuilder builds school plus entrance only.
	       		sbBuilder.append(myschoolsInfo.getSchoolName());//0
	        	// Example with school "A", college "B", entrance 15: id 9 "A" (order 4), id 10
	        	// "AB" (order 3), id 11 "A15级" (order 2), id 12 "AB15级" (order 1). The actions
	        	// list only counts how many scopes were added.
	        	com.actionbarsherlock.view.SubMenu subMenu= menu.addSubMenu("更多学校");
	        	StringBuilder entranceBuilder=new StringBuilder();
	        	entranceBuilder.append(myschoolsInfo.getSchoolName()) ;
	        	subMenu.add(0, 9, 4, sbBuilder.toString());
	        	actions.add(0);
	        	setTitle(R.drawable.logo_mini, sbBuilder.toString());
	        	if(MyStringUtil.isNotEmpty(myschoolsInfo.getCollegeName())){
	            	sbBuilder.append(myschoolsInfo.getCollegeName());//2
	        		actions.add(2);
	              	subMenu.add(0, 10, 3, sbBuilder.toString());
	        	}
	        	if(myschoolsInfo.getEntrance()!=null && myschoolsInfo.getEntrance()>0){
	        		sbBuilder.append(myschoolsInfo.getEntrance()+"级");
	        		entranceBuilder.append(myschoolsInfo.getEntrance()+"级");
	        		// A size above 1 here means a college entry was already added, so the
	        		// school-plus-entrance entry adds something new.
	        		if(actions.size()>1){
	        			subMenu.add(0, 11, 2, entranceBuilder.toString());
	        		}
	        		actions.add(1);
	            	subMenu.add(0, 12, 1,sbBuilder.toString());
	        	}
	        	// With only the bare school name there is a single scope and nothing to choose, so
	        	// the submenu is hidden.
	        	if(actions.size()>1){
	        		com.actionbarsherlock.view.MenuItem submMenuItem=subMenu.getItem();
	        		submMenuItem.setIcon(R.drawable.ic_more_list);
	        		submMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        	}else{
	        		com.actionbarsherlock.view.MenuItem submMenuItem=subMenu.getItem();
	        		submMenuItem.setVisible(false);
	        		submMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	        	}
				}
    	return true;
    }
    /**
     * 获取校话信息，分为下拉和上滑，上滑按最后ID取下一页15个
     */
    private void GetDataTask() {  
    	// A start pull also clears pgStar and passes 0 instead of lastId, so it fetches the newest
    	// page and does not continue from the cursor.
    	SearchCondition searchCondition=null;
        if (this.curMode == PullToRefreshBase.Mode.PULL_FROM_END) {//第一次加载也是走这里
        	searchCondition=new SearchCondition(0,15,0, lastId);
		} else{
			pgStar=0;
            searchCondition=new SearchCondition(0,15,0, 0);
        }
        DeskSecretsInfo deskSecretsInfo=new DeskSecretsInfo();
        // In the default scope the user's id goes into createUid when logged in; the remaining
        // fields come from the intent mode, and only when searchType is "system".
        if(currentSelType==0){
			 if(deskApp.getUserInfo().getId()>0)
			 {
				 deskSecretsInfo.setCreateUid(deskApp.getUserInfo().getId());
			 }
			 if(searchType.equals("system")){
		        if( myschoolType.equalsIgnoreCase("notmine"))
		        {
		    		deskSecretsInfo.setSchoolId(myschoolsInfo.getSchoolId());
		    		deskSecretsInfo.setSchoolType(myschoolsInfo.getSchoolType());
		    		deskSecretsInfo.setEntrance(myschoolsInfo.getEntrance());
		        }else if( myschoolType.equalsIgnoreCase("mycares"))
		        {
		        	if(MyStringUtil.isNotEmpty(sercetids))
		        		deskSecretsInfo.setCreateName(sercetids);
		        }
		        else if( myschoolType.equalsIgnoreCase("mine"))
		        {//从我的学校和或用户直接查询
		        	deskSecretsInfo.setSchoolId(myschoolsInfo.getSchoolId());
		        }
			 }
		}else if(currentSelType==1){//全校
			deskSecretsInfo.setSchoolType(myschoolsInfo.getSchoolType());
    		deskSecretsInfo.setSchoolId(myschoolsInfo.getSchoolId());
		}else if(currentSelType==2){//本学院
			deskSecretsInfo.setSchoolType(myschoolsInfo.getSchoolType());
			deskSecretsInfo.setSchoolId(myschoolsInfo.getSchoolId());
			deskSecretsInfo.setCollegeId(myschoolsInfo.getCollegeId());
		}else if(currentSelType==4){//本届
			deskSecretsInfo.setSchoolType(myschoolsInfo.getSchoolType());
			deskSecretsInfo.setSchoolId(myschoolsInfo.getSchoolId());
			deskSecretsInfo.setEntrance(myschoolsInfo.getEntrance());
		}else if(currentSelType==3){//以myschoolsId查询
			// A nonzero record id is enough to query by; otherwise, as for the id 0 placeholder,
			// the school, college and entrance fields are sent instead.
			if(myschoolsInfo.getId()!=0)
			deskSecretsInfo.setMyschoolId(myschoolsInfo.getId());
			else{
				deskSecretsInfo.setSchoolType(myschoolsInfo.getSchoolType());
				deskSecretsInfo.setSchoolId(myschoolsInfo.getSchoolId());
				deskSecretsInfo.setCollegeId(myschoolsInfo.getCollegeId());
				deskSecretsInfo.setEntrance(myschoolsInfo.getEntrance());
			}
		}
		DeskHandler.getSerects(searchCondition,deskSecretsInfo,searchType, new RequestCallBack<ResultData>() {
		    		  @Override
		    		  public void onComplete(HttpException error,String msg,ResponseInfo<ResultData> responseInfo) {
		    			  // The dialog is closed before the state check, so it closes on success
		    			  // and on failure.
		    			  ResultData result = responseInfo.result;
		    			  closeDialog();
		    			  ArrayList<DeskSecretsInfo> deskObjects =new ArrayList<DeskSecretsInfo>();
		    			  if(result.getState()==1){
		    				  if(result.getMsg()!=null)
		    				  deskObjects= (ArrayList<DeskSecretsInfo>) result.getMsg();
		    				  if(deskObjects!=null)
		    					  pgStar+=deskObjects.size();
		    				  if(deskObjects.size()>0){
			    				  // Ids are converted to int through a string. lastId keeps the
			    				  // smallest last-item id seen and starId the largest first-item
			    				  // id. Example: a page with ids 100..86 gives lastId 86; the next
			    				  // page, 85..71, lowers it to 71.
			    				  int  _lastId=Integer.parseInt(""+deskObjects.get(deskObjects.size()-1).getId());
			    				  if(lastId==0 || _lastId<lastId)
			    					  lastId=_lastId;
			    				  int _starId=Integer.parseInt(""+deskObjects.get(0).getId());
			    				  if(starId==0 || _starId>starId)
			    					  starId=_starId;
		    				  }
		    				  
		    				  // Paging down appends the page. A refresh replaces the list only
		    				  // when it returns rows, so an empty refresh leaves the current list
		    				  // in place.
		    				  if(curMode == PullToRefreshBase.Mode.PULL_FROM_END){
		    					  secretsAdapter.listItem.addAll(deskObjects);
		    				  }else if(deskObjects!=null &&deskObjects.size()>0){
		    					  secretsAdapter.listItem.clear();
		    					  secretsAdapter.listItem.addAll(deskObjects);
		    				  }
		    				  // The prompt appears only for the user's own school in the default
		    				  // scope when nothing at all has loaded.
		    				  if(myschoolType.equals("mine") && currentSelType == 0 && secretsAdapter.listItem.size() ==  0)
		    					  alertDialog("是否发布属于自己的校话?",new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent=new Intent(SecretsActivity.this,NewSecrectActivity.class);
											intent.putExtra("schoolinfo", myschoolsInfo);
											intent.putExtra("schoolname",  myschoolsInfo.getSchoolName());
											intent.putExtra("from", "main");
											startActivityForResult(intent,1);
										}
									}, null); 
		    				  // Only the page that just arrived is searched for sid, so a post on
		    				  // a later page opens only once that page loads.
		    				  if(sid >0){
		    					  for(DeskSecretsInfo info:deskObjects)
		    						  if(info.getId() ==  sid ){
		    				  				Intent intent=new Intent(SecretsActivity.this,DeskViewActivity.class);
		    				  				intent.putExtra("SECRET_INFO", info);
		    				  				startActivityForResult(intent,2);
		    				  				sid=0;
		    				  				break;
		    				  	}
		    					  
		    				  }
		    					 
		    				  // Followed mode, the "system" search and the "myserects" search show
		    				  // a plain empty message; other searches also suggest the post
		    				  // button.
		    				  if(secretsAdapter.listItem.size()==0){
		    					  if( myschoolType.equals("mycares") ||searchType.equals("system") || searchType.equals("myserects"))
		    					  	 mPullRefreshListView.setEmptyContent("暂无数据");
		    					  else 
			    				  mPullRefreshListView.setEmptyContent("暂无数据,试试右上角校话!");
		    				  }
		    				 secretsAdapter.notifyDataSetChanged();
		    			  }else{
		    				  Toast.makeText(SecretsActivity.this,  result.getMsg().toString(), Toast.LENGTH_SHORT).show();
		    			  }
		    			  // Reached on success and on a non-1 state, so the refresh indicator is
		    			  // dismissed after either outcome.
		    			  mPullRefreshListView.onRefreshComplete();
		    		  }
		    	  });
                
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// After a successful post, curMode is set to PULL_FROM_START before setRefreshing(false)
    	// starts a refresh, so the reload fetches the newest page and does not append.
    	if(requestCode==1){//录入校话状态改变后，刷新校话
    		if(data!=null && resultCode==RESULT_OK){
               	curMode=Mode.PULL_FROM_START;
               	mPullRefreshListView.setRefreshing(false);
            }
    	}else if(requestCode==2||requestCode==102){//查看校话后，更新或删除列表中的校话
    		// The post is found by id. A state of 0 marks it deleted and it is removed at the
    		// counted index; otherwise its comment and praise counts are copied. If no id matches,
    		// isdelete stays false and nothing is removed.
    		if(data!=null && data.getBooleanExtra("ischange", false)){
    			DeskSecretsInfo info=(DeskSecretsInfo) data.getSerializableExtra("info");
    			int index=0;
    			boolean isdelete=false;
    			for(DeskSecretsInfo dInfo:secretsAdapter.listItem){
    				if(dInfo.getId().equals(info.getId()))
    				{
    					if(info.getState()!=null && info.getState()==0){
    						isdelete=true;
    						break;
    					}
    					dInfo.setCommentCount(info.getCommentCount());
           				dInfo.setPraiseCount(info.getPraiseCount());
    					break;
    				}
    				index++;
    			}
    			if(isdelete)
    				secretsAdapter.listItem.remove(index);
    			// The detail screen can change this preference, so it is read again before the
    			// list redraws.
    			desk_praise=SharedPreferencesUtils.appSharedPreferences(this).getString("desk_praise", ",");
               	secretsAdapter.notifyDataSetChanged();
            }
    		
    	}else if(requestCode==3){
		
    	}else if(requestCode==1003){//退出登录
       		 // Only a returned "loginout" flag sends the user to the guide screen and closes this
       		 // one.
       		 if(data!=null && data.getBooleanExtra("loginout", false))
       		 {
       			Intent intent=new Intent(this,GuideActivity.class);
       			startActivity(intent);
       			finish();
       		 }
    	}
    }
    
    @Override
    public void onRestart()
    {
    	 super.onRestart();
    	 // For a school that is not the user's own, an app-wide flag set to 1 is cleared here and
    	 // triggers one refresh from the top, so the list shows the new post.
    	 if(!myschoolType.equals("mine") && deskApp.getIsCreateNew()==1){
	    		deskApp.setIsCreateNew(0);
	    		curMode=Mode.PULL_FROM_START;
	    		mPullRefreshListView.setRefreshing(false);
    	 }
    }
}
