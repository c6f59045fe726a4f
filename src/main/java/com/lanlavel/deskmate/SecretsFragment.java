/*
 * Shows a pull-to-refresh list of school posts fetched from DeskHandler.getSerects, and lets the
 * user narrow the scope through an options submenu. GetDataTask builds each request from the
 * shared fields secretsType, currentSelType and myschoolsInfo plus the paging state curMode and
 * lastId. Its callback updates that paging state and the adapter's listItem. A pull from the end
 * appends the next older page. A pull from the start, a scope change or a successful new post
 * reloads from the newest. secretsType and myschoolsInfo are read in onViewCreated, so they take
 * effect only when set before it runs.
 */
package com.lanlavel.deskmate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.lanlavel.common.MyStringUtil;
import com.lanlavel.common.SharedPreferencesUtils;
import com.lanlavel.core.DeskHandler;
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

import java.util.ArrayList;
import java.util.List;

public class SecretsFragment extends BaseFragment {

	Activity activity;
	ListView actualListView;
    private MyPullToRefreshListView pullListview;
    /**
     * Picks the server search type: MySecrets sends "myserects" and the other two send "system".
     * onViewCreated turns SearchSchoolSecrsts into MySchoolSecrets when the searched school
     * matches one the user has saved.
     */
    public enum SecretsType{
		MySecrets,MySchoolSecrets,SearchSchoolSecrsts
	} 
	private SecretsType secretsType;
    /**
     * Time of the last pending title tap, used by fastToTop; 0 means no tap is waiting for a
     * second one.
     */
    long firstClick=0;
    SecretsAdapter sAdapter=null;
    /**
     * Loaded from the app's shared preferences in onViewCreated, defaulting to a single comma.
     */
    String desk_praise=",";
    long careId=0;
    String sercetids="";
    public  DeskMyschoolsInfo myschoolsInfo=null;
    boolean hasActivity=false;
    /**
     * Filter scope read by GetDataTask. 0 is the default for the current secretsType, 1 is school,
     * 2 is school plus college, 4 is school plus entrance year, and 3 is the saved school record
     * or all its fields. Menu ids 9, 10, 11 and 12 select 1, 2, 4 and 3.
     */
    int currentSelType=0;
    int lastItem=0;
    /**
     * When above 0, the load callback opens the post with this id in DeskViewActivity as soon as
     * it appears in a fetched page, then clears it so it opens only once.
     */
    long  sid=0;
    /**
     * Smallest post id loaded so far and the cursor for paging older posts; 0 means nothing loaded
     * yet.
     */
    private int lastId=0;
	/**
	 * starId is the largest id loaded, and pgStar counts the rows loaded since the last reset.
	 */
	private int starId=0;
	private int pgStar=0;
	/**
	 * Starting in PULL_FROM_END makes the first load append to the empty list with lastId still 0,
	 * which matches a fresh load.
	 */
	private PullToRefreshBase.Mode curMode=PullToRefreshBase.Mode.PULL_FROM_END;
	/**
	 * Two ACTION_DOWN events within 300 ms scroll the list to its first row. Example: a tap at
	 * t=1000 stores 1000, and a tap at t=1250 (250 ms later) scrolls up and resets firstClick to
	 * 0. A tap at t=1400 instead (400 ms) just restarts the wait. Every event is consumed because
	 * the listener returns true.
	 */
	public View.OnTouchListener fastToTop(){
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					if(firstClick==0){
						firstClick=System.currentTimeMillis();
					}else if((System.currentTimeMillis()-firstClick)>300){
						firstClick=System.currentTimeMillis();
					}else{
						 if( sAdapter.listItem!=null){
							 if(sAdapter.listItem.size()>0){
								 actualListView.setSelection(0);
							 }
						 }
						 firstClick=0;
					}
					break;
			}
				return true;
		}
        };
	}
	
	public SecretsType getSecretsType() {
		return secretsType;
	}

	public void setSecretsType(SecretsType secretsType) {
		this.secretsType = secretsType;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_secrets, container,false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity=getContent();
        mCallbacks.setTitle("我的校话", fastToTop());
        if(myschoolsInfo==null){
        	// An id of 0 (or -1 for a school not joined) means no saved school, which makes
        	// filter 3 fall back to the individual fields.
        	myschoolsInfo=new DeskMyschoolsInfo();
        	myschoolsInfo.setId(0L);
        }else{
        	// A match requires the same school id, entrance year, college id and school type.
        	// Copying the saved record's id lets scope 3 send that id and switches the type so the
        	// post button appears.
        	if(secretsType==SecretsType.SearchSchoolSecrsts){
	        	List<DeskMyschoolsInfo>	myschoolsInfos=deskApp.getMyschoolsInfos();
	        	long schoolId=myschoolsInfo.getSchoolId();
	        	for(DeskMyschoolsInfo info:myschoolsInfos){
	        		if(info.getSchoolId().equals(schoolId)&&info.getEntrance().equals(myschoolsInfo.getEntrance())&&info.getCollegeId().equals(myschoolsInfo.getCollegeId())&&info.getSchoolType().equals(myschoolsInfo.getSchoolType())){
	        			secretsType=SecretsType.MySchoolSecrets;
	        			myschoolsInfo.setId(info.getId());
	        			break;
	        		}
	        	}
        	}
            mCallbacks.setTitle(myschoolsInfo.getSchoolName(),true, fastToTop());
        }
        desk_praise=SharedPreferencesUtils.appSharedPreferences(activity).getString("desk_praise", ",");
	    // The list is looked up through the activity, not the inflated view.
	    pullListview = (MyPullToRefreshListView) activity.findViewById(R.id.pull_list_secrets);
		pullListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
		@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label=DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 更新显示上次更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The mode is stored before loading because GetDataTask decides between appending
				// and reloading from curMode.
				curMode=refreshView.getCurrentMode();
				GetDataTask();
			}});
		actualListView= pullListview.getRefreshableView();
		// BOTH lets a pull from the start reload and a pull from the end fetch older posts.
		pullListview.setMode(PullToRefreshBase.Mode.BOTH);
		pullListview.setLoadContent();
		sAdapter=new SecretsAdapter(activity,this);
	    GetDataTask();
		actualListView.setAdapter(sAdapter);
		// A freshly registered user sees DirecDialog once, because the flag is cleared right
		// after.
		if(deskApp.getIsregister()==1){
			DirecDialog dialog=new DirecDialog(activity, activity.getWindowManager());
			dialog.show();
			deskApp.setIsregister(0);
		}
		setHasOptionsMenu(true);
		if(getContent() instanceof BaseActionBarActivity  ){
			((BaseActionBarActivity)getContent()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}
	/**
	 * Opens login with request code 3; onActivityResult here acts only on 101 and 102, so that
	 * result goes straight to the superclass.
	 */
	public void mustLogin(){
		Intent intent=new Intent(activity,UserLoginActivity.class);
		intent.putExtra("loginfrom", 1);
	    startActivityForResult(intent,3); 
	}


	  /**
	   * The two SearchCondition calls differ only in their last argument: lastId when appending
	   * and 0 when reloading. A reload also zeroes pgStar and lastId but keeps starId.
	   */
	  private void GetDataTask() {
		  SearchCondition searchCondition=null;
			if(curMode==PullToRefreshBase.Mode.PULL_FROM_END){
				searchCondition=new SearchCondition(0, 15, 0, lastId);
			}else{
				pgStar=lastId=0;
				searchCondition=new SearchCondition(0, 15, 0, 0);
			}
		  DeskSecretsInfo condition =new DeskSecretsInfo();
		  String seartctype="myserects";
		  if(secretsType==SecretsType.MySecrets){
			  seartctype="myserects";
		  }
		  else{
			  seartctype="system";
		  }
		  // In the default scope a signed-in user's id is always sent as the creator. Only the
		  // search and my-school types add school fields.
		  if(currentSelType==0){
			  if(deskApp.getUserInfo().getId()>0){
				  condition.setCreateUid(deskApp.getUserInfo().getId());
			  }
			  if(secretsType==SecretsType.SearchSchoolSecrsts){
				  condition.setSchoolId(myschoolsInfo.getSchoolId());
				  condition.setSchoolType(myschoolsInfo.getSchoolType());
				  condition.setEntrance(myschoolsInfo.getEntrance());
			  }else if(secretsType==SecretsType.MySchoolSecrets){
				  condition.setSchoolId(myschoolsInfo.getSchoolId());
			  }
		  }else if(currentSelType==1){
			  condition.setSchoolType(myschoolsInfo.getSchoolType());
			  condition.setSchoolId(myschoolsInfo.getSchoolId());
		  }else if(currentSelType==2){
			  condition.setSchoolType(myschoolsInfo.getSchoolType());
			  condition.setSchoolId(myschoolsInfo.getSchoolId());
			  condition.setCollegeId(myschoolsInfo.getCollegeId());
		  }else if(currentSelType==4){
			  condition.setSchoolType(myschoolsInfo.getSchoolType());
			  condition.setSchoolId(myschoolsInfo.getSchoolId());
			  condition.setEntrance(myschoolsInfo.getEntrance());
		  }else if(currentSelType==3){
			  // A saved record (id above 0) is sent by id alone. Otherwise the four school fields
			  // are sent instead.
			  if(myschoolsInfo.getId()>0){
				  condition.setMyschoolId(myschoolsInfo.getId());
			  }else{
				  condition.setSchoolType(myschoolsInfo.getSchoolType());
				  condition.setSchoolId(myschoolsInfo.getSchoolId());
				  condition.setCollegeId(myschoolsInfo.getCollegeId());
				  condition.setEntrance(myschoolsInfo.getEntrance());
			  }
		  }
		  DeskHandler.getSerects(searchCondition, condition, seartctype, new RequestCallBack<ResultData>() {
			  @Override
			  public void onComplete(HttpException error, String msg,ResponseInfo<ResultData> responseInfo) {
				  // The result is read without checking error.
				  final ResultData resultData=responseInfo.result;
				  closeDialog();
				  mCallbacks.setSlidMenuDisabled(true);
				  List<DeskSecretsInfo> splist =new ArrayList<DeskSecretsInfo>();
				  // A state of 1 means success, and msg then holds the page of posts. A null msg
				  // leaves the empty list in place.
				  if(resultData.getState()==1){
					  if(resultData.getMsg()!=null)
					  splist =(ArrayList<DeskSecretsInfo>)resultData.getMsg();
					  if(splist!=null){
						  pgStar+=splist.size();
					  }
					  if(splist.size()>0){
						  // Pages are taken as newest first: the last row lowers lastId and the
						  // first row raises starId. Example: ids 120 down to 106 give lastId 106
						  // and starId 120, and a next page of 105 to 91 gives lastId 91 while
						  // starId stays 120. Ids must fit in an int, or parseInt throws.
						  DeskSecretsInfo info=splist.get(splist.size()-1);
						  int _lastId=Integer.parseInt(""+info.getId());
						  if(lastId==0||_lastId<lastId){
							  lastId=_lastId;//加载更多从最老一条记录开始
						  }
						  info=splist.get(0);
						  int _starId=Integer.parseInt(""+info.getId());
						  if(starId==0||_starId>starId){
							  starId=_starId;
						  }
					  }
					  if(curMode==PullToRefreshBase.Mode.PULL_FROM_END){
						  sAdapter.listItem.addAll(splist);
					  }else{
						  // An empty reload keeps the rows already shown instead of clearing them.
						  if(splist!=null&&splist.size()>0){
							  sAdapter.listItem.clear();
							  sAdapter.listItem.addAll(splist);
						  }
					  }
					  // An empty list for the user's own school in the default scope offers to
					  // open the post editor. Its result comes back as request 101.
					  if(secretsType==SecretsType.MySchoolSecrets&&currentSelType==0 && sAdapter.listItem.size()==0){
						  alertDialog("是否发布属于自己的校话?",new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent=new Intent(getContent(),NewSecrectActivity.class);
									intent.putExtra("schoolinfo",myschoolsInfo );
									intent.putExtra("schoolname",myschoolsInfo.getSchoolName());
									intent.putExtra("from", "main");
									startActivityForResult(intent,101);
								}
						    }, null);
					  }
					  if(sid>0){
						  for(DeskSecretsInfo item:splist){
							  if(item.getId()==sid){
								  Intent intent=new Intent(getContent(),DeskViewActivity.class);
								  intent.putExtra("SECRET_INFO", item);
								  startActivityForResult(intent, 102);
								  sid=0;
								  break;
							  }
						  }
					  }
					  if( sAdapter.listItem.size()==0){
						  if(secretsType==SecretsType.MySecrets||secretsType==SecretsType.SearchSchoolSecrsts){pullListview.setEmptyContent("暂无数据");}
						  else{
							 pullListview.setEmptyContent("暂无数据,试试右上角校话!");
						  }
					  }
					  sAdapter.notifyDataSetChanged();//更新数据
				  }else{
					  Toast.makeText(getContent(), resultData.getMsg().toString(), Toast.LENGTH_SHORT).show();
				  }
				  // For non-MySecrets lists the refresh callback loads again. For MySecrets it
				  // opens UserMySchoolActivity to create a school entry.
				  if(secretsType!=SecretsType.MySecrets){
				  pullListview.onRefreshComplete(pullListview, sAdapter.listItem,pullListview.new RefreshCallback(){

					  @Override
					  public void callBack() {
						  pullListview.setLoadContent();
						  GetDataTask();
					  }});
				  }else{
					    pullListview.onRefreshComplete(pullListview,"发布我的第一条校话",sAdapter.listItem,pullListview.new RefreshCallback(){
						@Override
						public void callBack() {
							Intent intent=new Intent(getContent(),UserMySchoolActivity.class);
							intent.putExtra("searchtype", "create");
							getContent().startActivity(intent);
						}});
				  }
			  }});
	  }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Actions are matched by title, and scope items by the ids 9 to 12 given in
		// onCreateOptionsMenu. The submenu headers "更多操作" and "更多学校" are ignored.
		if(secretsType==SecretsType.MySchoolSecrets&&item.getTitle().equals("校话")){
				        	Intent intent=new Intent(activity,NewSecrectActivity.class);
						    intent.putExtra("schoolinfo",myschoolsInfo );
							intent.putExtra("schoolname",myschoolsInfo.getSchoolName());
							intent.putExtra("from", "main");
						    startActivityForResult(intent,101);
	     }else if(!item.getTitle().equals("更多操作")&&!item.getTitle().equals("更多学校")) {
	    	 // Each scope item zeroes all three counters, clears the list and loads again. curMode
	    	 // is left as is, which is harmless: with lastId at 0 both branches of GetDataTask
	    	 // fetch from the newest post.
	    	 if(item.getItemId()==9){
					pullListview.setLoadContent(R.string.loaddata);
					starId=pgStar=lastId=0;
					currentSelType=1;
					mCallbacks.setTitle(item.getTitle().toString(), true, fastToTop());
					sAdapter.listItem.clear();
					sAdapter.notifyDataSetChanged();
					GetDataTask();
	        }else if(item.getItemId()==10){//班级
				pullListview.setLoadContent(R.string.loaddata);
				starId=pgStar=lastId=0;
				currentSelType=2;
				mCallbacks.setTitle(item.getTitle().toString(), true, fastToTop());
				sAdapter.listItem.clear();
				sAdapter.notifyDataSetChanged();
				GetDataTask();
        }else if(item.getItemId()==11){//学校分年级
        	pullListview.setLoadContent(R.string.loaddata);
        	starId=pgStar=lastId=0;
			currentSelType=4;
			mCallbacks.setTitle(item.getTitle().toString(), true, fastToTop());
			sAdapter.listItem.clear();
			sAdapter.notifyDataSetChanged();
			GetDataTask();
        }else if(item.getItemId()==12){//选择学校
        	pullListview.setLoadContent(R.string.loaddata);
        	starId=pgStar=lastId=0;
			currentSelType=3;
			mCallbacks.setTitle(item.getTitle().toString(), true, fastToTop());
			sAdapter.listItem.clear();
			sAdapter.notifyDataSetChanged();
			GetDataTask();
        } else {
	    	// 回退到前一个页面
    	    if(getContent() instanceof BaseSlidingActivity ){
		    	((BaseSlidingActivity)getContent()).getSlidingMenu().showMenu();
		 	}else{
		    	getContent().finish();
			}
        }
	    } 
		// Every item is reported as handled.
		return true;
	}@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
    	if(getContent() instanceof BaseActionBarActivity  ){
			((BaseActionBarActivity)getContent()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
    	// The scope submenu is built only for school lists with school info present.
    	if(secretsType!=SecretsType.MySecrets&&myschoolsInfo!=null){
			if(secretsType==SecretsType.MySchoolSecrets){
				menu.add("校话").setIcon(R.drawable.ic_send_black).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
					// actions counts the available scopes. sbBuilder accumulates school, then
					// college, then entrance, while entranceBuilder holds school plus entrance only.
					// For school "A", college "B" and entrance 15, the items are "A", "AB", "A15级"
					// and "AB15级". The order values 4 to 1 list the most specific item first.
					List<Integer> actions=new ArrayList<Integer>();
					
					StringBuilder sbBuilder=new StringBuilder();
					sbBuilder.append(myschoolsInfo.getSchoolName());
					SubMenu subMenu=menu.addSubMenu("更多学校");
					StringBuilder entranceBuilder=new StringBuilder();
					entranceBuilder.append(myschoolsInfo.getSchoolName());
					subMenu.add(0, 9, 4,sbBuilder.toString());
					actions.add(0);
				    this.mCallbacks.setTitle( sbBuilder.toString(), true, fastToTop());
				    if(MyStringUtil.isNotEmpty(myschoolsInfo.getCollegeName())){
						sbBuilder.append(myschoolsInfo.getCollegeName());
						actions.add(2);
					
						subMenu.add(0, 10, 3, sbBuilder.toString());
				    }
				    if(myschoolsInfo.getEntrance()!=null&& myschoolsInfo.getEntrance()>0){
				    	sbBuilder.append(myschoolsInfo.getEntrance()+"级");
				    	entranceBuilder.append(myschoolsInfo.getEntrance()+"级");
				    	// actions holds more than one entry only when a college was added. Without
				    	// a college, school plus entrance equals sbBuilder, so item 11 would
				    	// duplicate item 12. Example: school "A", no college, entrance 15 adds
				    	// only "A" and "A15级".
				    	if(actions.size()>1){
					    	subMenu.add(0, 11, 2, entranceBuilder.toString());
				    	}
						actions.add(1);
						subMenu.add(0, 12, 1, sbBuilder.toString());
				    }
				   // The submenu appears only when there are at least two scopes. A school with
				   // neither college nor entrance leaves actions as [0], so the submenu is hidden.
				   if(actions.size()>1){
						MenuItem submMenuItem=subMenu.getItem();
						submMenuItem.setIcon(R.drawable.ic_menu_more);
						submMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				   }else{
						MenuItem submMenuItem=subMenu.getItem();
						submMenuItem.setVisible(false);
						submMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				   }
    	}
	}
	@Override
	public void onStart() {
		// A new post flagged elsewhere triggers one refresh from the top, and only inside a
		// sliding-menu activity. pullListview already exists here because onViewCreated ran first.
		if(deskApp.getIsMySecretNew()==1&&getContent() instanceof BaseSlidingActivity){
				deskApp.setIsMySecretNew(0);
				curMode=PullToRefreshBase.Mode.PULL_FROM_START;
				pullListview.setRefreshing(false);
		}
		super.onStart();
	}
	
	 @Override
	    public void onActivityResult(final int requestCode, final int resultCode,final Intent intent) {
		 if(requestCode==101){
			 if (intent != null) {
				 // A successful post reloads the list from the top.
				 if(resultCode==Activity.RESULT_OK){
					 curMode=PullToRefreshBase.Mode.PULL_FROM_START;
					 pullListview.setRefreshing(false);
				 }
			 }
		 }else if(requestCode==102){
			if (intent != null) {
				boolean ischanged=intent.getBooleanExtra("ischange", false);
	            if(ischanged){
	            	DeskSecretsInfo resultInfo=(DeskSecretsInfo)intent.getSerializableExtra("info");
	            	boolean isdelete=false;
	            	int index=0;
	            	// The loop breaks before index++, so index is the matching row's position.
	            	// When no id matches, isdelete stays false and nothing is removed.
	            	for(DeskSecretsInfo info:sAdapter.listItem){
	            		if(info.getId().equals(resultInfo.getId())){
	            			if(resultInfo.getState()!=null&&resultInfo.getState()==0){
	            				isdelete=true;
	            				break;
	            			}else{
	            			    info.setCommentCount(resultInfo.getCommentCount());
	            			    info.setPraiseCount(resultInfo.getPraiseCount());
	            			    break;
	            			}
	            		}
	            		index++;
	            	}
	            	if(isdelete){
	            		sAdapter.listItem.remove(index);
	            	}
	            	sAdapter.notifyDataSetChanged();
	            	
	            	// If the last row was removed, the empty view offers a link to create a school
	            	// entry.
	            	if( sAdapter.listItem.size()==0){
	    			 pullListview.setEmptyContent("发布我的第一条校话",pullListview.new RefreshCallback(){
	    			    
	    				@Override
	    				public void callBack() {
	    					Intent intent=new Intent(getContent(),UserMySchoolActivity.class);
	    					intent.putExtra("searchtype", "create");
	    					 getContent().startActivity(intent);
	    				}});
	    		 	}
	            }
	        }
		 }
		super.onActivityResult(requestCode, resultCode, intent);
	 }
	 /**
	  * Only school lists react: a pending new-post flag is cleared and the list reloads from the
	  * top.
	  */
	 public void onRestart() {
		 if(secretsType!=SecretsType.MySecrets){
		  if(deskApp.getIsCreateNew()==1){
			  deskApp.setIsCreateNew(0);
			  curMode=PullToRefreshBase.Mode.PULL_FROM_START;
			  pullListview.setRefreshing(false);
		  }	
		 }
	 }	
}
