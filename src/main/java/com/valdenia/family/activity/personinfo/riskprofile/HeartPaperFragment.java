/*
 * Shows the heart_paper layout and, when its check_result button is tapped, asks the hosting
 * RiskActivity to swap this fragment for the next one.
 */
package com.valdenia.family.activity.personinfo.riskprofile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valdenia.family.R;

public class HeartPaperFragment extends Fragment implements View.OnClickListener {
	Button checkResult;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.heart_paper, container, false);
		checkResult = (Button) view.findViewById(R.id.check_result);
		checkResult.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {

		// This cast assumes the host is a RiskActivity. Any other host makes it fail when the
		// button is pressed.
		RiskActivity risk = (RiskActivity) getActivity();
		risk.ReplaceByResultFragment();
	}

}
