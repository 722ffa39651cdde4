/*
 * Broadcast action, extra key and request code shared by the picture-selection screens.
 */
package com.fenmevik.common.utils;

public class Constants {
	public static final String BROADCASTNAME = "selectPicture";
	public static final String INTENTDATA = "intentdata";
	public static final int RESPONSE_SELECT_PICTURES = 102;
}
