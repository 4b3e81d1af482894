package com.dravenor.trialanyplayerwidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round knob with a marker at its angle, 0 to 300 degrees clockwise. 0 is 30 degrees clockwise
 * from straight down and 300 is 30 degrees short of it, so the gap is at the bottom. The knob turns
 * to the angle of the finger around its centre.
 */
public class RotaryKnobView extends View {

	public interface RotaryKnobListener {
		/**
		 * Called for each degree mark the marker passes: clockwise from 19 to 20 and anticlockwise
		 * from 20 to 19 both pass mark 20. direction is 1 clockwise, -1 anticlockwise.
		 */
		void onKnobChanged(int angle, int direction);
	}

	private RotaryKnobListener listener;
	private int angle = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RotaryKnobView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKnobListener(RotaryKnobListener listener) {
		this.listener = listener;
	}

	public void setRotorPosAngle(int angle) {
		this.angle = angle;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = Math.min(cx, cy);
		paint.setColor(Color.DKGRAY);
		canvas.drawCircle(cx, cy, r, paint);

		double marker = Math.toRadians(angle + 30);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(r / 8);
		canvas.drawLine(cx, cy, (float) (cx - r * Math.sin(marker)), (float) (cy + r * Math.cos(marker)), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A knob with no listener yet (nothing to control) stays where it is.
		if (!isEnabled() || listener == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			// then turns to the finger as a move does
		case MotionEvent.ACTION_MOVE:
			// Degrees clockwise from straight down, 0 to 360.
			double touch = Math.toDegrees(Math.atan2(getWidth() / 2f - event.getX(), event.getY() - getHeight() / 2f));
			if (touch < 0) {
				touch += 360;
			}
			int target = (int) touch - 30;
			// In the gap the knob stays at the end it is nearer, so it never jumps across.
			if (target < 0 || target > 300) {
				target = (angle > 150) ? 300 : 0;
			}
			turnTo(target);
			break;
		}
		return true;
	}

	private void turnTo(int target) {
		int direction = (target > angle) ? 1 : -1;
		// The listener may set the angle itself, so count on a copy.
		for (int a = angle; a != target; a += direction) {
			listener.onKnobChanged((direction > 0) ? a + 1 : a, direction);
		}
		angle = target;
		invalidate();
	}
}
