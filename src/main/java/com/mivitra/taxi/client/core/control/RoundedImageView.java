/*
 * Draws the image through a circular clip centred in the view, with the shorter side as its
 * diameter.
 */
package com.mivitra.taxi.client.core.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView that shows its picture clipped to a circle (avatars, vehicle photos).
 */
public class RoundedImageView extends AppCompatImageView {

	public final Path clipPath = new Path();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Cleared first because addCircle appends; the one path is reused on each draw.
		clipPath.reset();
		// A 100x60 view gets a circle at (50,30) with radius 30.
		clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore confine the clip to the image drawn between them.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
