package com.welvitra.common.update.listener;

import com.welvitra.common.update.pojo.UpdateInfo;

public interface OnUpdateListener {
	
	/**
	 * 开始检查回调函数
	 */
	public void onStartCheck();
	
	/**
	 * 完成检查回调函数
	 * @param info 
	 */
	public void onFinishCheck(UpdateInfo info);
	
	/**
	 * 开始下载回调函数
	 */
	public void onStartDownload();
	
	/**
	 * 正在下载回调函数
	 * @param percent 已下载长度占总长度的百分比
	 */
	public void onDownloading(int percent);
	
	/**
	 * 完成下载回调函数
	 */
	public void onFinshDownload();
	
}
