package com.velvaza.dibits.cache.viewdata;

import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.util.Tools;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.entity.tag.TagsHomePage;

import java.util.ArrayList;

/**
 * Splits tags into rows of TagButtons that fit the screen width
 */
public class TagManager {

	/** room around one TagButton (its background's margin) and at the ends of a row, in px */
	private static final int TAG_MARGIN = 10;
	private static final int LINE_PADDING = 20;

	private ArrayList<TagLineData> tagLists = new ArrayList<TagLineData>();

	public TagManager(ArrayList<Tag> tags) {
		addTags(tags);
	}

	/**
	 * Group 1 of the home page: my frequently used tags, group 2: hot tags; each after its title row
	 */
	public TagManager(TagsHomePage tagsHomePage) {
		if (tagsHomePage == null || tagsHomePage.getTagList() == null) {
			return;
		}
		byte title = TagLineData.TITLE_USER;
		for (ArrayList<Tag> tags : tagsHomePage.getTagList()) {
			tagLists.add(new TagLineData(title++));
			addTags(tags);
		}
	}

	private void addTags(ArrayList<Tag> tags) {
		if (tags == null) {
			return;
		}
		int lineWidth = GlobalVariable._ScreenWidth - LINE_PADDING;
		ArrayList<Tag> line = new ArrayList<Tag>();
		int used = 0;
		for (Tag tag : tags) {
			int width = Tools.getStringByteLength(tag.getTagName()) * 10 + TAG_MARGIN;
			if (!line.isEmpty() && used + width > lineWidth) {
				tagLists.add(new TagLineData(line));
				line = new ArrayList<Tag>();
				used = 0;
			}
			line.add(tag);
			used += width;
		}
		if (!line.isEmpty()) {
			tagLists.add(new TagLineData(line));
		}
	}

	public ArrayList<TagLineData> getTagLists() {
		return tagLists;
	}
}
