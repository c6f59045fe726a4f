/*
 * Replacement for the GifView library's GifImageType (com.ant.liao), written for this project: only the
 * constant the app uses. This GifView always decodes the whole file before showing it.
 */
package com.ant.liao;

public enum GifImageType {
	/** 读完整个文件再显示 */
	SYNC_DECODER
}
