/*
 * Shows a pull-to-refresh list of secrets loaded from DeskHandler.getSerects, 15 per request, and
 * caches the first page as JSON in shared preferences under "main_data" so it can be shown before
 * the network answers. Pulling from the end asks for older items past lastId and appends them;
 * pulling from the start resets the cursors and replaces the list. Results from the detail screen
 * (request 102) update counts or drop an item. A successful result for request 101, or a pending
 * create-new flag in onStart, forces a refresh from the top. A double tap on the title scrolls to
 * the top, and the options menu opens posting, an optional activity page or the sliding menu.
 */
package com.lanlavel.deskmate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.lanlavel.tools.UpdateManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class LanlavelFragment extends BaseFragment {
	private View rootView;
	/**
	 * Its listItem is the single backing list that loading, caching, the double-tap check and the
	 * detail results all read or change.
	 */
	SecretsAdapter secretsAdapter = null;
	/**
	 * Comma-delimited id string; it starts as "," and is replaced in onViewCreated by the stored
	 * "desk_praise" value, which also defaults to ",".
	 */
	String desk_praise = ",";  //点赞过的校树秘密ids
	long careId=0L;//主动搜索的心跳
	String sercetids="";//心跳搜索的秘密id
	DeskMyschoolsInfo myschoolsInfo=null;
	/**
	 * Set once from deskApp.getHasActivity()==1; it decides whether the extra activity menu item
	 * is added and matched.
	 */
	boolean hasActivity = false;//是否有活动
	 // 最后可见项目的编号
    int lastItem = 0;
    //切换秘密id
    long sid=0;
    private MyPullToRefreshListView mPullRefreshListView;
	BaseSlidingActivity activity;

    ListView actualListView;
    /**
     * Time of the first tap of a possible double tap; 0 means no tap is pending.
     */
    long firstClick=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_lanlavel, null);
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		setHasOptionsMenu(true);
		return rootView;
	}
	/**
	 * Double-tap detector: a tap at 1000 ms sets firstClick=1000. A tap at 1200 ms (200 ≤ 300)
	 * scrolls to row 0 if the list is non-empty and clears firstClick. A tap at 1500 ms (500 >
	 * 300) becomes a new first tap instead.
	 */
	public View.OnTouchListener fastToTop()
    {



        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {       switch (event.getAction())

            {
                case MotionEvent.ACTION_DOWN: //触摸

                       if(firstClick ==0)
                       {
                           firstClick= System.currentTimeMillis();
                       }else
                       {
                           if(System.currentTimeMillis() -firstClick >300)
                           {
                               firstClick= System.currentTimeMillis();
                               break;
                           }

                           if(secretsAdapter.listItem!=null&& secretsAdapter.listItem.size()>0)
                           {
                               actualListView.setSelection(0);
                           }
                           firstClick=0;
                       }

                    break;

            }
                // Returns true for every event, so the title consumes all touches, not only
                // ACTION_DOWN.
                return true;
            }
        };
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		 // The cast requires the host to be a BaseSlidingActivity; its action bar and sliding menu
		 // are used later.
		 activity = (BaseSlidingActivity) this.getContent();
		mCallbacks.setTitle("同桌的你",fastToTop());
		
		mCallbacks.setSlidMenuDisabled(false);

		setHasOptionsMenu(true);

		myschoolsInfo= (DeskMyschoolsInfo) this.getContent().getIntent().getSerializableExtra("schoolinfo");

        SharedPreferences settings = SharedPreferencesUtils.appSharedPreferences(this.getContent());

        desk_praise = settings.getString("desk_praise",",");

		mPullRefreshListView = (MyPullToRefreshListView) view.findViewById(R.id.pull_list_deskmate);
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getContent()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				curMode = refreshView.getCurrentMode();
				// Do work to refresh the list here.
				GetDataTask();
			}
		});
		actualListView = mPullRefreshListView.getRefreshableView();
		
		secretsAdapter = new SecretsAdapter(this.getContent(),this);
		// BOTH enables pulling from the start (refresh) and from the end (load more); onRefresh
		// records which one happened in curMode.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		mPullRefreshListView.setLoadContent(R.string.loaddata);
		// The cached list shows at once because all three cursors are still 0 here; the network
		// result below replaces it.
		secretsAdapter.listItem=getLocalData();
        GetDataTask();

		actualListView.setAdapter(secretsAdapter);

		//请求升级
		new UpdateManager(this.getContent()).loadUpdate();
		if (!hasActivity) {
			hasActivity = deskApp.getHasActivity()==1;
		}
		// An isregister flag of 1 shows the guide dialog once and is then cleared, so later views
		// skip it.
		if (deskApp.getIsregister()==1) {
			DirecDialog direcDialog = new DirecDialog(this.getContent(),this.getContent().getWindowManager());
        	direcDialog.show();
			deskApp.setIsregister(0);
		}

		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
	}
	/**
	 * Opens the login screen with request code 3; onActivityResult here handles only 101 and 102,
	 * so this result goes to the superclass alone.
	 */
	public void mustLogin()
	{
		 Intent i = new Intent(this.getContent(), UserLoginActivity.class);
   	     i.putExtra("loginfrom", 1);
         startActivityForResult(i,3);
	}

	/**
	 * Returns the cached first page only when no paging has happened yet (all cursors 0);
	 * otherwise, or when nothing is stored, it returns a new empty list.
	 */
	public  ArrayList<DeskSecretsInfo> getLocalData() {


        if(lastId==0&&starId==0&&pgStar==0) {
            SharedPreferences sharedPreferences=SharedPreferencesUtils.appSharedPreferences(this.getContent());

            String tmp = sharedPreferences.getString("main_data", "");

            if (!StringUtils.isEmpty(tmp)) {

                Gson sGson = new Gson();

                return sGson.fromJson(tmp,
                        new TypeToken<ArrayList<DeskSecretsInfo>>() {
                        }.getType());
            }
        }
        return new ArrayList<DeskSecretsInfo>();
    }



	/**
	 * lastId holds the smallest id loaded so far, starId the largest, and pgStar the running count
	 * of loaded items.
	 */
	private int lastId=0;
	private int starId=0;
	private  int pgStar=0;
	//往上还是往下
	private PullToRefreshBase.Mode curMode= PullToRefreshBase.Mode.PULL_FROM_END;

	
	/**
	 * Picks the request by curMode, sends it, and in the callback updates the cursors, the cache
	 * and the adapter list in that order.
	 */
	private void GetDataTask() {

        SearchCondition searchCondition =null;
		if(curMode== PullToRefreshBase.Mode.PULL_FROM_END)
		{
			// Paging passes lastId, so the request carries on from the oldest item already loaded.
			searchCondition = new SearchCondition(0, 15, 0,lastId);
		}else
		{
			// A refresh from the top clears pgStar and lastId but keeps starId, which therefore
			// only ever grows.
			pgStar=0;
			lastId=0;
			searchCondition = new SearchCondition(0, 15, 0, 0);
		}
		DeskSecretsInfo searchModel = new DeskSecretsInfo();
		// The creator filter is set only for a logged-in user, whose id is above 0.
		if(deskApp.getUserInfo().getId()>0) {

            searchModel.setCreateUid(deskApp.getUserInfo().getId());
        }
		// 秘密搜索
		DeskHandler.getSerects(searchCondition,searchModel,"system",new RequestCallBack<ResultData>(){

			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(HttpException error, String msg,
					ResponseInfo<ResultData> responseInfo) {
				  ResultData result = responseInfo.result;

				  closeDialog();
				mCallbacks.setSlidMenuDisabled(true);
				  
				   ArrayList<DeskSecretsInfo> deskSecretsInfoList = new ArrayList<DeskSecretsInfo>();
					// State 1 means success and msg holds the list; any other state shows msg as a
					// toast, and the list stays as it was.
					if(result.getState()==1) {

						   if(result.getMsg()!=null)
						   deskSecretsInfoList = (ArrayList<DeskSecretsInfo>) result.getMsg();

						   // Only on the very first non-empty page is the result written to the
						   // cache, and listItem is swapped for a fresh list so the cached items
						   // are not appended twice.
						   if(lastId==0&&starId==0) {
						       if(deskSecretsInfoList!=null&&deskSecretsInfoList.size()>0)
                               {
                                   SharedPreferences sharedPreferences=SharedPreferencesUtils.appSharedPreferences(getContent());
                                   SharedPreferences.Editor editor=sharedPreferences.edit();
                                    Gson sGson = new Gson();
                                   editor.putString("main_data", sGson.toJson(deskSecretsInfoList));
                                   editor.commit();


                                   secretsAdapter.listItem = new ArrayList<DeskSecretsInfo>();
                               }


                       }
                       if(deskSecretsInfoList!=null)pgStar+=deskSecretsInfoList.size();
                       if(deskSecretsInfoList.size()>0)
                       {
                           // Ids go through a string into int. For a page with ids 120 down to
                           // 106, lastId becomes 106 unless it is already smaller, and starId
                           // becomes 120 unless it is already larger.
                           int _lastId=Integer.parseInt(""+deskSecretsInfoList.get(deskSecretsInfoList.size()-1).getId());
                           if(lastId==0||_lastId<lastId) lastId=_lastId;
                           int _starId=Integer.parseInt(""+deskSecretsInfoList.get(0).getId());
                           if(starId==0||_starId>starId)starId=_starId;
                       }
						   // Paging appends. A refresh from the top replaces the list only when
						   // the answer is non-empty, so an empty refresh keeps the rows already
						   // shown.
						   if(curMode== PullToRefreshBase.Mode.PULL_FROM_END) {
                             secretsAdapter.listItem.addAll(deskSecretsInfoList);
                         }
                       else {
                           if(deskSecretsInfoList!=null&&deskSecretsInfoList.size()>0)
                           {
                            	secretsAdapter.listItem.clear();

                               secretsAdapter.listItem.addAll(deskSecretsInfoList);
                           }
                       }
					
					if(sid>0)
					 {
						for (DeskSecretsInfo deskSecretsInfo:deskSecretsInfoList) {
								  if(deskSecretsInfo.getId()==sid)
								  {
									  Intent intent=new Intent(getContent(),DeskViewActivity.class);
									  intent.putExtra("SECRET_INFO",  deskSecretsInfo);
									  startActivityForResult(intent,102);
									  sid=0;
									  break;
								  }
						}
						 
					 }
                     // The empty text appears only when nothing at all has been loaded, not when
                     // one page comes back empty.
                     if(secretsAdapter.listItem.size()==0)
                     {
                        mPullRefreshListView.setEmptyContent("暂无数据,试试右上角校话!");
                     }
                     secretsAdapter.notifyDataSetChanged();
				}else {
	                  Toast.makeText(getContent(),result.getMsg().toString(),Toast.LENGTH_SHORT).show();
                    }
                 // The RefreshCallback given here resets the loading text and runs GetDataTask
                 // again.
                 mPullRefreshListView.onRefreshComplete(mPullRefreshListView,secretsAdapter.listItem,mPullRefreshListView.new RefreshCallback(){

                         @Override
                         public void callBack() {
                             mPullRefreshListView.setLoadContent();
                             GetDataTask();

                         }
                     });
            }
		});
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A new post reported with RESULT_OK switches to refreshing from the top;
		// setRefreshing(false) starts that refresh without scrolling the header.
		if(requestCode == 101) {
	    	if(data!=null&& resultCode == Activity.RESULT_OK) {
	    		curMode= PullToRefreshBase.Mode.PULL_FROM_START;
	    		mPullRefreshListView.setRefreshing(false);


	    	}		
		}else if(requestCode == 102){
			
			   if(data!=null)
			   {
				   boolean ischange=data.getBooleanExtra("ischange", false);
				    if(ischange)
					{
						DeskSecretsInfo  info=  (DeskSecretsInfo)data.getSerializableExtra("info");
						 // index stops at the matched item's position because of the break. The
						 // removal happens after the loop, since removing inside the for-each
						 // would throw ConcurrentModificationException.
						 int index=0;
						 boolean isdelete=false;
						 for (DeskSecretsInfo deskSecretsInfo:secretsAdapter.listItem) {
							   if(deskSecretsInfo.getId().equals(info.getId()) )
							   {
								   // State 0 from the detail screen marks the item for removal;
								   // any other state copies its comment and praise counts into the
								   // listed item.
								   if(info.getState()!=null&&info.getState().intValue() ==0) {
									   isdelete = true;
								   }
								   else {
									   deskSecretsInfo.setCommentCount(info.getCommentCount());
									   deskSecretsInfo.setPraiseCount(info.getPraiseCount());
								    }
								   break;
									 
								}
							   index++;
						  }
						  // If no id matched, index ends equal to the list size, but isdelete
						  // stays false, so nothing is removed.
						  if(isdelete)
						  secretsAdapter.listItem.remove(index);
						  secretsAdapter.notifyDataSetChanged();
						
						
					}
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The item gets group 1, id 10 and order 1, but onOptionsItemSelected matches it by its
		// title, not by id.
		MenuItem postItem = menu.add(1, 10, 1, "校话");
		postItem.setIcon(R.drawable.ic_action_new)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// 有活动时菜单里显示活动名，点开活动页
		if (hasActivity)
			menu.add(deskApp.getActivity().getActivityName()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	}

	@Override
	public void onStart() {
        // A create-new flag of 1 is cleared and triggers a refresh from the top each time the
        // fragment starts.
        if(deskApp.getIsCreateNew()==1){
            deskApp.setIsCreateNew(0);
            curMode= PullToRefreshBase.Mode.PULL_FROM_START;
            mPullRefreshListView.setRefreshing(false);
        }
		super.onStart();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
				// Items are told apart by title. Any other item, such as the home-up button, opens
				// the sliding menu, and true is always returned.
				if (item.getTitle().equals("校话")) {
					 Intent i = new Intent(this.getContent(), UserMySchoolActivity.class);
					 i.putExtra("searchtype","create");
					 this.getContent().startActivity(i);
				}else if (hasActivity && item.getTitle().equals(deskApp.getActivity().getActivityName())) {
					startActivity(new Intent(this.getContent(), HuodongActivity.class)
							.putExtra("huodong", deskApp.getActivity()).putExtra("sid", String.valueOf(sid)));
				}else
					((BaseSlidingActivity) this.getContent()).getSlidingMenu().showMenu();
				return true;
	}
}
