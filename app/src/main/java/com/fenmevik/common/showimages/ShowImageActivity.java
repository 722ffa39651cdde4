/*
 * Shows the image paths from the "data" extra in a grid backed by ChildAdapter. On confirm, it
 * broadcasts the adapter's selected items and finishes. Selection changes come back through
 * updateSelectCount, which only resets the title to a fixed string.
 */
package com.fenmevik.common.showimages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenmevik.commframe.R;
import com.fenmevik.common.utils.CommonUtil;
import com.fenmevik.common.utils.Constants;

import java.io.Serializable;
import java.util.List;

/**
 * 查看本地所有图片的activity
 */
public class ShowImageActivity extends Activity implements View.OnClickListener,GalleryItemCallback {

	private GridView mGridView;
	private List<String> list;
	private ChildAdapter adapter;
	private TextView mTitle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image_activity);
		findViewById(R.id.select_confirm_btn).setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.child_grid);
		// getStringArrayListExtra returns null when the extra is absent, and the result is passed
		// to the adapter unchanged.
		list = getIntent().getStringArrayListExtra("data");

		mTitle = (TextView) findViewById(R.id.imagesmgr_title_tv);
		adapter = new ChildAdapter(this, list,mGridView);
		adapter.setCallback(this);
		mGridView.setAdapter(adapter);
		updateTitle();
	}
	
	/**
	 * 更新标题
	 */
	private void updateTitle() {
		mTitle.setText(R.string.title_image_manager);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if(R.id.select_confirm_btn == v.getId()){
			// A null or empty selection sends no broadcast; a toast appears instead and the screen
			// stays open.
			if(null != adapter && null != adapter.getSelectItems() && adapter.getSelectItems().size()>0){
				Intent itn = new Intent(Constants.BROADCASTNAME);
				// The cast selects the Serializable overload of putExtra.
				itn.putExtra(Constants.INTENTDATA, (Serializable)adapter.getSelectItems());
				sendBroadcast(itn);
				finish();
			}else{
				CommonUtil.showToast(ShowImageActivity.this, R.string.image_upload_lessNum_string, "");
			}
		}else if(v.getId() == R.id.select_back_btn){
			finish();
		}
	}

	@Override
	public void updateSelectCount(int selectCount) {
		updateTitle();
	}
}
