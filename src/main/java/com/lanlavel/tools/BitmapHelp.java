/*
 * Lazily creates one shared BitmapUtils on the first call and returns that same instance
 * afterwards, ignoring the later context arguments.
 */
package com.lanlavel.tools;

import android.content.Context;

import com.lanlavel.library.BitmapUtils;

public class BitmapHelp {
	
	private static BitmapUtils bitmapUtils;
	
	private BitmapHelp(){};

	public static BitmapUtils getBitmapUtils(Context appContext){		
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext, "tmp", 300, 2048);
		}

		return bitmapUtils;
	}
    
}
