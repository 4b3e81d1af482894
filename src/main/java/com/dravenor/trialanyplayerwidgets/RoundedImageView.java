/*
 * Clips an ImageView's drawing to a rounded rectangle. The path is rebuilt on every size change
 * and applied before the image draws.
 */
package com.dravenor.trialanyplayerwidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to a rectangle with rounded corners.
 */
public class RoundedImageView extends ImageView {

	private Path clip = new Path();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clip.reset();
		// Each corner radius is a tenth of its side, so a 200 by 100 view gets 20 by 10 corners.
		clip.addRoundRect(new RectF(0, 0, w, h), w / 10f, h / 10f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.clipPath(clip);
		super.onDraw(canvas);
	}
}
