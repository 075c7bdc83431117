/*
 * Hosts an EventView. onCreate creates the view, installs its content view and then calls load()
 * on it. Both background task hooks are empty.
 */
package com.velvaza.dibits.main;

import android.os.Bundle;

import com.velvaza.dibits.frame.DibitsActivity;
import com.velvaza.dibits.view.EventView;

public class EventActivity extends DibitsActivity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EventView event = new EventView();
		this.setContentView(event.getContentView());
		event.load();
		
	}

	@Override
	protected void doTaskInBackground() {
		
	}

	@Override
	protected void doAfterTaskComplete() {
		
	}
}
