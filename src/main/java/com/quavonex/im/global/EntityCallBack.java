/*
 * Callback reporting download progress as current and total sizes, plus completion.
 */
package com.quavonex.im.global;

/**
 * 
 * 下载回调函数
 */
public interface EntityCallBack {
	void callBack(long curSize, long totalSize, boolean isComplete);
}
