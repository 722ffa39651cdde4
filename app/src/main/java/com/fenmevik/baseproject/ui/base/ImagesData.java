/*
 * Plain data holder: string metadata plus a list of CameraShow.ImageIntro, created empty so
 * callers can append to it at once.
 */
package com.fenmevik.baseproject.ui.base;

import com.fenmevik.baseproject.CameraShow;

import java.util.ArrayList;

public class ImagesData {
	public String title;
	public String width;
	public String height;
	public String id;
	public String type;
	public String imageIcon;
	public ArrayList<CameraShow.ImageIntro> images = new ArrayList<CameraShow.ImageIntro>();
	

}
