/*
 * Shows the about screen from its layout, and the back button's handler closes the activity by
 * calling finish.
 */
package com.welvitra.welvitra.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.welvitra.welvitra.R;

public class AboutMeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutme);
	}
	
	public void backBtnSelected(View view){
		finish();
	}

}
