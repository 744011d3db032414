/*
 * An ImageView that zooms its picture with a two-finger pinch, scaling its image matrix around the
 * pinch centre and keeping the zoom between 1x and 4x.
 */
package com.valdenia.family.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的大图ImageView
 */
public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

	private ScaleGestureDetector detector;
	private final Matrix matrix = new Matrix();
	/**
	 * Total zoom applied so far, relative to the fitted picture at the moment zooming began.
	 */
	private float scale = 1f;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		detector = new ScaleGestureDetector(context, this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		// While more than one finger is down, the base view gets a cancel instead of the event, so
		// a pinch never counts as a click; the event is always consumed either way.
		if (event.getPointerCount() > 1) {
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		} else {
			super.onTouchEvent(event);
		}
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector d) {
		float factor = d.getScaleFactor();
		// The raw factor is reduced so the total stays within 1..4: at scale 3.5 a factor of 1.5
		// would give 5.25, so next becomes 4 and the applied factor becomes 4/3.5, about 1.14.
		float next = Math.max(1f, Math.min(4f, scale * factor));
		factor = next / scale;
		scale = next;
		// On the first pinch the current fitted matrix is copied before switching to MATRIX, so
		// the zoom starts from what is on screen instead of jumping.
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
		setImageMatrix(matrix);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector d) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector d) {
	}
}
