/*
 * Feeds a grid of images, one cell per ImagesData entry, with each cell loading its imageIcon
 * through the shared loader in BaseApplication. setDataSource swaps in a new list and redraws the
 * grid at once.
 */
package com.fenmevik.baseproject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.baseproject.ui.base.ImagesData;

import java.util.ArrayList;

public class MyGridAdapter  extends BaseAdapter
{
	private Context mContext = null;
	
	public ArrayList<ImagesData> imgList = null;

	public MyGridAdapter(Context c, ArrayList<ImagesData> data)
	{
		mContext = c;
		imgList = data;
	}
	public int getCount()
	{
		return imgList.size();
	}
	public Object getItem(int position)
	{
		return imgList.get(position);
	}
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * Swaps in a new list and notifies, so the grid asks for getCount again and rebinds its
	 * visible cells.
	 */
	public void setDataSource(ArrayList<ImagesData> newImgData)
	{
		imgList = newImgData;
		notifyDataSetChanged();
	}

	public void clearCash()
	{
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vHolder = null;
    	
		// Inflates the view and builds the holder only for a new view; a recycled view reuses the
		// holder in its tag and skips the findViewById lookups.
		if( convertView == null )
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.staggergridview_item, null);
			
			vHolder = new ViewHolder();
			vHolder.img 	= (ImageView)convertView.findViewById(R.id.item_img);
			convertView.setTag(vHolder);
		}
		else
		{
			vHolder = (ViewHolder)convertView.getTag();
		}
		
		// Runs on every bind, because a recycled cell may still show the image of an earlier
		// position.
		BaseApplication.mImageLoader.loadBitmaps(vHolder.img, imgList.get(position).imageIcon);
		
		return convertView;
	}
	
	private class ViewHolder
	{
		public ImageView 	  img 	 	 = null;
	}
}
