/*
 * A ListView that measures itself to the full height of its rows so it can sit inside another
 * list's row.
 */
package com.valdenia.family.activity.personinfo.chart.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of one day's readings inside a history row (chart_history_listview): it is as tall as
 * all its rows, since a list inside a list row would otherwise show only its first row.
 */
public class DayListView extends ListView {

	public DayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, since its top two
		// bits hold the mode; AT_MOST with it lets every row fit.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
