/*
 * Lets the user search schools by name within one school type, lists the matches in a
 * pull-to-refresh list fetched 15 at a time, and either hands the chosen school back to the caller
 * or opens its detail screen. onCreate reads the caller's extras, pre-fills the search box and
 * wires the button and Enter key to searchSchool. searchSchool resets the paging state and calls
 * GetDataTask, whose callback appends each page to listItem and refreshes MyAdapter. Pulling from
 * the end of the list calls GetDataTask again for the next page. The offset star and listItem are
 * shared by the search, the callback and the adapter.
 */
package com.lanlavel.deskmate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.lanlavel.common.MyStringUtil;
import com.lanlavel.common.SharedPreferencesUtils;
import com.lanlavel.core.BaseHandler;
import com.lanlavel.core.DeskHandler;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.DeskMyschoolsInfo;
import com.lanlavel.models.DeskSchoolsInfo;
import com.lanlavel.models.ResultData;
import com.lanlavel.models.SchoolType;
import com.lanlavel.models.SearchCondition;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class ChooseSchoolActivity extends BaseActionBarActivity {
    
    /**
     * Backing list read directly by MyAdapter; pages are appended here and it is emptied only when
     * a new search starts.
     */
    private ArrayList<DeskSchoolsInfo> listItem = new ArrayList<DeskSchoolsInfo>();
    MyAdapter adapter = null;
    String com_praise=",";
    /**
     * Defaults to 3 when the caller gives no "schooltype"; sent with every query and passed on to
     * the detail screen.
     */
    int schoolType=3;
    /**
     * 0 means no year was given; it changes the title and is sent as the entrance value when
     * opening a school's details.
     */
    int schoolYear=0;
    long checkSchoolId=0;
    String searchName="";
    private int lastId=0;
    private PullToRefreshListView mPullRefreshListView;
    TextView emptyView;
    String schoolName;
    String collegeName;
    EditText schnameView;
    ImageButton searchBtn;
    /**
     * Records the mode of the latest pull gesture; it is written in onRefresh.
     */
    private Mode curMode = Mode.PULL_FROM_END;
    String schoolids = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_school);
        SharedPreferences sp = SharedPreferencesUtils
                .appSharedPreferences(this);
        // Falls back to "," when the "desk_praise" preference has never been written.
        com_praise = sp.getString("desk_praise", ",");
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_list_school);
        Intent intent = getIntent();
        schoolType=intent.getIntExtra("schooltype", 3);
        schoolYear=intent.getIntExtra("schoolyear", 0);
        schoolName=intent.getStringExtra("schoolname");
        searchName=intent.getStringExtra("searchName");
        // With a year the title gets "•" and the year after the type name; with 0 only the type
        // name follows the prefix.
        if(schoolYear==0)
        {
            setTitle("搜索:"+SchoolType.converSchoolType(schoolType));
        }else
        {
            setTitle("搜索:"+SchoolType.converSchoolType(schoolType)+"•"+schoolYear);
        }
        searchBtn= (ImageButton) findViewById(R.id.choose_school_btn);
        schnameView=(EditText) findViewById(R.id.choose_school_name);
        schnameView.setText(searchName);
        Editable etext = schnameView.getText();
        // Puts the cursor after any pre-filled text so typing continues the old query.
        schnameView.setSelection(etext.length());
        popSoftKey(schnameView);
        collegeName=intent.getStringExtra("collegename");
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Both branches fetch the next page at offset star; the shown code only ever sets
                // PULL_FROM_END or DISABLED, so a pull always appends and never reloads from the
                // top.
                curMode=refreshView.getCurrentMode();
                if(refreshView.getCurrentMode() == Mode.PULL_FROM_START)
                {
                    
                    GetDataTask();
                    return;
                }
                else
                {
                    GetDataTask();
                    return;
                }
            } 
        });
        // Pulling stays off until searchSchool turns it on, so nothing can load before the first
        // search.
        mPullRefreshListView.setMode(Mode.DISABLED);
        adapter = new MyAdapter(this);
 
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        emptyView=getEmptyView("1.可以尝试缩短关键词；\n2.关键词之间空格分隔；\n3.学校信息反馈给我们！");
        // Hidden at first so no hint shows before any search; it is handed to the list to be shown
        // in place of an empty result.
        emptyView.setVisibility(View.GONE);
        emptyView.setPadding(0, 100, 0, 0);
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
        mPullRefreshListView.setEmptyView(emptyView);
        actualListView.setAdapter(adapter);
    
        searchBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                searchSchool();
            }
        });
        
        schnameView.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN triggers a search, so one Enter press sends one request;
                // returning false lets the EditText still handle the key.
                if(KeyEvent.KEYCODE_ENTER==keyCode)
                {
                    switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                            searchSchool();
                        break;
                    case KeyEvent.ACTION_UP:
                        break;
                    }
                }
              
                return false;
            }
        });

    }

    /**
     * Starts a new search from the typed text, replacing earlier results; each later page comes
     * from a pull that calls GetDataTask again.
     */
    public void searchSchool()
    {
        mPullRefreshListView.setMode(Mode.PULL_FROM_END);
        checkSchoolId=0;
        // The typed text becomes schoolName, which GetDataTask sends and which is returned to the
        // caller as "searchName".
        schoolName=schnameView.getText().toString();
        // Blank or whitespace-only input shows a toast and sends no request, but pulling has
        // already been switched on above.
        if (MyStringUtil.isEmpty(schoolName.trim()))
        {
            Toast.makeText(this, "请输入学校名称", Toast.LENGTH_SHORT).show();
        } else
        {
            // The offset and list are reset before the request so the first page replaces old
            // results; the dialog opened here is closed in the callback.
            star=0;
            openDialog("", "加载中...");
            listItem.clear();
            GetDataTask();
        }
    }
    
    /**
     * Asks DeskHandler for up to 15 schools of schoolType matching schoolName, starting at offset
     * star; the callback appends them and decides whether more pages may be pulled.
     */
    private void GetDataTask() {
     
        // star is the start offset and 15 the page size; the last two arguments are passed as 0.
        SearchCondition condition = new SearchCondition(star, 15, 0, 0);
        DeskHandler.getSchools(condition, schoolName, schoolType, new RequestCallBack<ResultData>() {
            @Override
            public void onComplete(HttpException exception, String error, ResponseInfo<ResultData> responseInfo) {
                // Runs first so the loading dialog from searchSchool goes away whatever the
                // outcome.
                closeDialog();
                ResultData resultData = responseInfo.result;
                ArrayList<DeskSchoolsInfo> list = new ArrayList<DeskSchoolsInfo>();
                // State 1 carries the school list in getMsg; any other state carries a message
                // that is shown as a toast.
                if (resultData.getState() == 1) {
                    list = (ArrayList<DeskSchoolsInfo>) resultData.getMsg();
                    if(list.size()>0)
                    {
                        // The offset moves by the rows received, e.g. after two full pages star is
                        // 30, so the next request starts at row 30.
                        star += list.size();
                    }
                    try {
                        listItem.addAll(list);
                        // The empty-result text is set only when the whole accumulated list, not
                        // just this page, is empty.
                        if (listItem.size() == 0){
                            emptyView.setText("没有找到合适的数据\n\n\u2488可以尝试缩短关键词;\n\u2489关键词之间空格分隔;\n\u248a学校信息反馈给我们!");
                        }     

                        
                        adapter.notifyDataSetChanged();
                        mPullRefreshListView.onRefreshComplete();
                        // A page shorter than the 15 asked for is the last one.
                        if(listItem.size()>80||list.size()<15)
                        {
                            // Paging also stops once more than 80 rows are held: five full pages
                            // make 75, which still allows a pull, and the sixth makes 90, which
                            // turns pulling off.
                            mPullRefreshListView.setMode(Mode.DISABLED);
                        }
                    } catch (Exception e) {
                    }

                } else {
                    Toast.makeText(ChooseSchoolActivity.this, resultData.getMsg().toString(), Toast.LENGTH_SHORT).show();
                }
                // Called again outside the success branch so the refresh indicator also ends when
                // the server reports a failure.
                mPullRefreshListView.onRefreshComplete();
            }

        });
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are told apart by title text: the feedback entry opens SuggestActivity, the
        // submenu header does nothing, and anything else, such as the home button, closes the
        // screen.
        if(item.getTitle().toString().indexOf("信息反馈")>-1)
        {   
            Intent intent=new Intent(this,SuggestActivity.class);
            this.startActivity(intent);
        }else if(item.getTitle().toString().indexOf("更多操作")>-1)
        {
            
        }else{
            this.finish();
        }
        return true;
    }
    
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // The submenu shows as an always-visible overflow icon; the feedback entry sits inside it.
        com.actionbarsherlock.view.SubMenu submenu= menu.addSubMenu("更多操作");
        submenu.add("信息反馈").setIcon(R.drawable.ic_suggest).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        MenuItem subMenuItem= submenu.getItem();
        subMenuItem.setIcon(R.drawable.ic_menu_more);
        subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if(getShowHomeAsUp())
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        return true;
    }

    /**
     * Offset of the next page, equal to the number of rows loaded for the current search.
     */
    int star=0; 
    /**
     * Reads listItem directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listItem.size();
        }

        @Override
        public Object getItem(int position) {
            return listItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: views are looked up once per inflated row and kept in a
            // ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.school_item, null);
                holder.schoolname = (TextView) convertView.findViewById(R.id.cho_school_btn);
                holder.schooladdress = (TextView) convertView.findViewById(R.id.cho_school_address);
                holder.schoolshow = (Button) convertView.findViewById(R.id.cho_school_show);
                holder.id = position;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final DeskSchoolsInfo item = listItem.get(position);
            holder.schoolname.setText(item.getSchoolName());
            holder.schooladdress.setText(BaseHandler.getDiquStr(item.getProvinceName(), item.getCityName(), item.getAreaName()));
            // Listeners are attached again on every bind because a recycled row may now show a
            // different school; each captures its own item.
            holder.schoolname.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Returns the school's name and id plus the current query, which the caller
                    // can send back as "searchName" to pre-fill the box next time.
                    Intent intent = new Intent();
                    intent.putExtra("schoolname", item.getSchoolName());
                    intent.putExtra("schoolid", item.getId());
                    intent.putExtra("searchName",schoolName);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            holder.schoolshow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the detail screen for a school that is not one of the user's own: the
                    // record gets id -1 and the "notmine" marker, with this screen's year and
                    // type.
                    Intent intent=new Intent(ChooseSchoolActivity.this, SchoolSecretsActivity.class);
                    DeskMyschoolsInfo myschoolsInfo=new DeskMyschoolsInfo();
                    myschoolsInfo.setSchoolId(item.getId());
                    myschoolsInfo.setId(-1L);
                    myschoolsInfo.setEntrance(schoolYear);
                    myschoolsInfo.setSchoolName(item.getSchoolName());
                    myschoolsInfo.setSchoolType(schoolType);
                    intent.putExtra("myschooltype", "notmine");
                    intent.putExtra("schoolinfo", myschoolsInfo);
                   startActivity(intent);
                    
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView avoids repeated findViewById calls.
     */
    static class ViewHolder {
        public TextView schoolname;
        public TextView schooladdress;
        public Button schoolshow;
        public long id;

    }
    
}
