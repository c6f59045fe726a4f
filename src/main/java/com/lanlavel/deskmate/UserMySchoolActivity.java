/*
 * Puts a new UserMySchoolFragment into the layout container and sets the title.
 */
package com.lanlavel.deskmate;

import android.os.Bundle;

public class UserMySchoolActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_myschool);
		UserMySchoolFragment myschoolFragment = new UserMySchoolFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.activity_myschool_layout, myschoolFragment).commit();
		this.setTitle("我的学校");
	}
	
	@Override
	public void onRestart() {
        super.onRestart();
        // On return to this screen, it closes if no user is signed in any more.
        if(this.getshareUid() == 0){
        	this.finish();
        	
        }
    }
	
}
