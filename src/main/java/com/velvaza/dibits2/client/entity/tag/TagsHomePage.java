/*
 * Holds a nested list of tags and returns the exact list given to the constructor, with no copying
 * and no replacing of null.
 */
package com.velvaza.dibits2.client.entity.tag;

import java.util.ArrayList;

public class TagsHomePage {

	private ArrayList<ArrayList<Tag>> tagList;

	public TagsHomePage(ArrayList<ArrayList<Tag>> tagList) {
		super();
		this.tagList = tagList;
	}

	public ArrayList<ArrayList<Tag>> getTagList() {
		return tagList;
	}

}
