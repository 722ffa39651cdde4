/*
 * Serializable holder for ad data: lists of front and pause ad items, a total duration and a
 * count, all public fields that start out null or zero.
 */
package com.fenmevik.common.data;

import java.io.Serializable;
import java.util.List;

public class BroadCastInfo implements Serializable {

	/**
	 * 前置广告信息
	 */
	public List<BroadCastItem> frontBroadcast=null;
	
	/**
	 * 广告总时长
	 */
	public int totalDuration=0;
	
	/**
	 * 广告总个数
	 */
	public int broadcastCount=0;
	
	/**
	 * 暂停广告
	 */
	public List<BroadCastItem> pauseBroadcast=null;
	
}
