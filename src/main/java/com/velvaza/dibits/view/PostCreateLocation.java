/*
 * The owning PostCreateLocationActivity must call setActivity, setList and setAdapter. A tap on
 * row n then reads list.get(n), puts its name in the result as "locationName", sets RESULT_OK and
 * finishes the activity. The list given to setList must be the same one, in the same order, that
 * the adapter shows, since the row position indexes it directly.
 */
package com.velvaza.dibits.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvaza.dibits.main.PostCreateLocationActivity;
import com.velvaza.dibits.view.item.ViewProperty;
import com.velvaza.dibits2.client.entity.location.Location;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Places near the user; a tap returns the place's name ("locationName") to the post being written
 */
public class PostCreateLocation extends BaseLinearLayoutView {

	private ListView locationList;
	private ArrayList<Location> list;
	private PostCreateLocationActivity activity;

	public PostCreateLocation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected HashMap<String, ViewProperty> initViewProperty() {
		HashMap<String, ViewProperty> properties = new HashMap<String, ViewProperty>();
		properties.put("locationList", new ViewProperty(false));
		return properties;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No header or footer is added to locationList, so the position maps straight to
				// the list index.
				Location location = list.get(position);
				Intent data = new Intent();
				data.putExtra("locationName", location.getName());
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			}
		});
	}

	public void setActivity(PostCreateLocationActivity activity) {
		this.activity = activity;
	}

	public void setList(ArrayList<Location> list) {
		this.list = list;
	}

	public void setAdapter(PostCreateLocationActivity.LocationAdatper adapter) {
		locationList.setAdapter(adapter);
	}
}
