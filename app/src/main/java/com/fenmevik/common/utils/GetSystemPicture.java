/*
 * Shows a dialog at the bottom of the screen that offers camera capture or picking from storage,
 * for images or for video. It then starts the matching activity for result from the current parent
 * activity. One shared instance holds the dialog and its buttons, and getInstance re-points it at
 * each caller, so getInstance must come before ShowPicSelector. Results arrive in that activity's
 * onActivityResult under the SELECT_PIC_BY_* codes. Video capture and video picking share one
 * code.
 */
package com.fenmevik.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.fenmevik.commframe.R;
import com.fenmevik.common.showimages.LoadGallery;

public class GetSystemPicture {
	/**
	 * The single shared instance; it keeps a reference to the last activity passed to getInstance.
	 */
	private static GetSystemPicture mGetSystemPicture;

	private Button btn_take_photo, btn_pick_photo, btn_cancel;

	private Dialog mPicSelectorDialog;

	private Activity mParentActivity;

	public final static String KEY_PHOTO_PATH = "photo_path";
	/**
	 * These codes go to startActivityForResult, and the caller matches them in onActivityResult.
	 */
	public final static int SELECT_PIC_BY_TACK_PHOTO = 1;
	public final static int SELECT_PIC_BY_PICK_PHOTO = 2;
	public final static int SELECT_PIC_BY_PICK_VIDEO = 3;

	/**
	 * Keeps the activity passed to getInstance.
	 */
	private GetSystemPicture(Activity act) {
		mParentActivity = act;
	}

	/**
	 * Each call points the one instance at its activity, so dialogs and results go to the activity
	 * that asks.
	 */
	public synchronized static GetSystemPicture getInstance(Activity act) {
		// The method is synchronized, so concurrent first calls cannot create two instances.
		if (mGetSystemPicture == null) {
			mGetSystemPicture = new GetSystemPicture(act);
		}
		mGetSystemPicture.mParentActivity = act;
		return mGetSystemPicture;
	}

	/**
	 * 显示选择框
	 */
	public void ShowPicSelector(final String type) {

		View v = mParentActivity.getLayoutInflater().inflate(
				R.layout.pic_select_dialog, null);
		btn_take_photo = (Button) v.findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) v.findViewById(R.id.btn_pick_photo);
		// type must not be null, since equals is called on it here. Only "video" relabels the
		// buttons; other types keep the layout's text.
		if (type.equals("video")) {
			btn_take_photo.setText(R.string.do_camera);
			btn_pick_photo.setText(R.string.video_album);
		}
		btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPicSelectorDialog.dismiss();

			}
		});

		// 跳转到Dialog页面选择图片
		btn_pick_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if ("video".equals(type)) {
						Intent intent = new Intent();
						intent.setType("video/*");
						/* 使用Intent.ACTION_GET_CONTENT这个Action */
						intent.setAction(Intent.ACTION_GET_CONTENT);
						mParentActivity.startActivityForResult(intent,
								SELECT_PIC_BY_PICK_VIDEO);
					} else if ("image".equals(type)) {
						/* 获取sd卡图片 */
						Intent intent = new Intent(mParentActivity, LoadGallery.class);
						mParentActivity.startActivityForResult(intent,
								SELECT_PIC_BY_PICK_PHOTO);
					}
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				mPicSelectorDialog.dismiss();
			}
		});

		// 跳转到Dialog页面拍照选择图片
		btn_take_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					mPicSelectorDialog.dismiss();
					String state = Environment.getExternalStorageState();
					// 判断SD卡的状态
					if (state.equals(Environment.MEDIA_MOUNTED)) {

					}
					// Every type other than "image", not just "video", takes the video-capture
					// branch.
					if ("image".equals(type)) {

						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						/* 取得相片后返回本画面 */
						mParentActivity.startActivityForResult(intent,
								SELECT_PIC_BY_TACK_PHOTO);
					} else {
						
						Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						// A quality value of 1 asks the camera for high-quality video.
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						// Captured video reuses the pick-video code, so the caller handles
						// captured and picked video alike.
						mParentActivity.startActivityForResult(intent, SELECT_PIC_BY_PICK_VIDEO);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				mPicSelectorDialog.dismiss();
			}
		});

		// Dialog
		mPicSelectorDialog = new Dialog(mParentActivity,
				R.style.CustomDialogNew);
		mPicSelectorDialog.setContentView(v);
		WindowManager.LayoutParams layoutParams = mPicSelectorDialog.getWindow()
				.getAttributes();
		layoutParams.x = 0;
		layoutParams.y = -1000;
		layoutParams.gravity = Gravity.BOTTOM;
		// The large minimum width, in pixels, stretches the content as wide as the window allows.
		v.setMinimumWidth(10000);
		// layoutParams is the window's own attribute object, and this call reapplies it after the
		// edits above.
		mPicSelectorDialog.onWindowAttributesChanged(layoutParams);
		// A tap outside the dialog dismisses it without starting any activity.
		mPicSelectorDialog.setCanceledOnTouchOutside(true);
		mPicSelectorDialog.show();
	}

}
