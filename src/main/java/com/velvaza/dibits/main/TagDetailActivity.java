/*
 * Builds a TagDetailView for the tag id in the "tagID" extra, shows its content view and then
 * calls load on it; the background-task hooks of DibitsActivity are left empty.
 */
package com.velvaza.dibits.main;

import android.os.Bundle;

import com.velvaza.dibits.frame.DibitsActivity;
import com.velvaza.dibits.view.TagDetailView;

/**
 * Page of one tag (view.TagDetailView) for the "tagID" extra
 */
public class TagDetailActivity extends DibitsActivity {

	public static final String TAG_ID = "tagID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra gives tag id 0.
		int tagID = getIntent().getIntExtra(TAG_ID, 0);
		TagDetailView tagDetailView = new TagDetailView(tagID);
		this.setContentView(tagDetailView.getContentView());
		tagDetailView.load();
	}

	@Override
	protected void doTaskInBackground() {

	}

	@Override
	protected void doAfterTaskComplete() {

	}
}
