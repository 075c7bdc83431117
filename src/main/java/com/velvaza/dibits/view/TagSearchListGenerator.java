/*
 * Fills the search results list with the things matching the factory's static keyword and renders
 * each one as a row. getServerListData searches through SearchApi and hands the result to the
 * factory. genView recycles row views through a ThingHolder tag, shows a cached icon only once the
 * icon downloader has that thing's ID, and writes the four counts as text.
 */
package com.velvaza.dibits.view;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.IconCache;
import com.velvaza.dibits.view.item.ThingHolder;
import com.velvaza.dibits2.client.api.SearchApi;
import com.velvaza.dibits2.client.entity.thing.Thing;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.ArrayList;

class TagSearchListGenerator implements IListGenerator {

	final TagSearchView.TagSearchViewFactory factory;
	private ArrayList<Thing> thingList;

	TagSearchListGenerator(TagSearchView.TagSearchViewFactory factory) {
		this.factory = factory;
		thingList = null;
	}

	@Override
	public void setOnListListener() {

	}

	@Override
	public void getServerListData() {
		try {
			// On a failed search the trace is printed and the list data is left as it was.
			thingList = SearchApi.searchThing(TagSearchView.TagSearchViewFactory.keywords);
			factory.setListData(this.thingList);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getLocalListData() {

	}

	@Override
	public View genView(int position, View convertView) {

		Thing thing = (Thing) factory.getListItem(position);
		ThingHolder thingHolder;
		if (convertView == null) {
			convertView = TagSearchView.getLayoutInflater()
					.inflate(R.layout.list_thing_item, null);
			thingHolder = new ThingHolder(convertView);
			convertView.setTag(thingHolder);
		} else {
			thingHolder = (ThingHolder) convertView.getTag();
		}

		// Both branches set the drawable, so a recycled row never keeps another thing's icon.
		if (factory.iconDownloader.contains(thing.getID())) {
			String URl = thing.getPhotoURL();
			Drawable icon = IconCache.getInstance().getIcon(URl);
			thingHolder.icon.setImageDrawable(icon);
		} else {
			// 图标尚未下载完成时先清空
			thingHolder.icon.setImageDrawable(null);
		}
		thingHolder.name.setText(thing.getThingName());
		// Each count becomes its decimal string, e.g. 7 shows as "7".
		thingHolder.ctn_have.setText(new StringBuilder(String.valueOf(thing.getHaveCount())).toString());
		thingHolder.ctn_want.setText(new StringBuilder(String.valueOf(thing.getWantCount())).toString());
		thingHolder.ctn_like.setText(new StringBuilder(String.valueOf(thing.getLikeCount())).toString());
		thingHolder.ctn_hate.setText(new StringBuilder(String.valueOf(thing.getHateCount())).toString());
		return convertView;
	}
}
