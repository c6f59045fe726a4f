/*
 * Replacement for the GifView library's GifListener (com.ant.liao), written for this project: only the
 * callbacks the app implements.
 */
package com.ant.liao;

public interface GifListener {

	/** 开始播放时报告 GIF 的帧数 */
	void frameCount(int frame);

	/** 每播完一遍调用一次，playTime 是已播完的遍数（从 1 起） */
	void gifEnd(int playTime);
}
