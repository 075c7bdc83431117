/*
 * Builds the search results header: the tags matching the keyword, shown as up to three lines of
 * buttons under a caption that names the keyword. initView inflates the header and three hidden
 * line layouts. getServerHeaderData searches tags by the factory's static keyword and groups them
 * into lines with TagManager. setHeaderData then reveals the caption and fills one layout per
 * line, and each button opens that tag's detail in the factory's layout.
 */
package com.velvaza.dibits.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvaza.dibits.Listener.ToTagDetailListener;
import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.viewdata.TagLineData;
import com.velvaza.dibits.cache.viewdata.TagManager;
import com.velvaza.dibits.ui.TagButton;
import com.velvaza.dibits2.client.api.SearchApi;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.ArrayList;

class TagSearchHeaderGenerator implements IListHeaderGenerator {

	final TagSearchView.TagSearchViewFactory factory;
	/**
	 * Stays null when the search finds no tags or fails; in that case setHeaderData shows only the
	 * caption.
	 */
	ArrayList<TagLineData> tagResults;
	LinearLayout convertView;
	LinearLayout lView1;
	LinearLayout lView2;
	LinearLayout lView3;
	TextView thingName;

	TagSearchHeaderGenerator(TagSearchView.TagSearchViewFactory factory) {
		this.factory = factory;
		tagResults = null;
	}

	@Override
	public void setWidgetListener() {

	}

	@Override
	public void setHeaderData() {
		// setHeaderData needs initView to have run first, since thingName and the line layouts are
		// created there.
		thingName.setVisibility(View.VISIBLE);
		thingName.setText("与\"" + TagSearchView.TagSearchViewFactory.keywords + "\"相关的物品");
		if (tagResults != null) {
			// The counter maps the first three lines to lView1 to lView3; a fourth or later line
			// matches no case and is not shown.
			int i = 1;
			for (TagLineData tagLineData : tagResults) {
				ArrayList<Tag> tagItems = tagLineData.getTagLine();
				switch (i++) {
				case 1:
					lView1.setVisibility(View.VISIBLE);
					for (Tag t : tagItems) {
						TagButton tb = new TagButton(t);
						tb.setOnClickListener(new ToTagDetailListener(t
								.getTagID(), factory.allLayout));
						lView1.addView(tb);
					}
					break;
				case 2:
					lView2.setVisibility(View.VISIBLE);
					for (Tag t : tagItems) {
						TagButton tb = new TagButton(t);
						tb.setOnClickListener(new ToTagDetailListener(t
								.getTagID(), factory.allLayout));
						lView2.addView(tb);
					}
					break;
				case 3:
					lView3.setVisibility(View.VISIBLE);
					for (Tag t : tagItems) {
						TagButton tb = new TagButton(t);
						tb.setOnClickListener(new ToTagDetailListener(t
								.getTagID(), factory.allLayout));
						lView3.addView(tb);
					}
					break;
				}
			}

		}
	}

	@Override
	public View initView() {
		convertView = (LinearLayout) TagSearchView.getLayoutInflater().inflate(
				R.layout.tagsearchview_header, null);
		lView1 = (LinearLayout) TagSearchView.getLayoutInflater().inflate(R.layout.tagview,
				null);
		lView2 = (LinearLayout) TagSearchView.getLayoutInflater().inflate(R.layout.tagview,
				null);
		lView3 = (LinearLayout) TagSearchView.getLayoutInflater().inflate(R.layout.tagview,
				null);
		thingName = (TextView) convertView.findViewById(R.id.searchthingname);
		// All parts start hidden, so the header shows nothing until setHeaderData runs.
		lView1.setVisibility(View.GONE);
		lView2.setVisibility(View.GONE);
		lView3.setVisibility(View.GONE);
		thingName.setVisibility(View.GONE);
		convertView.addView(lView1);
		convertView.addView(lView2);
		convertView.addView(lView3);
		return convertView;
	}

	@Override
	public void getServerHeaderData() {
		try {
			ArrayList<Tag> tagList = SearchApi
					.searchTag(TagSearchView.TagSearchViewFactory.keywords);
			// An empty result leaves tagResults as it was.
			if (tagList.size() != 0) {
				tagResults = new TagManager(tagList)
						.getTagLists();
			}
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean getLocalHeaderData() {
		return false;
	}

}
