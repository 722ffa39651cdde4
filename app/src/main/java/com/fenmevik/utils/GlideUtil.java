package com.fenmevik.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Glide 加载图片
 */
public class GlideUtil {
	public static void loadImage(Context context, String url, ImageView imageView) {
		Glide.with(context).load(url).into(imageView);
	}

	/** Loads the image at most width x height pixels. */
	public static void loadImage(Context context, String url, ImageView imageView, int width, int height) {
		Glide.with(context).load(url).override(width, height).into(imageView);
	}
}
