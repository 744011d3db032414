/*
 * Draws a dashed circle with menu bitmaps and labels spaced evenly around it and a labelled center
 * bitmap, and reports taps as an index. The constructor stores the bitmaps and names, and
 * setupStones turns them into BigStone entries with starting angles. onMeasure derives the center,
 * ring radius and icon radius from the view's size, and computeCoordinates turns each angle into x
 * and y for onDraw. Every touch goes to a GestureDetector whose single-tap handler maps the point
 * to an index through getInCircle and passes it to the listener. personName needs at least as many
 * names as startMenu has bitmaps.
 */
package com.valdenia.family.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.db.chart.Tools;
import com.valdenia.family.R;

import java.util.ArrayList;

public class RoundSpinView extends View implements View.OnClickListener {
	/** 单个角度 */
	private int mDegreeDelta;
	/** 绘制虚线圆的画笔 */
	private Paint mPaint = new Paint();
	/** 各种按钮 */
	private BigStone mStones[];
	/** 中心点X的偏移量 */
	private int centerPointX = 0;
	/** 中心点Y的偏移量 */
	private int centerPointY = 0;
	/** 圆的半径 */
	private int mRadius = 0;
	/** 当前点击的第几个 */
	private int mCur = -1;

	private String centerName;

	private Bitmap centerBitmap;

	private ArrayList<String> personName;
	/** 菜单 */
	private ArrayList<Bitmap> startMenu;
	/** 触摸监听器 */
	private onRoundSpinViewListener mListener;

	private GestureDetector mGestureDetector;

	private PaintFlagsDrawFilter pfd;

	private int menuRadius;

	public RoundSpinView(Context context, ArrayList<Bitmap> startMenu,
			Bitmap centerBitmap, String centerName,
			ArrayList<String> personName, AttributeSet attrs) {
		super(context, attrs);
		this.startMenu = startMenu;
		this.personName = personName;
		this.centerBitmap = centerBitmap;
		this.centerName = centerName;

		if (attrs != null) {
			getContext().obtainStyledAttributes(attrs,
					R.styleable.RoundSpinView);
		}

		// Set on the canvas before each bitmap draw so scaled bitmaps are filtered and
		// antialiased.
		pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(Color.parseColor("#818181"));
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		float[] flaot = { 5, 5, 5, 5 };
		// 虚线的间隔
		// 第二个参数是虚线与实线的偏移量
		PathEffect effects = new DashPathEffect(flaot, 1);
		mPaint.setPathEffect(effects);

		mGestureDetector = new GestureDetector(getContext(),
				new MyGestureListener());
		setupStones();
	}

	public void notifyUpdate() {
	}

	private void setupStones() {
		mStones = new BigStone[startMenu.size()];
		// Integer split of the circle; for example, 7 items give 51° steps with 3° left over. An
		// empty menu list leaves the step at zero.
		mDegreeDelta = startMenu.isEmpty() ? 0 : 360 / startMenu.size();
		// Degrees with y growing downward, so 270 puts the first item straight above the center; 4
		// items get 270, 0, 90 and 180: top, right, bottom, left.
		int k = 270;
		for (int i = 0; i < startMenu.size(); i++) {
			BigStone stone = new BigStone();
			if (k >= 360) {
				k = k - 360;
			} else if (k < 0) {
				k = k + 360;
			}
			stone.angle = k;
			stone.textView = personName.get(i);
			stone.bitmap = startMenu.get(i);
			k += mDegreeDelta;
			mStones[i] = stone;
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// For a 1000 px wide view: centerPointX 500, ring radius 500 - 100 = 400, icon radius
		// (int)(500 / 5.5) = 90; both radii come from the width alone.
		centerPointX = getMeasuredWidth() / 2;
		centerPointY = getMeasuredHeight() / 2;
		mRadius = centerPointX - centerPointX / 5;
		menuRadius = (int) (centerPointX / 5.5);
		computeCoordinates();
	}

	private void computeCoordinates() {
		for (int i = 0; i < startMenu.size(); i++) {
			BigStone stone = mStones[i];
			// Angle 270 gives cos 0 and sin -1, so x equals the center and y lies one radius above
			// it.
			stone.x = centerPointX + (float) (mRadius * Math.cos(Math.toRadians(stone.angle)));
			stone.y = centerPointY + (float) (mRadius * Math.sin(Math.toRadians(stone.angle)));
		}
	}

	/**
	 * 计算当前位置的角度
	 * 
	 * @return 角度数值
	 */
	private int computeCurrentAngle(float currentMotionX, float currentMotionY) {
		int currentAngle = 0;
		// acos of the normalized x offset gives 0 to 180 and points above the center are negated,
		// giving -180 to 180; a point 100 px right and 100 px above yields -45. A point exactly on
		// the center gives 0/0, which the int cast turns into 0.
		float distance = (float) Math.sqrt((currentMotionX - centerPointX)
				* (currentMotionX - centerPointX)
				+ (currentMotionY - centerPointY)
				* (currentMotionY - centerPointY));
		currentAngle = (int) (Math.acos((currentMotionX - centerPointX)
				/ distance) * 180 / Math.PI);
		if (currentMotionY < centerPointY) {
			currentAngle = -currentAngle;
		}
		Log.d("RoundSpinView", "x:" + currentMotionX + ",y:" + currentMotionY
				+ ",degree:" + currentAngle);
		return currentAngle;
	}

	/**
	 * 计算角度象限
	 * 
	 * @param x
	 * @param y
	 * @return 象限
	 */
	private static int getQuadrant(double x, double y) {
		if (x >= 0) {
			return y >= 0 ? 1 : 4;
		} else {
			return y >= 0 ? 2 : 3;
		}
	}

	/**
	 * 旋转所有按钮
	 * 
	 * @param degrees 旋转角度
	 */
	private void rotateButtons(double degrees) {
		for (int i = 0; i < startMenu.size(); i++) {
			BigStone stone = mStones[i];
			// Subtracting the double from the int angle truncates the result, and one wrap
			// restores 0 to 359 for shifts within one turn: angle 10 rotated by 30 becomes -20,
			// then 340.
			stone.angle -= degrees;
			if (mStones[i].angle < 0) {
				mStones[i].angle = 360 + mStones[i].angle;
			} else if (mStones[i].angle >= 360) {
				mStones[i].angle -= 360;
			}
		}
		computeCoordinates();
		invalidate();
	}

	@Override
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas) {
		// With no menu items the ring and items are skipped, but the center bitmap and label are
		// still drawn, after the items so they sit on top.
		if (mStones.length != 0) {
			canvas.drawCircle(centerPointX, centerPointY, mRadius, mPaint);

			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.parseColor("#CECECE"));

			Path path = new Path();

			for (int i = 0; i < startMenu.size(); i++) {
				if (mStones[i].isVisible) {
					drawInCenter(canvas, mStones[i].bitmap, mStones[i].x,
							mStones[i].y);
					ondraw(canvas, mStones[i].x, mStones[i].y,
							mStones[i].textView);
				}
			}
		}
		drawInCenter(canvas, centerBitmap, centerPointX, centerPointY);
		ondraw(canvas, centerPointX, centerPointY, centerName);

	}

	public void ondraw(Canvas canvas, float centerPointX2, float centerPointY2,
			String centerName2) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#00CCCC"));
		paint.setStrokeWidth(3);
		paint.setTextSize(Tools.fromDpToPx(10));
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);

		RectF rectf = new RectF();

		// The label box sits below the point, and menuRadius / 10 and menuRadius / 5 are integer
		// divisions: with menuRadius 90 the box reaches 9 * 9.99 = 89.91 px to each side and runs
		// from 70 to 54 + 60 = 114 px below the point.
		rectf.left = (int) (centerPointX2 - menuRadius / 10 * 9.99);

		rectf.right = (int) (centerPointX2 + menuRadius / 10 * 9.99);

		rectf.top = (int) (centerPointY2 + 70);

		rectf.bottom = (int) (centerPointY2 + (menuRadius / 5 * 3) + 60);

		canvas.drawRoundRect(rectf, 30, 25, paint);

		Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
		// Centers the text vertically: half the space left after the font height, shifted by
		// -fontMetricsInt.top to go from the text's top to its baseline.
		int baseline = (int) (rectf.top
				+ (rectf.bottom - rectf.top - fontMetricsInt.bottom + fontMetricsInt.top)
				/ 2 - fontMetricsInt.top);
		Paint textPaint = new Paint();
		// 设置文字居中
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(Tools.fromDpToPx(9));
		textPaint.setColor(Color.parseColor("#ffffff"));

		canvas.drawText(centerName2, rectf.centerX() - 10, baseline, textPaint);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		// Consumes every event without calling super, so only the gesture detector reacts to
		// touches.
		return true;
	}

	/**
	 * 绘制到中心点
	 * 
	 * @param canvas
	 * @param b
	 *            bitmap
	 * @param startX
	 * @param startY
	 */
	private void drawInCenter(Canvas canvas, Bitmap b, float startX,
			float startY) {
		Rect rect = new Rect();
		// Scales the whole bitmap (null source rectangle) into a square of side 2 * menuRadius
		// centered on the point.
		rect.left = (int) (startX - menuRadius);
		rect.right = (int) (startX + menuRadius);
		rect.top = (int) (startY - menuRadius);
		rect.bottom = (int) (startY + menuRadius);
		canvas.setDrawFilter(pfd);
		canvas.drawBitmap(b, null, rect, mPaint);
	}

	/**
	 * 计算被点击的几号位置
	 * 
	 * @param x
	 * @param y
	 */
	private int getInCircle(int x, int y) {
		// Squared distances avoid a square root. A tap within menuRadius of the center returns
		// startMenu.size(), one past the last item, for the center; otherwise the first item whose
		// icon circle holds the tap wins, and -1 means no hit.
		int k = (x - centerPointX) * (x - centerPointX) + (y - centerPointY)
				* (y - centerPointY);
		int r = menuRadius * menuRadius;
		if (k >= r) {
			for (int i = 0; i < startMenu.size(); i++) {
				BigStone stone = mStones[i];
				int _x = (int) stone.x;
				int _y = (int) stone.y;
				if ((x - _x) * (x - _x) + (y - _y) * (y - _y) < r) {
					return i;
				}
			}

		} else {
			return startMenu.size();
		}
		return -1;
	}

	/**
	 * 设置回调接口
	 * 
	 * @param l
	 */
	public void setOnRoundSpinViewListener(onRoundSpinViewListener l) {
		mListener = l;
	}

	/**
	 * 小石头
	 * 
	 */
	class BigStone {
		/** 角度 */
		int angle;
		/** x坐标 */
		float x;
		/** y坐标 */
		float y;
		/** 是否可见 */
		boolean isVisible = true;

		String textView;

		Bitmap bitmap;
	}

	/**
	 * 触摸事件
	 * 
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		// 点击事件
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			// Only hits are reported and counted as handled; a miss returns false.
			boolean ret = false;
			int cur = getInCircle((int) event.getX(), (int) event.getY());
			if (cur != -1) {
				if (mListener != null) {
					mListener.onSingleTapUp(cur);
				}
				ret = true;
			}
			return ret;
		}
	}

	/**
	 * 回调接口
	 * 
	 */
	public interface onRoundSpinViewListener {
		/**
		 * position is an item index, or startMenu.size() for the center.
		 */
		public void onSingleTapUp(int position);
	}

	@Override
	public void onClick(View v) {
	}

}
