/*
 * Fetches an image over HTTP, either saving it to a file or decoding it into a Bitmap scaled down
 * to fit an ImageView. The file variant copies the response body to disk in 512-byte chunks and
 * returns whether the copy finished. The Bitmap variant reads one buffered stream twice: a first
 * decode reads only the image bounds, and a second decode uses a sample size from ImageSizeUtil.
 * Both print any exception and close their streams in finally.
 */
package com.fenmevik.common.imageload.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载工具类
 */
public class DownloadImgUtils {
	
	/**
	 * 根据url下载图片
	 * @param urlStr
	 * @param file
	 * @return
	 */
	public static boolean downloadImgByUrl(String urlStr, File file) {
		// Streams start as null so that finally closes only the streams that were actually opened.
		FileOutputStream fos = null;
		InputStream is = null;
		boolean ok = false;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			byte[] buf = new byte[512];
			int len = 0;
			// read returns -1 at end of stream, and only len bytes are written because the last
			// chunk can be partial.
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.flush();
			ok = true;
			// finally still runs after this return, so both streams are closed before the caller
			// gets true.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null){
					is.close();
				}
			} catch (IOException e) {
			}
			try {
				if (fos != null){
					fos.close();
				}
			} catch (IOException e) {
			}
		}
		// This line is reached only after an exception, when ok is still false.
		return ok;
	}
	
	/**
	 * 根据URL下载图片
	 * @param urlStr
	 * @param imageView
	 * @return
	 */
	public static Bitmap downloadImgByUrl(String urlStr,ImageView imageView) {
		FileOutputStream fos = null;
		InputStream is = null;
		boolean ok = false;
		HttpURLConnection conn = null;
		Bitmap bitmap = null;
		
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			is = new BufferedInputStream(conn.getInputStream()); 
			// Marks with no read limit, so reset() below works however far the bounds pass reads.
			is.mark(Integer.MAX_VALUE);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this call fills only the size fields of opts and
			// returns no pixels, but it still consumes bytes from the stream.
			BitmapFactory.decodeStream(is,null,opts);
			
			ImageSizeUtil.ImageSize imageSize = ImageSizeUtil.getImageViewSize(imageView);		
			// A sample size of 4, for example, decodes to a quarter of the width and a quarter of
			// the height.
			opts.inSampleSize = ImageSizeUtil.caculateInSampleSize(opts, imageSize.width, imageSize.height);
			// This must be cleared, or the second decode would again return no pixels.
			opts.inJustDecodeBounds = false;
			// Rewinds to the mark so the second decode sees the stream from its start.
			is.reset();
			bitmap = BitmapFactory.decodeStream(is, null, opts);		
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null){
					is.close();
				}
			} catch (IOException e) {
			}
			try {
				if (ok){
					fos.close();
				}
			} catch (IOException e) {
			}
		}
		// The result is null if any step threw or the decode failed.
		return bitmap;
	}
	
}
