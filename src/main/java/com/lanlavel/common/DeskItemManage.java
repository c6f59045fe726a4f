/*
 * doItem takes a view and a DeskSecretsInfo; its body is empty.
 */
package com.lanlavel.common;

import android.view.View;

import com.lanlavel.models.DeskSecretsInfo;

public class DeskItemManage {

	
	public void doItem(View view,DeskSecretsInfo info){
	}
}
