/*
 * Serializable record of one ad: its click target, content URL, play time, type, and the URLs
 * reported at start and end. Its string fields default to empty, not null.
 */
package com.fenmevik.common.data;

import java.io.Serializable;

public class BroadCastItem implements Serializable {

	/**
	 * 广告点击跳转链接
	 */
	public String clickGotoUrl="";
	
	/**
	 * 广告内容地址URL
	 */
	public String contentUrl="";
	
	/**
	 * 播放时长
	 */
	public int playDuration=0;
	
	/**
	 * 广告类型
	 */
	public int broadcastType=0;
	
	/**
	 * 开始播放广告时回传的URL
	 */
	public String startBackSendUrl="";
	
	/**
	 * 结束播放广告时回传的URL
	 */
	public String endBackSendUrl="";
	
}
