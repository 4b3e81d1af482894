package com.dravenor.trialanyplayerwidgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.player.anyplayertrial.R;

/**
 * A SeekBar turned upright: 0 at the bottom, the maximum at the top. The bar is laid out and drawn
 * as a horizontal one with width and height swapped, then rotated.
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			listener.onStartTrackingTouch(this);
			trackTouch(event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event.getY());
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event.getY());
			listener.onStopTrackingTouch(this);
			break;
		case MotionEvent.ACTION_CANCEL:
			listener.onStopTrackingTouch(this);
			break;
		}
		return true;
	}

	/**
	 * The track runs from the bottom padding (progress 0) up to the top padding (the maximum);
	 * the padding is the left and right one of the unturned bar.
	 */
	private void trackTouch(float y) {
		int length = getHeight() - getPaddingLeft() - getPaddingRight();
		int progress = Math.round(getMax() * (getHeight() - getPaddingLeft() - y) / length);
		progress = Math.max(0, Math.min(getMax(), progress));
		if (progress != getProgress()) {
			// SeekBar would report a change made from code as not the user's; report it once, as
			// the user's.
			super.setOnSeekBarChangeListener(null);
			setProgressAndThumb(progress);
			super.setOnSeekBarChangeListener(listener);
			listener.onProgressChanged(this, progress, true);
		}
	}

	/**
	 * Tints the bar and thumb with the main colour: 1 green, 2 blue, 3 pink. Tint lists came with
	 * SDK 21; older phones keep the default colours.
	 */
	public void setBackgroundAndThumb(int mainThemeCode, int sdk) {
		int colour = R.color.actionbar_green;
		if (mainThemeCode == 2) {
			colour = R.color.actionbar_blue;
		} else if (mainThemeCode == 3) {
			colour = R.color.actionbar_pink;
		}
		if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
			ColorStateList tint = ColorStateList.valueOf(getResources().getColor(colour));
			setProgressTintList(tint);
			setThumbTintList(tint);
		}
	}

	/**
	 * SeekBar places the thumb along its own width; onSizeChanged places it again along the
	 * height.
	 */
	public void setProgressAndThumb(int progress) {
		setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
}
