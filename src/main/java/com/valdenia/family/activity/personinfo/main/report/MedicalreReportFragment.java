/*
 * Shows the report date from the "date" argument or today, and copies that text into a static
 * field other code can read.
 */
package com.valdenia.family.activity.personinfo.main.report;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdenia.family.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 体检报告的日期: 参数"date"，没有时为今天
 */
public class MedicalreReportFragment extends Fragment {
	/**
	 * Static, so it holds the text of the most recently created view and is shared by all
	 * instances.
	 */
	public static String date_text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medicalre_report, container, false);
		TextView date = (TextView) view.findViewById(R.id.medicalre_report_date);
		// Arguments are optional; a missing bundle and a missing "date" key both fall back to
		// today.
		String text = getArguments() == null ? null : getArguments().getString("date");
		if (text == null) {
			// Today is formatted with the default locale and time zone.
			text = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		}
		date_text = text;
		date.setText(text);
		return view;
	}
}
