/*
 * Inflates the desktop layout into a grid of menu entries read from
 * BaseApplication.getmMenuItemData(). Each entry shows its name and an icon loaded through
 * AsyncImageLoader. Choosing an entry stores its index in the static mChooseId and forwards it to
 * the registered onChangeViewListener. Clicking the column text view toggles the popup held in
 * mWindow. Callers display the view returned by getView().
 */
package com.fenmevik.baseproject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.utils.AsyncImageLoader;

import java.util.ArrayList;

public class Desktop {
	/**
	 * Because it is static, the last chosen index is shared by every Desktop instance.
	 */
	public static int mChooseId = 0;// index of the chosen desktop item

	public GridView mDisplay;
	private View mDesktop;
	public ArrayList<String> mFavorite;
	public Context mContext;
	private TextView mShowColumn;
	PopupWindow mWindow;

	public Desktop(Context context) {
		mContext = context;
		mDesktop = LayoutInflater.from(context).inflate(R.layout.desktop, null);
		findViewById();
		// Listeners and the adapter are attached after findViewById, which sets the mDisplay and
		// mShowColumn fields they use.
		setListener();
		DeskItemsAdpter adapter = new DeskItemsAdpter(mContext);
		mDisplay.setAdapter(adapter);
	}

	private void findViewById() {
		mDisplay = (GridView) mDesktop.findViewById(R.id.desktop_list);
		mShowColumn = (TextView) mDesktop.findViewById(R.id.column);
	}

	private void setListener() {
		mShowColumn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onColumnClick();
			}
		});

		// remember the chosen item and notify the listener
		mDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View column_layout,
					int index, long arg3) {
				mChooseId = index;
				// Having no listener is allowed; the index is still recorded.
				if (mOnChangeViewListener != null)
					mOnChangeViewListener.onChangeView(index);
			}

		});
	}

	public View getView() {
		return mDesktop;
	}

	/**
	 * Listener notified when a desktop item is chosen
	 */
	public static interface onChangeViewListener {

		public void onChangeView(int index);
	}

	public onChangeViewListener mOnChangeViewListener;

	public void setOnChangeViewListener(onChangeViewListener listener) {
		mOnChangeViewListener = listener;
	}

	public void onColumnClick() {
		// mWindow must be assigned before the column view is clicked, because it is used without a
		// null check. The popup opens 20 pixels below mShowColumn, and a second click dismisses
		// it.
		if (!mWindow.isShowing())
			mWindow.showAsDropDown(mShowColumn, 0, 20);
		else
			mWindow.dismiss();
	}

	public class DeskItemsAdpter extends BaseAdapter {

		public DeskItemsAdpter(Context context) {

		}

		@Override
		public int getCount() {
			// The count reads the shared menu data on every call, and null data gives an empty
			// grid.
			return BaseApplication.getmMenuItemData() == null ? 0 : BaseApplication.getmMenuItemData().size();
		}

		@Override
		public String getItem(int position) {
			// Rows read their data straight from the menu list by position, not through getItem.
			return "";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder mHolder;
			// A recycled row keeps its ViewHolder in its tag, so the icon and type lookups run
			// only when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.desktop_item, null);
				mHolder = new ViewHolder(convertView);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			mHolder.summery.setText(BaseApplication.getmMenuItemData().get(position).getName());

			// A new loader is created for every bind, and it loads the entry's getIcon value into
			// the holder's ImageView.
			AsyncImageLoader mImageLoader = new AsyncImageLoader(mContext);
			// load the icon image
			mImageLoader.loadDrawable(BaseApplication.getmMenuItemData().get(position).getIcon(),
					mHolder.icon);
			convertView.setTag(mHolder);
			return convertView;
		}

		/**
		 * Description: an internal Holder class for saving time
		 */
		private class ViewHolder {
			ImageView icon;
			TextView summery;

			ViewHolder(View baseView) {
				icon = (ImageView) baseView.findViewById(R.id.icon);
				summery = (TextView) baseView.findViewById(R.id.type);
			}
		}

	}
}
