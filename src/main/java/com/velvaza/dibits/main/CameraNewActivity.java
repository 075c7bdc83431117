/*
 * Screen that shows the camera layout, looks up its back button and layer container, and starts
 * the inherited task through RunTask. It wires the back button to finish(), which this class
 * overrides with an empty body.
 */
package com.velvaza.dibits.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velvaza.dibits.R;
import com.velvaza.dibits.frame.DibitsActivity;

public class CameraNewActivity extends DibitsActivity {

	private Button backButton;
	private LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activityview_camera);
		
		backButton = (Button)findViewById(R.id.btn_back);
		
		layout = (LinearLayout)findViewById(R.id.layer);
		
		RunTask();
		
		setOnClickListener();
	}
	
	private void setOnClickListener()
  {
    backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
  }

	@Override
	protected void doTaskInBackground() {

	}

	@Override
	protected void doAfterTaskComplete() {

	}
	
	public void finish(){
	}

}
