/*
 * Wraps every base context with CalligraphyContextWrapper, so activities extending this class get
 * the Calligraphy library's font handling.
 */
package com.valdenia.family.activity.personinfo;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends FragmentActivity {
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
}
