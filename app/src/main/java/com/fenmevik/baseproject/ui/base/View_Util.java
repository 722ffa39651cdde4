/*
 * Integer codes that identify page types. The values are not unique: JINCAI_SHITIN and CAMERASHOW
 * are both 5, HOST and SKYROOM both 6, and PAIKE and BROKEINFOR both 9, so comparing a code cannot
 * tell the two names in each pair apart.
 */
package com.fenmevik.baseproject.ui.base;

public class View_Util {
	
	/**
	 * 页面类型标识
	 *
	 */
	public static final int         INFORMATION     = 0;
	public static final int         LEADER_FACE     = 1;
	public static final int         LIVE     		= 2;
	public static final int         RADIO        	= 3;//音响中心
	public static final int         YINXIANG_ZJ     = 4;//专辑
	public static final int         JINCAI_SHITIN   = 5;//精采视图
	public static final int         HOST      		= 6;//集市
	public static final int         CAMERASHOW = 5;//摄客秀
	public static final int         SKYROOM     = 6;//天空纺缦
	public static final int         SMALL_SHIPIN = 7;//小视频
	public static final int         ACTIVITY = 8;//活动
	public static final int         PAIKE = 9;//拍客
	public static final int         BROKEINFOR = 9;//爆料啊
	public static final int         SELFCENTER = 10;//个人中心
	public static final int         ABOUTUS = 11;//关于我们
	public static final int         SYGD = 12;//摄影航拍
	public static final int         KANPP = 13;//看PP
	public static final int         VOTE = 14;//投票
}
