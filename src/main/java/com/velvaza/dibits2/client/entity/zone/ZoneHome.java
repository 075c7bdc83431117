/*
 * Mutable holder for a zone home page: zone tags grouped as a list of lists, and a list of chosen
 * posts with titles, both null until set and stored by reference.
 */
package com.velvaza.dibits2.client.entity.zone;

import com.velvaza.dibits2.client.entity.post.PostWithTitle;
import com.velvaza.dibits2.client.entity.tag.ZoneTag;

import java.util.List;

public class ZoneHome {
	private List<List<ZoneTag>> zoneTags;
	private List<PostWithTitle> choicePost;

	public List<PostWithTitle> getChoicePost() {
		return choicePost;
	}

	public void setChoicePost(List<PostWithTitle> choicePost) {
		this.choicePost = choicePost;
	}

	public List<List<ZoneTag>> getZoneTags() {
		return zoneTags;
	}

	public void setZoneTags(List<List<ZoneTag>> zoneTags) {
		this.zoneTags = zoneTags;
	}
}
