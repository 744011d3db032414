/*
 * Fragment-hosting activity whose only override, the persistable-state onCreate, just calls the
 * superclass and sets no content.
 */
package com.valdenia.family.activity.personinfo.main;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;

public class TreatmentActivity extends FragmentActivity{
	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
	}
}
