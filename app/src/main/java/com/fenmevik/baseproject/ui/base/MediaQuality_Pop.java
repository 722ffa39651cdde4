/*
 * A small popup listing two fixed quality labels, used by MediaController as its quality picker.
 * The row at mCurrentSelected is drawn yellow and the others white; setSelected changes that row
 * and redraws the list. A tapped row's index goes only to the registered onQualityChanged
 * callback, and the popup leaves its own selection unchanged. The owner therefore calls
 * setSelected before each showing, as MediaController does.
 */
package com.fenmevik.baseproject.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenmevik.baseproject.R;

import java.util.ArrayList;
import java.util.List;

public class MediaQuality_Pop extends PopupWindow implements AdapterView.OnItemClickListener {
	
	private Context       mContext = null;
	private ListView      mList    = null;
	private View          mRootView= null;
	
	private QualityAdapter          mAdapter           = null;
	private int                     mCurrentSelected   = 0;
	private List<String>            mQualityList       = new ArrayList<String>();
	//回调
	private onQualityChanged        mCallback          = null;

	public MediaQuality_Pop(Context ctx) {
		mContext = ctx;
		// Inflated with no parent, so the popup's size comes from setWidth and setHeight below.
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.quality_popwindow, null);
		setContentView(mRootView);
		setUpViews();
	}
	
	private void setUpViews(){
		mList = (ListView) mRootView.findViewById(R.id.quality_lstview);
		mList.setOnItemClickListener(this);
		
		// Row positions 0 and 1 are the indices passed to onChange; MediaController labels index 0
		// as low quality and anything else as high.
		mQualityList.add("\u6807 \u6e05");
		mQualityList.add("\u9ad8 \u6e05");
		
		
		mAdapter       =  new QualityAdapter();

		
		mList.setAdapter(mAdapter);
		
		// Fixed size in pixels; MediaController reads these through getWidth and getHeight to
		// centre the popup above its button.
		setWidth(150);
		setHeight(120);
	}
	
	public void setSelected(int index){
		mCurrentSelected = index;
		mAdapter.notifyDataSetChanged();
	}
	
	public interface onQualityChanged{
		public void onChange(int index);
	}
	
	private class QualityAdapter extends BaseAdapter{
		

		@Override
		public int getCount() {
			return mQualityList.size();
		}

		@Override
		public Object getItem(int position) {
			return mQualityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			// A recycled row reuses the holder in its tag, or gets a new holder if the tag is
			// missing. Text and colour are always reset, because a recycled row may still show
			// another position's state.
			ViewHolder mHolder = new ViewHolder();
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.single_text_item, null);
				mHolder.qualityName = (TextView) convertView.findViewById(R.id.quality_type);
				mHolder.qualityName.setText(mQualityList.get(pos));
				convertView.setTag(mHolder);
			}else{
				mHolder = (ViewHolder)convertView.getTag();
				if(mHolder == null){
					mHolder = new ViewHolder();
					mHolder.qualityName = (TextView) convertView.findViewById(R.id.quality_type);
				}
				mHolder.qualityName.setText(mQualityList.get(pos));
			}
			if(mCurrentSelected == pos){
				mHolder.qualityName.setTextColor(mContext.getResources().getColor(R.color.yellow));
			}else{
				mHolder.qualityName.setTextColor(mContext.getResources().getColor(R.color.white));
			}
			
			return convertView;
		}
		
		private class ViewHolder{
			public TextView qualityName = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		// Only the callback is told; the highlight changes when the owner calls setSelected.
		if(mCallback != null)
			mCallback.onChange(index);
		
	}
	public void setQualityCallback(onQualityChanged listener){
		mCallback = listener;
	}

}
