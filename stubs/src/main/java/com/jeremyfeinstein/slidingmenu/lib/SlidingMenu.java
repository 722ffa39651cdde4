// Stand-in for SlidingMenu: a menu lying behind the content; the content slides right to show it,
// by toggle() or by dragging it (from anywhere in TOUCHMODE_FULLSCREEN, from the left edge in
// TOUCHMODE_MARGIN, not at all in any other mode, e.g. 2). setContent shows the new content.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Only a left menu exists in this stub; the real SlidingMenu also offers right and both-side menus
 * through setMode.
 */
public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final int touchSlop;
	private final int margin;
	private int behindOffset;
	private int touchMode = TOUCHMODE_MARGIN;
	private boolean showing;
	private boolean dragging;
	private float downX, downY, startTranslation;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		above.setClickable(true);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(INVISIBLE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		margin = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	/** The width of content left in sight while the menu shows. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		behind.setPadding(0, 0, offset, 0);
		if (showing) {
			above.setTranslationX(openX());
		}
	}

	public void setMenu(View menu) {
		behind.removeAllViews();
		detach(menu);
		behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View content) {
		if (content.getParent() != above) {
			above.removeAllViews();
			detach(content);
			above.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		slide(false);
	}

	public void setTouchModeAbove(int mode) {
		// Any value is stored here; the real SlidingMenu's setter throws IllegalStateException for
		// a mode other than margin, fullscreen or none.
		touchMode = mode;
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void toggle() {
		slide(!showing);
	}

	private static void detach(View v) {
		if (v.getParent() instanceof ViewGroup) {
			((ViewGroup) v.getParent()).removeView(v);
		}
	}

	private int openX() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, width - behindOffset);
	}

	private void slide(boolean open) {
		showing = open;
		if (open) {
			behind.setVisibility(VISIBLE);
		}
		above.animate().cancel();
		above.animate().translationX(open ? openX() : 0).setDuration(200).withEndAction(new Runnable() {
			public void run() {
				behind.setVisibility(showing ? VISIBLE : INVISIBLE);
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			startTranslation = above.getTranslationX();
			dragging = false;
			// While the menu shows, a touch on the content closes it.
			return showing && downX >= above.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			boolean mayDrag = showing || touchMode == TOUCHMODE_FULLSCREEN
					|| (touchMode == TOUCHMODE_MARGIN && downX < margin);
			if (mayDrag && (showing ? dx < -touchSlop : dx > touchSlop)
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				dragging = true;
				behind.setVisibility(VISIBLE);
			}
			return dragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return showing;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && showing && ev.getX() - downX < -touchSlop) {
				dragging = true;
			}
			if (dragging) {
				float x = startTranslation + ev.getX() - downX;
				above.setTranslationX(Math.max(0, Math.min(openX(), x)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				slide(above.getTranslationX() > openX() / 2);
			} else if (showing) {
				slide(false);
			}
			dragging = false;
			return true;
		}
		return false;
	}
}
