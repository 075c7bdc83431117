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
		return arg0 instanceof Tag && ((Tag)arg0).getTagID().equals(this.getTagID());
	}

}
