/*
 * Draws a light grey full circle with a white arc over it that shows a percentage, and reports
 * reaching 100 to one listener.
 */
package com.valdenia.family.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形下载进度：setProgress(0..100)，到100时通知onEnd
 */
public class CircleProgressView extends View {

	public interface onProgressListener {
		void onEnd();
	}

	private int progress;
	private onProgressListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleProgressView(Context context) {
		super(context);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnProgressListener(onProgressListener listener) {
		this.listener = listener;
	}

	public void setProgress(int progress) {
		// Values outside 0..100 are clamped, so 120 is drawn and reported as 100; onEnd runs on
		// every call that ends at 100, not only the first.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
		if (this.progress == 100 && listener != null) {
			listener.onEnd();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a twelfth of the width but at least 4 px, and the radius leaves a full
		// stroke of margin; a view too small for a positive radius draws nothing.
		float stroke = Math.max(4f, getWidth() / 12f);
		float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
		if (r <= 0) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setColor(Color.WHITE);
		oval.set(cx - r, cy - r, cx + r, cy + r);
		// The arc starts at the top and sweeps clockwise; progress 25 gives a 90 degree sweep.
		canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
	}
}
