/*
 * Shows the user's joined schools in a pull-to-refresh list that is paged by id cursors.
 * onViewCreated wires the add button and the list, then GetDataTask asks DeskHandler.getMySchools
 * for a page. The callback adds the page to the front or the back of listItem depending on
 * curMode, moves lastId and starId, copies the page into deskApp's shared school list and notifies
 * MyAdapter. When the search screen returns a result, or a change flag on deskApp is set, the list
 * and cursors are reset and reloaded from the top. MyAdapter draws each school and, only in a
 * BaseSlidingActivity host, allows deletion by long press.
 */
package com.lanlavel.deskmate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlavel.common.MyStringUtil;
import com.lanlavel.core.BaseHandler;
import com.lanlavel.core.DeskHandler;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.DeskMyschoolsInfo;
import com.lanlavel.models.ResultData;
import com.lanlavel.models.SchoolType;
import com.lanlavel.models.SearchCondition;
import com.lanlavel.tools.MyPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

public class UserMySchoolFragment extends BaseFragment {

	/**
	 * Backing list for MyAdapter, with the newest ids at the front because pull-from-start pages
	 * are inserted at index 0.
	 */
	ArrayList<DeskMyschoolsInfo> listItem = new ArrayList<DeskMyschoolsInfo>();
	/**
	 * Smallest id loaded so far, sent as the cursor when loading older items; 0 means no cursor
	 * yet.
	 */
	int lastId;
	/**
	 * Largest id loaded so far, sent as the cursor for pull-from-start refreshes; 0 means unset,
	 * matching the resets in onStart and onActivityResult.
	 */
	int starId = 0;
	MyAdapter adapter = null;
	MyPullToRefreshListView mPullRefreshListView;
	String searchtype = "";
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_myschool, container, false);
	}

	/**
	 * Direction of the pending load, which GetDataTask reads to choose the cursor and the insert
	 * position; starting at PULL_FROM_END makes the first load use lastId 0.
	 */
	private PullToRefreshBase.Mode curMode  = PullToRefreshBase.Mode.PULL_FROM_END;
	
	public void onViewCreated(View view,Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		Activity activity = getContent();
		// A sliding host gets a title; otherwise the empty-message panel is hidden until a load
		// finds no schools.
		if(activity instanceof BaseSlidingActivity){
			((BaseSlidingActivity)activity).setTitle("\u6211\u7684\u5b66\u6821",null);
		}else{
			LinearLayout schoolslinear = (LinearLayout)activity.findViewById(R.id.myschools_linear);
			schoolslinear.setVisibility(View.GONE);
		}
		// Empties the application-wide school list so it holds only what this fragment loads.
		this.deskApp.getMyschoolsInfos().clear();
		Button btn = (Button)getContent().findViewById(R.id.myschools_add);
        searchtype=getContent().getIntent().getStringExtra("searchtype");
        btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(getContent(), SearchSchoolActivity.class);
                // Request code 0; onActivityResult reloads only when the returned data carries a
                // "result" extra of 1.
                startActivityForResult(intent, 0); 
			}});
	
        mPullRefreshListView = (MyPullToRefreshListView)getContent().findViewById(R.id.pull_list_myschools);
	    mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	String label = DateUtils.formatDateTime(getContent().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The gesture direction is stored before loading so GetDataTask uses the matching
                // cursor and insert position.
                curMode = refreshView.getCurrentMode();
                GetDataTask();

            }
        });
	    // User gestures are off; the setRefreshing(false) calls in onStart and onActivityResult
	    // still reach the refresh listener, because the pull-to-refresh library calls it directly
	    // when no scroll is requested.
	    mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
	 
	    // 刷新载入时显示的描述
	 	mPullRefreshListView.setLoadContent();
	    
	    // First load uses curMode PULL_FROM_END with lastId 0, so it sends
	    // SearchCondition(0,-1,0,0).
	    GetDataTask();
	        
	    adapter = new MyAdapter(getContent());
	    ListView actualListView = mPullRefreshListView.getRefreshableView();
	    actualListView.setAdapter(adapter); 
        setHasOptionsMenu(true);  
	}
	
	@Override
	public void onStart()
	{ if(this.getContent() instanceof BaseSlidingActivity && deskApp.getIsChangeSchool()==1){
		deskApp.setIsChangeSchool(0);
		curMode = PullToRefreshBase.Mode.PULL_FROM_START;
		listItem.clear();//下拉刷新
		starId = 0;
		lastId = 0;
		mPullRefreshListView.setRefreshing(false);
	 }
	  super.onStart();
	}
	
	@Override
	public void onStop()
	{ if(this.getContent() instanceof BaseSlidingActivity ){
		deskApp.setIsChangeSchool(0);
		}
	  super.onStop();
	}
	
	@Override
	public void onActivityResult(int request,int resultcode,Intent data)
	{
		// data is null when the search screen finishes without setting a result.
		if(data != null && data.getIntExtra("result", 0)==1){
			curMode = PullToRefreshBase.Mode.PULL_FROM_START;
			listItem.clear();//下拉刷新
			starId = 0;
			lastId = 0;
			// Raising the flag tells deskApp's other readers that the school set changed.
			deskApp.setIsChangeSchool(1);
			mPullRefreshListView.setRefreshing(false);
		}
		super.onActivityResult(request, resultcode, data);
	}
	
	private void GetDataTask()
	{
		SearchCondition searchCondition ;
		// Loading older items sends lastId in the fourth slot, and a top refresh sends starId in
		// the third. After a page with ids 50..41, loading more sends (0,-1,0,41) and a top
		// refresh sends (0,-1,50,0).
		if(curMode == PullToRefreshBase.Mode.PULL_FROM_END){//上拉加载
			searchCondition = new SearchCondition(0,-1,0,lastId);	
		}else{
			searchCondition = new SearchCondition(0,-1,starId,0);
		}
		
		DeskHandler.getMySchools(searchCondition,new RequestCallBack<ResultData>(){

			public void onComplete(HttpException error,
				String msg, ResponseInfo<ResultData> responseInfo) {
			  @SuppressWarnings("unchecked")
			  ArrayList<DeskMyschoolsInfo> listItemTemp = new ArrayList<DeskMyschoolsInfo>();
			  closeDialog();
			  ResultData resultData = responseInfo.result;
			  if(resultData.getState()==1)
				{
				  // The shared list is replaced by this page alone, not by the whole of listItem.
				  deskApp.getMyschoolsInfos().clear();
				  listItemTemp = (ArrayList<DeskMyschoolsInfo>)resultData.getMsg();
				  if(listItemTemp.size()>0){
					  // Pages are read as descending by id, so the last entry is the oldest and
					  // the first the newest. lastId only moves down and starId only moves up:
					  // with lastId 41, a page ending at 31 sets it to 31, while a refresh page
					  // ending at 51 leaves it at 41.
					  int _lastId = Integer.parseInt(""+listItemTemp.get(listItemTemp.size()-1).getId());				
					  if(lastId==0 || _lastId < lastId)
						{lastId = _lastId;}
					  int _starId = Integer.parseInt(""+listItemTemp.get(0).getId());
					  if(starId==0 || _starId > starId)
						  {starId = _starId;}
				  }
				  // Older pages go at the tail and newer pages at the head, which keeps the whole
				  // list in descending order.
				  if(curMode == PullToRefreshBase.Mode.PULL_FROM_END){//上拉加载
					  listItem.addAll(listItemTemp);
					 }else{
					  listItem.addAll(0, listItemTemp);
					 }
				  try{
					  deskApp.getMyschoolsInfos().addAll(listItemTemp);
					  adapter.notifyDataSetChanged();
				  }catch(Exception e){}
				}else{
					Toast.makeText(getContent(), resultData.getMsg().toString(), Toast.LENGTH_SHORT).show();
				}
			   // The empty-message panel appears whenever nothing has been loaded, including after
			   // a failed first request.
			   if(listItem.size()==0){
		    		LinearLayout msgLinear = (LinearLayout)getContent().findViewById(R.id.myschools_linear);
		    		msgLinear.setVisibility(View.VISIBLE);
		    	}
			   
			   // Ends the refresh state and passes the list, an empty-state prompt and a callback
			   // that opens school search, the same as the add button.
			   mPullRefreshListView.onRefreshComplete(mPullRefreshListView,"\u8d76\u7d27\u52a0\u5165\u5b66\u6821\uff0c\u53d1\u5e03\u6821\u8bdd\u5427\uff01",listItem,mPullRefreshListView.new RefreshCallback(){
				   public void callBack() 
				   {
					     Intent intent = new Intent(getContent(), SearchSchoolActivity.class);
		                 startActivityForResult(intent, 0); 
						}});
			   
            	}});
   }
	
   /**
    * Reads listItem directly; only getCount and getView carry data.
    */
   public class MyAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;

		public MyAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}
 
		public int getCount() {
			return listItem.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder  = null;
		    // A new row is inflated and its child views are looked up once, then cached in the
		    // row's tag for reuse.
		    if (convertView == null) {
					holder = new ViewHolder(); 
					convertView = mInflater.inflate(R.layout.myschool_item, null);
					holder.myschoolBtn = (ImageView)convertView.findViewById(R.id.cho_myschool_btn);
					holder.myschoolAdd = (TextView) convertView.findViewById(R.id.cho_myschool_address);
					holder.myschoolType = (TextView) convertView.findViewById(R.id.cho_myschool_type);
					holder.myschoolYear= (TextView) convertView.findViewById(R.id.cho_myschool_year);
					holder.myschoolShow = (TextView) convertView.findViewById(R.id.cho_myschool_show);
					holder.mycollege = (TextView)convertView.findViewById(R.id.cho_myschool_college);
					holder.myschoolPanel=(LinearLayout)convertView.findViewById(R.id.cho_myschool_panel);
					holder.id = position;
					convertView.setTag(holder);
			    }else {
					holder = (ViewHolder)convertView.getTag();
			    }
		    
		    final DeskMyschoolsInfo myschoolsInfo = listItem.get(position);

		    holder.myschoolShow.setText(myschoolsInfo.getSchoolName());
			holder.myschoolAdd.setText(BaseHandler.getDiquStr(myschoolsInfo.getProvinceName(),
					myschoolsInfo.getCityName(),
					myschoolsInfo.getAreaName()));
			holder.myschoolType.setText(SchoolType.converSchoolType(myschoolsInfo.getSchoolType()));
			holder.myschoolYear.setText(""+myschoolsInfo.getEntrance());
			Integer schooltype = myschoolsInfo.getSchoolType();
			// The college line shows only for school types 1 and 6 that have a non-empty college
			// name; it is hidden in every other case so a reused row cannot keep an earlier
			// school's college.
			if(schooltype.equals(1) || schooltype.equals(6)){
				if(MyStringUtil.isNotEmpty(myschoolsInfo.getCollegeName())){
					holder.mycollege.setVisibility(View.VISIBLE);
					holder.mycollege.setText(myschoolsInfo.getCollegeName());
				}else {holder.mycollege.setVisibility(View.GONE);}
			 }else{
				 holder.mycollege.setVisibility(View.GONE);
			 }
			
		    // Listeners are attached again on each bind so they capture the school now shown in
		    // this row.
		    holder.myschoolBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContent(), NewSecrectActivity.class);
					intent.putExtra("schoolinfo",myschoolsInfo);
					// The title passed on joins the school name, "-", the entrance value and a
					// fixed suffix.
					intent.putExtra("schoolname", myschoolsInfo.getSchoolName()+"-"+myschoolsInfo.getEntrance()+"\u7ea7");
					getContent().startActivity(intent);
				}});
		    holder.myschoolPanel.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {				
					Intent intent = new Intent(getContent(), SchoolSecretsActivity.class);
					intent.putExtra("myschooltype", "mine");
					intent.putExtra("schoolinfo",myschoolsInfo);
					getContent().startActivity(intent);
				}});
		  final View itemView = convertView;
		  // Deletion is offered only when the host is a BaseSlidingActivity.
		  if(UserMySchoolFragment.this.getContent() instanceof BaseSlidingActivity){
		  holder.myschoolPanel.setOnLongClickListener(new View.OnLongClickListener(){
			  @Override
			  public boolean onLongClick(View v) {
				  // The row stays highlighted while the confirm dialog is open; both the confirm
				  // and cancel handlers reset the background.
				  itemView.setBackgroundResource(R.color.transparent_deepgreen);
				  alertDialog("\u5220\u9664:"+myschoolsInfo.getSchoolName()+"?",new View.OnClickListener(){
					  @Override
					  public void onClick(View v) {
						itemView.setBackgroundResource(R.color.transparent);
					    openDialog("","\u5220\u9664\u4e2d...");
						DeskHandler.delMyschool(myschoolsInfo.getId(),new RequestCallBack<ResultData>(){
							@SuppressWarnings("unchecked")
							@Override
							public void onComplete(HttpException error,
									String msg,
									ResponseInfo<ResultData> responseInfo) {
								// The change flag is raised on every completion, before the state
								// is checked.
								deskApp.setIsChangeSchool(1);
								ResultData resultData = responseInfo.result;
								closeDialog();
								 if(resultData.getState()==1)
							      {
									 // Removes the entry by the position captured when this row
									 // was last bound.
									 listItem.remove(position);
									 adapter.notifyDataSetChanged();
									 // The callback reloads through GetDataTask using the current
									 // curMode.
									 mPullRefreshListView.onRefreshComplete(mPullRefreshListView,listItem,mPullRefreshListView.new RefreshCallback(){
										   public void callBack() 
										   {
											   mPullRefreshListView.setLoadContent();
											   GetDataTask();
											}});
							      }else{
							    	  Toast.makeText(getContent(), resultData.getMsg().toString(), Toast.LENGTH_SHORT).show();
							      }
							  }});
						}
				  },new View.OnClickListener(){
					  @Override
					  public void onClick(View v) {
						itemView.setBackgroundResource(R.color.transparent); 
					}});

				  // Returning true consumes the long press so no click follows it.
				  return  true;
			  }});
		  }
		  return convertView;
		 } 	
	}
 
	/**
	 * Child views of one list row, cached in the row's tag by MyAdapter.getView.
	 */
	static class ViewHolder {
		public TextView mycollege;
		public TextView myschoolAdd;
		public TextView myschoolType;	
		public ImageView myschoolBtn;
		public TextView myschoolYear;
		public TextView myschoolShow;
		public LinearLayout myschoolPanel;
		public int id;
	}  
    
}
