/*
 * Holds a link URL and id; the id stays null when built from a URL alone.
 */
package com.velvaza.dibits2.client.entity.post.link;

public class ItemLink {

	private Integer linkID;
	private String url;

	public ItemLink(String url) {
		this.url = url;
	}

	public Integer getLinkID() {
		return linkID;
	}

}
