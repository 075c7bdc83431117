/*
 * Tells the icon downloader which image each search result row needs: the Thing at the given
 * position in the factory's list data yields one PhotoProperty holding its photo URL.
 */
package com.velvaza.dibits.view;

import com.velvaza.dibits.data.PhotoDownloader;
import com.velvaza.dibits2.client.entity.thing.Thing;

class TagSearchIconDownloader extends PhotoDownloader {

	final TagSearchView.TagSearchViewFactory factory;

	TagSearchIconDownloader(TagSearchView.TagSearchViewFactory factory) {
		this.factory = factory;
	}

	@Override
	public PhotoProperty[] getPhotoUrls(int position) {
		Thing thing = (Thing) this.factory.getListItem(position);
		String url = thing.getPhotoURL();
		return new PhotoProperty[] { new PhotoProperty(url, false) };
	}
}
