/*
 * Read-only holder of a tag's id and name with a list of PostOverview entries; the list is
 * returned as is.
 */
package com.velvaza.dibits2.client.entity.user;

import com.velvaza.dibits2.client.entity.post.PostOverview;

import java.util.List;

public class UserLikeTag {

	private Integer tagID;
	private String tagName;
	private List<PostOverview> overview;

	public Integer getTagID() {
		return tagID;
	}

	public String getTagName() {
		return tagName;
	}

	public List<PostOverview> getOverview() {
		return overview;
	}

}
