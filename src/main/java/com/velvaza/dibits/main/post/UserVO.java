/*
 * Serializable value for one recent-user row, plus the SQL text for the at_user_recent table that
 * UserUtil runs.
 */
package com.velvaza.dibits.main.post;

import java.io.Serializable;

public class UserVO implements Serializable
{
	private static final long	serialVersionUID	= -7137900493161308717L;
	/**
	 * cur_user_id is a text column, and the queries bind the user id as a string.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE IF NOT EXISTS at_user_recent (" +
			"_id integer primary key autoincrement, " +
			"cur_user_id varchar(50), " +
			"username varchar(150), " +
			"photourl varchar(250)" +
			");";
	
	private Integer _id;
	private Integer curUserID;
	private String userName;
	private String photoURL;
	
	public UserVO() {
		
	}
	
	public UserVO(String userName, String photoURL) {
		this.userName = userName;
		this.photoURL = photoURL;
	}
	
	public UserVO(Integer curUserID, String userName, String photoURL) {
		this.curUserID = curUserID;
		this.userName = userName;
		this.photoURL = photoURL;
	}
	
	public UserVO(Integer _id, Integer curUserID, String userName, String photoURL) {
		this._id = _id;
		this.curUserID = curUserID;
		this.userName = userName;
		this.photoURL = photoURL;
	}

	public Integer get_id() { return _id; }
	public void set_id(Integer _id) { this._id = _id; }

	public Integer getCurUserID() { return curUserID; }
	public void setCurUserID(Integer curUserID) { this.curUserID = curUserID; }

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }

	public String getPhotoURL() { return photoURL; }
	public void setPhotoURL(String photoURL) { this.photoURL = photoURL; }
	
	public static String toQueryCountSql() {
		return "select count(_id) as _count from at_user_recent where cur_user_id=?";
	}
	
	public static String toQuerySql() {
		// In SQLite "limit ?, 20" takes the offset first, then the row count, applied here after
		// ordering by _id descending.
		return "select username, photourl from at_user_recent where cur_user_id=? order by _id desc limit ?, 20";
	}
	
	/**
	 * UserUtil runs index 0, the existence check, before index 1, the insert.
	 */
	public static String[] toAddSql() {
		return new String[]{
				"select username from at_user_recent where cur_user_id=? and username=?",
				"insert into at_user_recent (cur_user_id, username, photourl) values (?, ?, ?);"
			};
	}
}
