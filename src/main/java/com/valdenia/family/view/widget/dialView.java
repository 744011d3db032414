/*
 * Draws a half-circle dial with a background arc from 180 degrees sweeping 180, a progress arc
 * sweeping progress degrees from the same start, and a rotated bitmap marker on the circle at
 * angleOfMoveCircle. addProgress advances the arc and the marker together and wraps both back to
 * the start.
 */
package com.valdenia.family.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valdenia.family.R;
import com.valdenia.family.util.DeviceInfoHelper;

public class dialView extends View {

	// 直径
	private int diameter = (int) (210 * DeviceInfoHelper.screenDensity);

	// 背景圆弧画笔
	private int bgStrokeWidth = 15;
	private int bgColor = getResources().getColor(R.color.android_hold);

	// 进度条颜色
	private int barColor = getResources().getColor(R.color.pale_orange);
	
	// 进度值
	private int progress = 0;

	//指示图标相关
	private int angleOfMoveCircle = 180;
	private int startAngle = 180;
	/**
	 * Used both as the sweep of the background arc and as the limit that resets progress.
	 */
	private int endAngle = 180;

	//View与圆弧背景
	private Paint mPaintBar = null;
	private Paint mPaintBg = null;
	private RectF rectBg = null;

	public dialView(Context context) {
		super(context);
	}

	public dialView(Context context, AttributeSet attr) {

		super(context, attr);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		init(canvas);
	}

	private void init(Canvas canvas) {

		//计算相关参数
		rectBg = new RectF(15 * DeviceInfoHelper.screenDensity, 15 * DeviceInfoHelper.screenDensity, diameter,
				diameter);

		// At density 2 the arc bounds run from 30 to 420, so cx = cy = 225 and r = 195.
		int cx = (int) ((diameter + 15 * DeviceInfoHelper.screenDensity) / 2f);
		int cy = (int) ((diameter + 15 * DeviceInfoHelper.screenDensity) / 2f);
		int r = (int) ((diameter - 15 * DeviceInfoHelper.screenDensity) / 2f);

		//绘制背景圆弧
		mPaintBg = new Paint();
		mPaintBg.setAntiAlias(true);
		mPaintBg.setStyle(Paint.Style.STROKE);
		mPaintBg.setStrokeWidth(bgStrokeWidth);
		mPaintBg.setColor(bgColor); // 背景色
		// 绘制背景
		canvas.drawArc(rectBg, startAngle, endAngle, false, mPaintBg);

		// 绘制进度线
		mPaintBar = new Paint();
		mPaintBar.setAntiAlias(true);
		mPaintBar.setStyle(Paint.Style.STROKE);
		mPaintBar.setStrokeWidth(bgStrokeWidth);
		mPaintBar.setColor(barColor); // 进度条色
		// 绘制进度
		canvas.drawArc(rectBg, 180, progress, false, mPaintBar);

		// 根据指示图标位置计算坐标并绘制指示图标
		mPaintBar.setColor(Color.RED);
		// With 3.14 standing for pi, angle 180 puts the marker at (cx - r, cy), and 270 puts it at
		// (cx, cy - r), the top, because screen y grows downward.
		float point_width = (float) (cx + r * Math.cos(angleOfMoveCircle * 3.14 / 180));
		float point_height = (float) (cy + r * Math.sin(angleOfMoveCircle * 3.14 / 180));

		Bitmap bmp=BitmapFactory.decodeResource(getResources(),R.drawable.bicycle_circe_remove);

		Matrix matrix = new Matrix();
		matrix.postScale(1,1);
		// The rotation is the offset from the start angle, so at 180 the bitmap is drawn
		// unrotated.
		matrix.postRotate(angleOfMoveCircle-180,cx,cy);
		Bitmap dstbmp=Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),bmp.getHeight(),matrix,true);

		float x_point = point_width - bmp.getWidth()/4*3 + 12*DeviceInfoHelper.screenDensity*(angleOfMoveCircle-180)/180;
		float y_point = point_height - bmp.getHeight()/2 - 22*DeviceInfoHelper.screenDensity*(angleOfMoveCircle-180)/180;
		canvas.drawBitmap(dstbmp, x_point, y_point, null);
		// Requests another pass, so the dial keeps redrawing.
		invalidate();
	}

	/**
	 * 增加进度，此为对外公开的方法，其他地方通过这个方法来设置进度；超过终点后从头开始
	 *
	 * @param _progress 进度增量
	 */
	public void addProgress(int _progress)  {

		progress += _progress;
		angleOfMoveCircle +=_progress;
		System.out.println(progress);
		// For example, progress 170 plus 20 gives 190, which is over 180, so the progress and the
		// marker both return to the start; a progress of exactly 180 is kept.
		if (progress > endAngle) {
			progress = 0;
			angleOfMoveCircle = startAngle;
		}
		// postInvalidate lets callers use this method from threads other than the UI thread.
		postInvalidate();
	}

	/**
	 * The marker angle stays as it is, and no redraw is requested here.
	 */
	public void clearProgress() {
		progress = 0;
	}
}
