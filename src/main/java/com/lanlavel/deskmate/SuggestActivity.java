/*
 * Hosts SuggestFragment in activity_suggest_layout and sets the title; the fragment sends the
 * feedback and finishes this activity on success.
 */
package com.lanlavel.deskmate;

import android.os.Bundle;

/**
 * 意见反馈页，显示 SuggestFragment
 */
public class SuggestActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		// replace puts a fresh fragment in the container on every onCreate, swapping out any
		// fragment restored with the activity.
		getSupportFragmentManager().beginTransaction().replace(R.id.activity_suggest_layout, new SuggestFragment()).commit();
		this.setTitle("意见反馈");
	}
}
