/*
 * Renders readings into a LineChartView, or hides the chart and shows the reminder panel when
 * there is no data. The constructor works in one pass. It adds one styled LineSet per row of datas
 * while tracking the largest value. It then derives the Y axis from that value and max through
 * step, draws the grid and the dashed average, and routes every tap to the callback before show.
 * step and parse are stateless helpers.
 */
package com.valdenia.family.activity.personinfo.chart;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;
import com.valdenia.family.activity.personinfo.chart.fragment.ChartViewFragment;

/**
 * Draws one or two series of readings into a williamchart LineChartView: one line per row of
 * datas over the labels, the Y axis from 0 up past the larger of the plotted values and max, and
 * the average as a dashed line. Mood charts use the fixed mood scale 0..4. With no data the
 * reminder panel is shown instead. A tap on the chart opens the history through the callback.
 */
public class LineChart {
	/** Line colours of the first and second series (legend colours too). */
	private static final int[] COLORS = { Color.parseColor("#3AB4F2"), Color.parseColor("#F29F3A") };

	private final LineChartView chartView;

	public LineChart(Activity ctx, LineChartView chartView, float[][] datas, String[] labels,
			TextView[] legends, String avg, String max, RelativeLayout remind, boolean isMood,
			final ChartViewFragment.CallBacks callBacks) {
		this.chartView = chartView;
		// Null data means nothing to draw; the constructor returns before any axis or listener is
		// set.
		if (datas == null) {
			chartView.setVisibility(View.GONE);
			if (remind != null) {
				remind.setVisibility(View.VISIBLE);
			}
			return;
		}
		float density = ctx.getResources().getDisplayMetrics().density;
		// Starting from max lets the axis reach max even when every reading is lower; a null or
		// unparsable max counts as 0.
		float top = parse(max);
		for (int i = 0; i < datas.length; i++) {
			String[] setLabels = new String[datas[i].length];
			for (int j = 0; j < setLabels.length; j++) {
				// One label per value; missing or null labels become empty strings so lengths
				// always match.
				setLabels[j] = labels != null && j < labels.length && labels[j] != null ? labels[j] : "";
			}
			LineSet set = new LineSet(setLabels, datas[i]);
			// Colors cycle, so a third series would reuse the first color.
			int color = COLORS[i % COLORS.length];
			set.setColor(color).setThickness(2 * density).setDotsColor(Color.WHITE)
					.setDotsStrokeColor(color).setDotsStrokeThickness(2 * density)
					.setDotsRadius(3 * density);
			chartView.addData(set);
			for (float v : datas[i]) {
				top = Math.max(top, v);
			}
			if (legends != null && i < legends.length && legends[i] != null) {
				legends[i].setTextColor(color);
			}
		}
		if (isMood) {
			chartView.setAxisBorderValues(0, 4, 1);
		} else {
			int step = step(top);
			// Rounds top up to whole steps, e.g. top 37 gives step 10 and bound 40, so the axis
			// runs 0, 10, 20, 30, 40.
			int bound = (int) Math.ceil(top / step) * step;
			// When top is 0, ceil gives 0 and the axis would collapse, so one step becomes the
			// upper bound.
			if (bound <= 0) {
				bound = step;
			}
			chartView.setAxisBorderValues(0, bound, step);
		}
		chartView.setYLabels(AxisController.LabelPosition.OUTSIDE);
		chartView.setLabelsColor(Color.GRAY);
		Paint grid = new Paint();
		grid.setColor(Color.parseColor("#E5E5E5"));
		grid.setStrokeWidth(density);
		chartView.setGrid(ChartView.GridType.HORIZONTAL, grid);
		float average = parse(avg);
		// An average of 0 or less, or one that fails to parse, draws no line.
		if (average > 0) {
			Paint avgPaint = new Paint();
			avgPaint.setStyle(Paint.Style.STROKE);
			avgPaint.setColor(Color.parseColor("#8BC34A"));
			avgPaint.setStrokeWidth(density);
			avgPaint.setPathEffect(new DashPathEffect(new float[] { 6 * density, 4 * density }, 0));
			chartView.setValueThreshold(average, average, avgPaint);
		}
		// A tap on a point and a tap anywhere on the view both open the history.
		chartView.setOnEntryClickListener(new OnEntryClickListener() {
			@Override
			public void onClick(int setIndex, int entryIndex, Rect rect) {
				callBacks.onChartOnCilck();
			}
		});
		chartView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBacks.onChartOnCilck();
			}
		});
		chartView.show();
	}

	/** A step of 1, 2 or 5 times a power of ten giving about four to five axis rows up to top. */
	private static int step(float top) {
		int[] bases = { 1, 2, 5 };
		// Zero, negative and NaN tops fail top > 0 and get step 1; the upper limit keeps p within
		// int range in the loop.
		if (!(top > 0) || top > 1e8f) {
			return 1;
		}
		// Tries 1, 2, 5, 10, 20, 50 and so on, returning the first step that fits top in at most
		// five rows: for 37, steps 1, 2 and 5 give 37, 18.5 and 7.4, then step 10 gives 3.7 and is
		// chosen.
		for (int p = 1; ; p *= 10) {
			for (int b : bases) {
				if (top / (b * p) <= 5) {
					return b * p;
				}
			}
		}
	}

	private static float parse(String value) {
		try {
			// Null, blank or non-numeric text becomes 0 instead of throwing.
			return value == null ? 0 : Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
