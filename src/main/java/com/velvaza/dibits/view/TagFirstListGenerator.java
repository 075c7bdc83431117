/*
 * Fetches suggested hot tags from the server, groups them into lines through TagManager and gives
 * those lines to the factory as list data, then renders each line as a row of tag buttons, marking
 * a button selected when its tag is among the factory's interest tags.
 */
package com.velvaza.dibits.view;

import android.view.View;
import android.widget.LinearLayout;

import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.viewdata.TagLineData;
import com.velvaza.dibits.cache.viewdata.TagManager;
import com.velvaza.dibits.ui.TagButton;
import com.velvaza.dibits2.client.api.TagApi;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.entity.tag.TagsSuggest;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.ArrayList;

class TagFirstListGenerator implements IListGenerator {

	final TagFirstListView.TagFirstListFactory factory;
	private LinearLayout ll;

	TagFirstListGenerator(TagFirstListView.TagFirstListFactory factory) {
		this.factory = factory;
	}

	@Override
	public void setOnListListener() {

	}

	@Override
	public void getServerListData() {
		try {
			TagsSuggest re = TagApi.tagsSuggest(1, null, null);
			factory.setListData(new TagManager((ArrayList<Tag>) re
					.getHotTags4User()).getTagLists());
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getLocalListData() {

	}

	@Override
	public View genView(int position, View convertView) {

		ArrayList<Tag> tagItems = ((TagLineData) factory
				.getListItem(position)).getTagLine();

		// Recycled rows keep their LinearLayout in the view tag, so the lookup by id runs only
		// when a row is first inflated.
		if (convertView == null) {
			convertView = TagFirstListView.getLayoutInflater().inflate(R.layout.tagview, null);
			ll = (LinearLayout) convertView.findViewById(R.id.ll);
			convertView.setTag(ll);
		} else {
			ll = (LinearLayout) convertView.getTag();
		}

		// Clears the buttons left from the row's previous position before this position's tags are
		// added.
		ll.removeAllViews();
		for (Tag tag : tagItems) {
			TagButton tb = new TagButton(tag, true);
			tb.setSelected(TagFirstListView.TagFirstListFactory.interestTags.contains(tag));
			ll.addView(tb);	
			// Each listener is given this generator, the button and its tag.
			tb.setOnClickListener(new TagInterestClickListener(this, tb, tag));
		}
		return convertView;
	}

}
