package com.velvaza.dibits2.client.entity.tag;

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
	@Override
	public boolean equals(Object arg0) {
		if (!(arg0 instanceof Tag)) {
			return false;
		}
		Object id = this.getTagID();
		Object otherId = ((Tag)arg0).getTagID();
		return id == null ? otherId == null : id.equals(otherId);
	}
	@Override
	public int hashCode() {
		Object id = this.getTagID();
		return id == null ? 0 : id.hashCode();
	}

}
