/*
 * Shows the about screen's layout, and GoBack, given the clicked view, finishes the activity to
 * close it.
 */
package com.tortatec.perfectvocal;

import android.os.Bundle;
import android.view.View;

public class About extends android.support.v4.app.FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

	public void GoBack(View view) {
		finish();
	}
}
