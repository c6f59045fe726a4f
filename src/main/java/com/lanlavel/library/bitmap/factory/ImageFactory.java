package com.lanlavel.library.bitmap.factory;

import android.graphics.Bitmap;

/**
 * 图片其他 接口 其他特殊处理 可 直接继承 ImageFactory
 * 
 */
public interface ImageFactory {
	/**
	 * Builds a bitmap from bgBitmap for special processing.
	 */
	public Bitmap createBitmap(Bitmap bgBitmap);
}
