/*
 * Shows a SecretsFragment set to the MySecrets type as the only content of an action-bar screen,
 * placing it in the menu_frame container of the fragment_lanlavel layout.
 */
package com.lanlavel.deskmate;

import android.os.Bundle;

public class MySecretsActivity extends BaseActionBarActivity {
	SecretsFragment mContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_lanlavel);
		mContent = new SecretsFragment();
		mContent.setSecretsType(SecretsFragment.SecretsType.MySecrets);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, mContent).commit();
	}
}
