/*
 * Adds to a tag whether the signed-in user follows it. isFollow is a Boolean, so it stays null
 * until it is set.
 */
package com.velvaza.dibits2.client.entity.tag;

import java.util.Objects;

/**
 * 爱好标签
 * 
 */
public class TagHobby extends Tag {
	
	private Boolean isFollow;
	
	public TagHobby() {
		super((Integer) null);
	}
	public TagHobby(Integer id) {
		super(id);
	}
	/**
	 * @return 该标签是否被登录用户关注过
	 */
	public Boolean getIsFollow() {
		return isFollow;
	}
	public void setIsFollow(Boolean isFollow) {
		this.isFollow = isFollow;
	}
	/**
	 * Equality uses only the tag ID and accepts any Tag, so this equals a plain Tag with the same
	 * ID, and two null IDs are equal. hashCode hashes the same ID to stay consistent.
	 */
	@Override
	public boolean equals(Object arg0) {
		return arg0 instanceof Tag && Objects.equals(((Tag)arg0).getTagID(), this.getTagID());
	}
	@Override
	public int hashCode() {
		return Objects.hashCode(this.getTagID());
	}

}
