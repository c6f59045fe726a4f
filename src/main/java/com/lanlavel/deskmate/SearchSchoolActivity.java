/*
 * Runs a form screen where the user picks a school type, an entrance year, a school and, for some
 * types, a college, then registers that school through DeskHandler. The school is picked on
 * ChooseSchoolActivity, and the pick comes back through onActivityResult. That callback resets any
 * college choice and, for school types 1 and 6, fetches the college list through getCollege. The
 * fields schoolId, collegeId, schoolType, schoolYear and collegeItems hold the current choices and
 * are shared by the click handlers and the network callbacks. After a successful submit, the
 * activity either opens NewSecrectActivity through ChangeToSend or finishes with a result.
 */
package com.lanlavel.deskmate;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.lanlavel.core.DeskHandler;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.DeskCollegesInfo;
import com.lanlavel.models.DeskMyschoolsInfo;
import com.lanlavel.models.ResultData;
import com.lanlavel.models.SchoolType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class SearchSchoolActivity extends BaseActionBarActivity  {

	
	/**
	 * A schoolId of 0 means no school is chosen yet; the submit handler and getCollege both test
	 * for it. A collegeId of 0 means no college, or the added catch-all entry.
	 */
	long schoolId = 0;
	long collegeId = 0;
	
	String myschoolid = "";
	/**
	 * Starts at type 1, so the college requirement in the submit check applies before any type is
	 * picked.
	 */
	int schoolType = 1;
	/**
	 * Stays 0 until a year is picked; ChangeToSend uses 0 to leave the year suffix off the school
	 * name.
	 */
	int schoolYear = 0;
	
	Button schoolBtn;
	Button collegeBtn;
	
	Button addBtn;
	Button typeBtn;
	Button yearBtn;
	/**
	 * Caches the college list for the chosen school. Null or empty makes getCollege fetch it
	 * again, so every change of type or school resets this to null.
	 */
	List<DeskCollegesInfo> collegeItems;
	
	RelativeLayout collegePanel;
	String  searchName="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_school);
		setTitle("加入学校");
		
		
		schoolBtn = (Button)findViewById(R.id.searchschName);
		collegeBtn = (Button)findViewById(R.id.searchcollege);
		addBtn = (Button)findViewById(R.id.searchschBtn);
		collegePanel = (RelativeLayout)findViewById(R.id.searchcollege_panel);
		
		
		typeBtn = (Button)findViewById(R.id.searchschType);
		// Shows the school-type array. Picking a different type clears the school, college and
		// search state, because a school chosen under one type is not kept for another.
		typeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String[] items = getResources().getStringArray(R.array.schooltype);
				alertArray(items,new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						closeArrayDialog();
						RelativeLayout layout = (RelativeLayout)view;
						
						TextView textView = (TextView)layout.getChildAt(0);
						String selValue = textView.getText().toString();
						if(!typeBtn.getText().toString().equals(selValue)){
							typeBtn.setText(selValue);
							// Only these two type labels show the college panel; any other label
							// hides it.
							if(selValue.equals("大学")||selValue.equals("研究生")){
								collegePanel.setVisibility(View.VISIBLE);
							}
							else{
								collegePanel.setVisibility(View.GONE);
							}
							schoolType = SchoolType.getSchoolType(selValue);
							 collegeItems = null;
							 schoolBtn.setText("学校名称");
							 schoolId=0L;
							 collegeId = 0L;
							 searchName="";
							 schoolBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
							collegeBtn.setText("院系名称");
						}
					}
				},null);				
			}
		});
		
		
		yearBtn = (Button)findViewById(R.id.searchschYear);
		Date date = new Date();	
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);	
		// Builds 60 year labels, counting down from the current year. If the year is Y, then
		// items[0] is Y and items[59] is Y-59.
		final String[] items = new String[60];
		int year = calendar.get(Calendar.YEAR);
		for(int i=0;i<items.length; i++){
			items[i]= ""+(year - i);
		}
		yearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				alertArray(items,new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						closeArrayDialog();
						RelativeLayout layout = (RelativeLayout)view;
						
						TextView textView = (TextView)layout.getChildAt(0);
						yearBtn.setText(""+textView.getText().toString()+"级");
						 // The label text is a plain number, so this parse works. The button text
						 // itself gets a suffix and is not parsed.
						 schoolYear = Integer.parseInt(textView.getText().toString());
					}
				},"");				
			}
		});
		
		collegeBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				getCollege(v);
			}
		});
		
		schoolBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchSchools();				
				
			}
		});
		
		addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order: year, then school, then college. The year and college checks
				// rely on the button still showing its placeholder text; a school without colleges
				// hides the college panel.
				if(yearBtn.getText().toString().equals("入学时间")){
					Toast.makeText(SearchSchoolActivity.this,"选择您的入学时间",Toast.LENGTH_SHORT).show();
				}
				else if(schoolId==0){
					Toast.makeText(SearchSchoolActivity.this,"选择您的学校",Toast.LENGTH_SHORT).show();		
				}
				else if((schoolType ==1||schoolType==6) && collegePanel.getVisibility()==View.VISIBLE && collegeBtn.getText().toString().equals("院系名称")){
					Toast.makeText(SearchSchoolActivity.this,"选择您的专业",Toast.LENGTH_SHORT).show();		
				}
				else{				
					openDialog("", "提交中...");
					// Sends the year button's displayed text, including the suffix, not the parsed
					// schoolYear. The college id may be 0.
					DeskHandler.createMyschool(""+schoolId, yearBtn.getText().toString(),schoolType, ""+collegeId, new RequestCallBack<ResultData>() {

						@Override
						public void onComplete(HttpException error,
								String errorMsg, ResponseInfo<ResultData> responseInfo) {
							closeDialog();
							// Reads responseInfo.result without checking error, so this path
							// expects a result object on every completion.
							ResultData resultData = responseInfo.result;
						     if(resultData.getState() == 1){
						    	 final DeskMyschoolsInfo myschoolsInfo = (DeskMyschoolsInfo)resultData.getMsg();
						    	  Toast.makeText(SearchSchoolActivity.this,"加入成功",Toast.LENGTH_SHORT).show();
						    	  // A positive secret count skips the prompt and goes straight to
						    	  // NewSecrectActivity. Otherwise the dialog lets the user go
						    	  // there or finish with result 1.
						    	  if(myschoolsInfo.getSecretCount() > 0){
						    		  ChangeToSend(null,  myschoolsInfo);
						    	  }
						    	  else{
						    		  alertDialog("是否有想说的一些话？",new View.OnClickListener() {				
											@Override
											public void onClick(View v) {
												ChangeToSend(v,myschoolsInfo);
											}
										},new View.OnClickListener() {				
											@Override
											public void onClick(View v) {		
												Intent it = new Intent();
												it.putExtra("result", 1);
												SearchSchoolActivity.this.setResult(RESULT_OK,it);
												finish();
											}
										});
						    	  }						    	  
						     }
						     else{
								Toast.makeText(SearchSchoolActivity.this,resultData.getMsg().toString(),Toast.LENGTH_SHORT).show();
						     }
						}
						
					});
				}
			}
		});
	}
	
	/**
	 * Sets RESULT_OK with result 1 before starting NewSecrectActivity and finishing, so the caller
	 * gets a result from either path. The DeskMyschoolsInfo passed on is rebuilt from this
	 * screen's state: its id comes from the server reply, and the name comes from the school
	 * button's text.
	 */
	public void ChangeToSend(View v,DeskMyschoolsInfo myschoolsInfo){
		Intent it = new Intent();
		it.putExtra("result", 1);
		SearchSchoolActivity.this.setResult(RESULT_OK,it);	
		Intent sendIntent = new Intent(this, NewSecrectActivity.class);
        sendIntent.putExtra("myschoolid", myschoolsInfo.getId());
        DeskMyschoolsInfo deskMyschoolinfo = new DeskMyschoolsInfo();
        deskMyschoolinfo.setId(myschoolsInfo.getId());
        deskMyschoolinfo.setSchoolName(schoolBtn.getText().toString());
        deskMyschoolinfo.setSchoolId(schoolId);
        deskMyschoolinfo.setCollegeId(collegeId);
        deskMyschoolinfo.setSchoolType(schoolType);
        deskMyschoolinfo.setEntrance(schoolYear);
        sendIntent.putExtra("schoolinfo", deskMyschoolinfo);
        // With schoolYear 0 the name goes through unchanged. With a year such as 2010, the name
        // gets "2010" plus the year suffix added.
        if(schoolYear==0){
        	sendIntent.putExtra("schoolname", schoolBtn.getText().toString());
        }
        else{
        	sendIntent.putExtra("schoolname", schoolBtn.getText().toString()+schoolYear+"级");
        }
        startActivity(sendIntent);
        finish();
	}
	
	/**
	 * The view argument is not read, which is why onActivityResult can pass null. A cached
	 * non-empty list is shown at once; otherwise the colleges are fetched for schoolId.
	 */
	public void getCollege(View v){
		if(schoolId == 0){
			Toast.makeText(SearchSchoolActivity.this,"选择您的学校",Toast.LENGTH_SHORT).show();	
			return;
		}
		if(collegeItems != null && collegeItems.size() != 0){
			if(collegeItems==null){
				   collegeItems = new ArrayList<DeskCollegesInfo>();
			}
			String[] items = new String[collegeItems.size()];
			for(int i=0;i<collegeItems.size();i++){
				items[i] = collegeItems.get(i).getCollegeName();
			}
			alertArray(items,new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					closeArrayDialog();
					// The row position indexes collegeItems directly, so the dialog rows must keep
					// the list's order.
					collegeId = collegeItems.get(position).getId();
					RelativeLayout layout = (RelativeLayout)view;
					TextView textView = (TextView)layout.getChildAt(0);
					collegeBtn.setText(textView.getText().toString());
				}
			},"");	
			return;
		}
		else{
			 openDialog("", "专业加载中...");			 
			 DeskHandler.getColleges(schoolId, new RequestCallBack<ResultData>() {
				@Override
				public void onComplete(HttpException error, String errorMsg,
						ResponseInfo<ResultData> responseInfo) {
					closeDialog();
					ResultData resultData = responseInfo.result;
					if(resultData.getState() == 1){
						 // The fetched list is kept as the cache, so a later call skips the
						 // request. Because the catch-all entry is appended to it, the cached list
						 // shows that entry too.
						 collegeItems = (List<DeskCollegesInfo>)resultData.getMsg();
						 if(collegeItems != null && collegeItems.size() != 0){
							 collegePanel.setVisibility(View.VISIBLE);
							 // Appends an entry with id 0 at the end. Choosing it sets collegeId
							 // to 0 but changes the button text, so the submit check passes.
							 DeskCollegesInfo c = new DeskCollegesInfo();
							 c.setId(0L);
							 c.setCollegeName("其他专业");
							 collegeItems.add(c);
							 String[] items = new String[collegeItems.size()];
							 for(int i=0;i<collegeItems.size();i++){
								 items[i] = collegeItems.get(i).getCollegeName();
							 }
							 alertArray(items,new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									closeArrayDialog();
									RelativeLayout layout = (RelativeLayout)view;
									TextView textView = (TextView)layout.getChildAt(0);
									collegeId = collegeItems.get(position).getId();
									collegeBtn.setText(textView.getText().toString());
								}
							 },"");
						 }
						 else{
							 // With no colleges, the panel is hidden, so the submit handler's
							 // visibility test skips the college requirement. An empty list stays
							 // cached as empty, so the next call fetches it again.
							 collegeId = 0L;
							 collegePanel.setVisibility(View.GONE);
						 }
					    }
				     else{
						Toast.makeText(SearchSchoolActivity.this,resultData.getMsg().toString(),Toast.LENGTH_SHORT).show();
				     }				
				  }
			  });           
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// Any non-null data is taken as a school pick, whatever the request or result code. The
		// missing-id default of 0 leaves the school unchosen.
		if(data!=null){
			schoolBtn.setText(data.getStringExtra("schoolname"));
			schoolId= data.getLongExtra("schoolid", 0);			
			searchName = data.getStringExtra("searchName");
			Drawable findIcon = getResources().getDrawable(R.drawable.ic_search_school_find);
			schoolBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,findIcon, null);
			collegeItems = null;	
			collegeId = 0L;
			collegeBtn.setText("院系名称");		
			// Only types 1 and 6 fetch colleges right away. For other types the panel keeps
			// whatever visibility the type choice set.
			if(schoolType==1||schoolType ==6){
				getCollege(null);
			}
		}
	}
	
	public void searchSchools(){
		// The placeholder is sent as an empty name, so ChooseSchoolActivity never searches for it.
		String schoolName = schoolBtn.getText().toString();
		if(schoolName.equals("学校名称")){
			schoolName="";
		}
		Intent intent = new Intent(this,ChooseSchoolActivity.class);
		intent.putExtra("schooltype", schoolType);
		intent.putExtra("schoolyear", schoolYear);
		intent.putExtra("schoolname", schoolName);
		intent.putExtra("searchName", searchName);
		intent.putExtra("collegename", "");
		// Request code 1 is not checked on return; onActivityResult reacts to any data.
		startActivityForResult(intent, 1);			
	}
	
	@Override
	public boolean getIsShowMenu() {
		return false;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Asks for confirmation only once a school has been chosen. With no school, the activity
		// closes at once. Both paths return false.
		if(schoolId >0){
			alertDialog("是否放弃创建学校？",new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					finish();	
				}
			},null);
		}
		else{
			finish();  
		}
    	return false;
    }
}
