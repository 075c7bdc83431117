/*
 * Builds the header of the tag detail screen. initView inflates the header layout and hands its
 * five image slots to the factory's image downloader. getServerHeaderData fetches the tag home
 * page for the factory's tag ID and the current user, and stores it on the factory for the other
 * parts to read.
 */
package com.velvaza.dibits.view;

import android.view.View;
import android.widget.ImageView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits2.client.api.TagApi;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

class TagDetailHeaderGenerator implements IListHeaderGenerator {

	final TagDetailView.TagDetailFactory factory;
	ImageView[] iconViews;

	TagDetailHeaderGenerator(TagDetailView.TagDetailFactory factory) {
		this.factory = factory;
	}

	@Override
	public void setWidgetListener() {

	}

	@Override
	public void setHeaderData() {

	}

	@Override
	public View initView() {
		View header = TagDetailView.getLayoutInflater().inflate(R.layout.tagdetailview_header,
				null);
		iconViews = new ImageView[] {
				(ImageView) header.findViewById(R.id.img_1),
				(ImageView) header.findViewById(R.id.img_2),
				(ImageView) header.findViewById(R.id.img_3),
				(ImageView) header.findViewById(R.id.img_4),
				(ImageView) header.findViewById(R.id.img_5) };
		// Registers the five slots with the shared downloader, which the factory starts later in
		// commitAfterViewGenned.
		factory.imageDownloader.setImageViews(iconViews);
		return header;
	}

	@Override
	public void getServerHeaderData() {
		try {
			// On failure the stack trace is printed and tagHomePage keeps its previous value, so
			// the list generator fetches the page again if it is still null.
			this.factory.tagHomePage = TagApi.getTagHomePage(this.factory.tagID,
					Integer.valueOf(UserAgent.getCurrentUser().getID()));
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean getLocalHeaderData() {
		return false;
	}

}
