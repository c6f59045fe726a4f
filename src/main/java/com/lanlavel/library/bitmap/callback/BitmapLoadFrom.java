package com.lanlavel.library.bitmap.callback;

/**
 * Where a loaded bitmap came from: memory, disk, or its uri.
 */
public enum BitmapLoadFrom {

	/** 内存 */
	MEMORY_CACHE,

	/** 硬盘 */
	DISK_CACHE,

	/** 资源 */
	URI;
}
