/*
 * Extends Tag with an isParent flag, which stays null unless the four-argument constructor or the
 * setter supplies it.
 */
package com.velvaza.dibits2.client.entity.tag;

/**
 * 圈子标签
 * 
 */
public class ZoneTag extends Tag {

	private Boolean isParent;

	public ZoneTag(Integer id, String name) {
		super(id, name);
	}

	public ZoneTag(Integer id) {
		super(id);
	}

	public ZoneTag(String name) {
		super(name);
	}
	/**
	 * The primitive boolean is boxed on assignment, so this form never leaves isParent null.
	 */
	public ZoneTag(Integer id, String name, boolean isParent) {
		super(id, name);
		this.isParent=isParent;
	}
	
	public Boolean getIsParent() {
		return isParent;
	}

	public void setIsParent(Boolean isParent) {
		this.isParent = isParent;
	}

}
