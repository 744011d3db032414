/*
 * Inflates the heart_result layout without attaching it to the container. RiskActivity shows this
 * fragment after the paper's button is pressed.
 */
package com.valdenia.family.activity.personinfo.riskprofile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdenia.family.R;

public class HeartTestFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.heart_result, container, false);
		return view;
	}

}
