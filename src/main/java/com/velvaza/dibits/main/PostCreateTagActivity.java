/*
 * An activity with no content; it overrides the two DibitsActivity task hooks with empty bodies.
 */
package com.velvaza.dibits.main;

import com.velvaza.dibits.frame.DibitsActivity;

public class PostCreateTagActivity extends DibitsActivity{

	@Override
	protected void doTaskInBackground() {
		
	}

	@Override
	protected void doAfterTaskComplete() {
		
	}
	
}
