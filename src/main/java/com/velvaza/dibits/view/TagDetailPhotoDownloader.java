/*
 * Lists the hot users' photo URLs from the factory's TagHomePage, in iteration order, for the
 * header's image slots. tagHomePage is read without a null check, so the page must already be
 * loaded when getPhotoUrls is called.
 */
package com.velvaza.dibits.view;

import com.velvaza.dibits.data.PhotoDownloaderForFree;
import com.velvaza.dibits2.client.entity.user.User;

class TagDetailPhotoDownloader extends PhotoDownloaderForFree {

	final TagDetailView.TagDetailFactory factory;

	TagDetailPhotoDownloader(TagDetailView.TagDetailFactory factory) {
		this.factory = factory;
	}

	@Override
	public PhotoProperty[] getPhotoUrls() {
		int i = 0;
		PhotoProperty[] pps = new PhotoProperty[this.factory.tagHomePage
				.getHotUsers().size()];
		for (User user : this.factory.tagHomePage.getHotUsers()) {
			pps[i++] = new PhotoProperty(user.getPhotoURL(), false);
		}
		return pps;
	}
}
