package com.fenmevik.baseproject.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Round image loaded by Volley's ImageLoader (setImageUrl, default and error images come from
 * NetworkImageView); the picture is clipped to the largest circle that fits the view.
 */
public class CircleImageView extends NetworkImageView {
	private final Path mCircle = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mCircle.reset();
		// The radius is half the shorter side, so a 200x100 view shows a centred circle 100 px
		// across.
		mCircle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save/restore keeps the clip from affecting anything drawn after super.onDraw.
		canvas.save();
		canvas.clipPath(mCircle);
		super.onDraw(canvas);
		canvas.restore();
	}
}
