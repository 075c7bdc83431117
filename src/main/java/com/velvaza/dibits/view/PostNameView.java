/*
 * Ties the search screen to PostNameActivity, which must be set with setActivity before any tap.
 * The search button copies the trimmed text into the input_thingname_default row, hides the
 * keyboard and calls loadThing; the footer's load-more calls loadData; setData and setAdapter
 * bring back the results. A tap on a result row or on input_thingname_default ends the activity
 * with RESULT_OK and the name under PostCreateActivity.THING_NAME.
 */
package com.velvaza.dibits.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvaza.dibits.main.PostCreateActivity;
import com.velvaza.dibits.main.PostNameActivity;
import com.velvaza.dibits.main.ToLoadMoreView;
import com.velvaza.dibits.util.Tools;
import com.velvaza.dibits.view.item.ViewProperty;
import com.velvaza.dibits2.client.entity.thing.Thing;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picks the name of the thing of a post: searches things by name, a tap on a result or on the typed name
 * returns it (PostCreateActivity.THING_NAME)
 */
public class PostNameView extends BaseLinearLayoutView {

	private EditText thingSearchText;
	private Button searchBtn;
	private TextView input_thingname_default;
	private ListView thingList;

	private ToLoadMoreView loadMoreView;
	private PostNameActivity activity;
	private ArrayList<Thing> things = new ArrayList<Thing>();

	public PostNameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected HashMap<String, ViewProperty> initViewProperty() {
		HashMap<String, ViewProperty> properties = new HashMap<String, ViewProperty>();
		properties.put("thingSearchText", new ViewProperty(false));
		properties.put("searchBtn", new ViewProperty(true));
		properties.put("input_thingname_default", new ViewProperty(true));
		properties.put("thingList", new ViewProperty(false));
		return properties;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		loadMoreView = new ToLoadMoreView(LayoutInflater.from(getContext()), new ToLoadMoreView.ToLoadingMore() {
			@Override
			public void loadMore(View view) {
				activity.loadData();
			}
		}, false, 0);
		// The load-more view sits inside a wrapper layout, so hiding the inner view collapses the
		// footer without removing it from the list.
		LinearLayout footer = new LinearLayout(getContext());
		footer.addView(loadMoreView.getView(), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The footer stays hidden until setFootViewVisibility shows it.
		loadMoreView.getView().setVisibility(View.GONE);
		thingList.addFooterView(footer);
		thingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past things.size() are the footer row and are ignored.
				if (position < things.size()) {
					returnThingName(things.get(position).getThingName());
				}
			}
		});
	}

	public void onClick_searchBtn(View v) {
		String name = thingSearchText.getText().toString().trim();
		// Blank or whitespace-only input is ignored and nothing is searched.
		if (name.length() > 0) {
			// The typed name becomes a tappable row, so the user can still pick it when the search
			// finds nothing.
			input_thingname_default.setText(name);
			input_thingname_default.setVisibility(View.VISIBLE);
			Tools.hideSoftInput(thingSearchText);
			activity.loadThing(name);
		}
	}

	public void onClick_input_thingname_default(View v) {
		String name = input_thingname_default.getText().toString().trim();
		if (name.length() > 0) {
			returnThingName(name);
		}
	}

	private void returnThingName(String name) {
		Intent data = new Intent();
		data.putExtra(PostCreateActivity.THING_NAME, name);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}

	public void setActivity(PostNameActivity activity) {
		this.activity = activity;
	}

	public void setData(ArrayList<Thing> things) {
		// Row taps index this list, so it must be the same list the adapter shows.
		this.things = things;
	}

	public void setAdapter(PostNameActivity.PostNameListAdapter adapter) {
		thingList.setAdapter(adapter);
	}

	public void setFootViewVisibility(int visibility) {
		// The footer is reset out of its loading state each time its visibility is set.
		loadMoreView.initData(false);
		loadMoreView.getView().setVisibility(visibility);
	}
}
