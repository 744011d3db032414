/*
 * Builds the medical report screen by adding four fragments into fixed containers: a title bar, a
 * picture area, a report area and an upload area. It also reports resume and pause to Umeng
 * analytics.
 */
package com.valdenia.family.activity.personinfo.main.report;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class MedicalreportActivity extends BaseActivity{
	String date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicalreport);
		// One FragmentManager is used with a separate transaction per fragment. Each commit is
		// scheduled rather than run at once, so the fragments attach after this method returns.
		FragmentManager fragment_top = getFragmentManager();	
		MedicalretopFragment medicalreTop = new MedicalretopFragment();
		FragmentTransaction TransactionTop = fragment_top.beginTransaction();
		Bundle bundleTop = new Bundle();
		// The title text comes from a string resource and reaches the top fragment under the
		// "title" argument key.
		String title = getApplication().getString(R.string.report_inquities_medial_report_top);
		bundleTop.putString("title", title);
		medicalreTop.setArguments(bundleTop);
		TransactionTop.add(R.id.medicalre_top, medicalreTop);
		TransactionTop.commit();
		
		MedicalrePictureFragment medicalrePicture = new MedicalrePictureFragment();		
		FragmentTransaction TransactionPicture = fragment_top.beginTransaction();
		TransactionPicture.add(R.id.medicalre_picture,medicalrePicture);
		TransactionPicture.commit();
		
		MedicalreReportFragment medicalreReport = new MedicalreReportFragment();
		FragmentTransaction TransactionReport = fragment_top.beginTransaction();
		Bundle bundleReport = new Bundle();
		// Passes this activity's date field to the report fragment under the "date" key.
		bundleReport.putString("date", date);
		medicalreReport.setArguments(bundleReport);
		TransactionReport.add(R.id.medicalre_report, medicalreReport);
		TransactionReport.commit();
		
		MedicalreuploadFragment medicalreUpload = new MedicalreuploadFragment();
		FragmentTransaction TransactionUpload = fragment_top.beginTransaction();
		TransactionUpload.add(R.id.medicalre_upload, medicalreUpload);
		TransactionUpload.commit();
		
		String date_text = MedicalreReportFragment.date_text;
	
		
	}
	
	 public void onResume() {
		    super.onResume();
		    // MobclickAgent.onResume and onPause are called as a pair from the matching lifecycle
		    // methods for Umeng session tracking.
		    MobclickAgent.onResume(this);
		    
		   }
		   public void onPause() {
		    super.onPause();
		    MobclickAgent.onPause(this);
		    
		   }
}
