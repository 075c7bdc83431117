/*
 * Toggles a tag button's selected state on each click and keeps the factory's static interest list
 * in step with it: selecting adds the tag, deselecting removes it.
 */
package com.velvaza.dibits.view;

import android.view.View;

import com.velvaza.dibits.ui.TagButton;
import com.velvaza.dibits2.client.entity.tag.Tag;

class TagInterestClickListener implements View.OnClickListener {

	private final TagButton button;
	final TagFirstListGenerator generator;
	private final Tag tag;

	TagInterestClickListener(TagFirstListGenerator generator, TagButton button, Tag tag) {
		this.generator = generator;
		this.button = button;
		this.tag = tag;
	}

	@Override
	public void onClick(View v) {
		// The state is flipped first, so the check below reads the new state.
		this.button.setSelected(!this.button.isSelected());
		if (this.button.isSelected()) {
			TagFirstListView.TagFirstListFactory.interestTags.add(tag);
		} else {
			TagFirstListView.TagFirstListFactory.interestTags.remove(tag);
		}
	}

}
