/*
 * Horizontal scroller whose cells are each a quarter of its measured width. Touch events must be
 * fed in through commOnTouchEvent. It scrolls by the finger's movement, and at either end it
 * shifts the inner layout by half that movement. On up or cancel it snaps to the nearest cell,
 * reports a mode through displayCallback, and animates the inner layout back. computeScroll then
 * performs the smooth scroll to the snap position set on release.
 */
package com.fenmevik.baseproject.ui.base;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class MHorizontalScrollView extends HorizontalScrollView {
	// 包含的xml view
	private View inner;
	// 用于存储坐标
	private float x;
	/**
	 * Added in the constructor before any inflated children, so it is child 0 and becomes inner in
	 * onFinishInflate.
	 */
	private LinearLayout mRoot = null;
	/**
	 * Bounds of inner before an edge drag. It stays empty until the first drag at an end, and
	 * animation() empties it again.
	 */
	private Rect normal = new Rect();
	/**
	 * 2 when snapped to scroll 0, 1 when snapped two cells in, 3 elsewhere. It is passed to
	 * displayDirectionImageView.
	 */
	private int showImageMode = 2;
	/**
	 * Set on release together with snapX, and cleared by the next computeScroll after it starts
	 * smoothScrollTo(snapX).
	 */
	private boolean isStop = false;
	private Scroller mScroller = null;
	private int snapX = 0;
	private displayCallback DPCallback;

	private final int mDisplayRowCount = 4;
	private int mSingleWidth = 0;
	/**
	 * Updated in each onMeasure and read by addChildView.
	 */
	private int mTotalWidth = 0;

	/**
	 * 显示方向的回调接口
	 * 
	 */
	public interface displayCallback {
		void displayDirectionImageView(int manDirection);

		void changeBGWhenMoving();
	}

	public MHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRoot = new LinearLayout(context);
		mRoot.setOrientation(LinearLayout.HORIZONTAL);
		mRoot.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		addView(mRoot);

		mScroller = new Scroller(context);
	}

	@Override
	protected void onFinishInflate() {
		// inner is set only here, during inflation, and commOnTouchEvent dereferences it.
		if (getChildCount() > 0) {
			inner = getChildAt(0);
		}
		System.out.println("getChildCount():" + getChildCount());
	}

	public void addChildView(View view) {

		// Each child gets the last measured width divided by 4, so a child added before the first
		// measure gets a width of 0.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mTotalWidth
				/ mDisplayRowCount,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		view.setLayoutParams(lp);
		mRoot.addView(view);
		invalidate();
	}

	/**
	 * 设置显示回调
	 * 
	 * @param DPCL
	 */
	public void setDisplayBack(displayCallback DPCL) {
		this.DPCallback = DPCL;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	public void commOnTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		// 按下
		case MotionEvent.ACTION_DOWN:
			x = ev.getX();
			break;
		// 滑动
		case MotionEvent.ACTION_MOVE:
			if (DPCallback != null) {
				DPCallback.changeBGWhenMoving();
			}

			// 滑动使用scrollBy
			float preX = x;
			float nowX = ev.getX();

			// The value is positive when the finger moves left. Moving from x=100 to x=80 gives
			// 20, so the content scrolls 20px forward.
			int deltaX = (int) (preX - nowX);

			// Scrolls on the x axis by the finger's horizontal motion.
			scrollBy(deltaX, 0);
			// 更新坐标
			x = nowX;
			// 当里面的布局移动完成后，判断是否移动，否则不移动
			if (isNeedMove()) {
				// 初始化头部矩形
				if (normal.isEmpty()) {
					// 保留上下左右最初的位置
					normal.set(inner.getLeft(), inner.getTop(),
							inner.getRight(), inner.getBottom());
				}
				// At an end, inner moves by half the drag in the finger's direction. A delta of
				// -20 at scroll 0 shifts it 10px right, and normal remembers where to return it.
				int currentleft = inner.getLeft() - deltaX / 2;
				// 移动布局
				inner.layout(currentleft, inner.getTop(), inner.getRight()
						- deltaX / 2, inner.getBottom());
			}
			break;
		// 手指松开
		case MotionEvent.ACTION_CANCEL:
		// Cancel falls through to up, so an interrupted gesture still snaps and springs back.
		case MotionEvent.ACTION_UP:
			doActionByUp();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mTotalWidth = MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	public void computeScroll() {
		if (isStop) {
			smoothScrollTo(snapX, 0);
			isStop = false;
		}
		super.computeScroll();
	}

	// 手指松开时滚动到最近的分格位置
	private void doActionByUp() {

		// Snap cells are a quarter of the width, as used for child sizing; width 400 gives 100px
		// cells, and scrollX 260 snaps to 300.
		int singleWidth = getWidth() / mDisplayRowCount;

		int count = this.getScrollX() / (getWidth() / mDisplayRowCount);

		if (this.getScrollX() % singleWidth >= singleWidth / 2) {
			isStop = true;
			scrollTo((count + 1) * singleWidth, 0);
			snapX = (count + 1) * singleWidth;

		} else {
			isStop = true;
			scrollTo(count * singleWidth, 0);
			snapX = count * singleWidth;

		}
		// Reads the scroll after scrollTo, so the mode reflects the snapped cell. With width 400,
		// a snap to 200 gives mode 1.
		if (this.getScrollX() == 0) {
			showImageMode = 2;
		} else if (this.getScrollX() == singleWidth * (mDisplayRowCount / 2)) {
			showImageMode = 1;
		} else {
			showImageMode = 3;
		}

		if (DPCallback != null) {
			DPCallback.displayDirectionImageView(showImageMode);
		}
		// 使用动画回退
		if (isNeedAnimation()) {
			animation();
		}
	}

	// 设置动画
	public void animation() {
		// Only the top is animated from its current value to normal.top. The horizontal offset is
		// reset at once by the layout call below.
		TranslateAnimation ta = new TranslateAnimation(0, 0, inner.getTop(),
				normal.top);
		ta.setDuration(200);
		inner.startAnimation(ta);
		// 设置回到正常的布局位置
		inner.layout(normal.left, normal.top, normal.right, normal.bottom);
		// Emptying normal makes isNeedAnimation false until the next drag at an end records fresh
		// bounds.
		normal.setEmpty();

	}

	// 是否需要开启动画
	public boolean isNeedAnimation() {
		return !normal.isEmpty();
	}

	// 是否需要移动布局
	public boolean isNeedMove() {
		// offset is the largest possible scrollX, so the check is true only at the left or right
		// end of the content.
		int offset = inner.getMeasuredWidth() - getWidth();
		int scrollX = getScrollX();
		if (scrollX == 0 || scrollX == offset) {
			return true;
		}
		return false;
	}
}
