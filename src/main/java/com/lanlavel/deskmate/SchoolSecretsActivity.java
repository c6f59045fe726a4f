/*
 * Hosts a SecretsFragment in R.id.menu_frame for the school record passed as "schoolinfo". The
 * "myschooltype" extra chooses the mode: "mine" gives MySchoolSecrets and any other value gives
 * SearchSchoolSecrsts.
 */
package com.lanlavel.deskmate;

import android.content.Intent;
import android.os.Bundle;

import com.lanlavel.models.DeskMyschoolsInfo;

public class SchoolSecretsActivity extends BaseActionBarActivity {
		SecretsFragment secretsFragment ;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.activity_main);
			this.secretsFragment = new SecretsFragment();
			this.secretsFragment.setSecretsType(SecretsFragment.SecretsType.MySchoolSecrets);
			Intent intent = this.getIntent();
			DeskMyschoolsInfo myschoolsInfo = (DeskMyschoolsInfo)intent.getSerializableExtra("schoolinfo");
			// The record is set on the fragment before the transaction is committed, so it is in
			// place when the fragment is attached.
			this.secretsFragment.myschoolsInfo =  myschoolsInfo;
			// Callers must supply "myschooltype"; NewSecrectActivity passes "mine".
			if(intent.getStringExtra("myschooltype").equals("mine")){
				this.secretsFragment.setSecretsType(SecretsFragment.SecretsType.MySchoolSecrets);
			}else{
				this.secretsFragment.setSecretsType(SecretsFragment.SecretsType.SearchSchoolSecrsts);
			}
		    getSupportFragmentManager().beginTransaction()
		    .replace(R.id.menu_frame, this.secretsFragment).commit();
		}
}
