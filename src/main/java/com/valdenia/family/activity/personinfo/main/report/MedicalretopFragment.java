/*
 * Inflates the report title bar, sets the title from the "title" argument and closes the host
 * activity when back is tapped.
 */
package com.valdenia.family.activity.personinfo.main.report;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdenia.family.R;

/**
 * 体检报告的标题栏: 返回按钮和标题(参数"title")
 */
public class MedicalretopFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medicalre_top, container, false);
		TextView title = (TextView) view.findViewById(R.id.medicalre_top_title);
		ImageView back = (ImageView) view.findViewById(R.id.medicalre_top_back);
		// Without arguments the title keeps the layout's own text.
		if (getArguments() != null) {
			title.setText(getArguments().getString("title"));
		}
		back.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Back is the only view with this listener, and it finishes the whole host activity, not
		// just this fragment.
		getActivity().finish();
	}
}
