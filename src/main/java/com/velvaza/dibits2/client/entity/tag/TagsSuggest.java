/*
 * Groups three suggested hot-tag lists: one for things, one for users and one for OP. Each list
 * starts null, is filled only through its setter, and is stored and returned without copying.
 */
package com.velvaza.dibits2.client.entity.tag;

import java.util.List;

public class TagsSuggest {

	private List<Tag> hotTags4Thing;
	private List<Tag> hotTags4User;
	private List<Tag> hotTags4OP;

	public List<Tag> getHotTags4Thing() {
		return hotTags4Thing;
	}

	public void setHotTags4Thing(List<Tag> hotTags4Thing) {
		this.hotTags4Thing = hotTags4Thing;
	}

	public List<Tag> getHotTags4User() {
		return hotTags4User;
	}

	public void setHotTags4User(List<Tag> hotTags4User) {
		this.hotTags4User = hotTags4User;
	}

	public List<Tag> getHotTags4OP() {
		return hotTags4OP;
	}

	public void setHotTags4OP(List<Tag> hotTags4OP) {
		this.hotTags4OP = hotTags4OP;
	}

}
