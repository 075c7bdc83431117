/*
 * Holds the schema and SQL for the notifi table, which keeps one show flag per user as "1" or "0",
 * plus a serializable holder for a row.
 */
package com.velvaza.dibits.main.post;

import java.io.Serializable;

public class NotifiVO implements Serializable {

	static public final String NOTIFI_WINDOW_SHOW = "1";
	static public final String NOTIFI_WINDOW_HIDE = "0";
	
	private static final long serialVersionUID = -7137900493161308717L;
	/**
	 * User IDs are stored as text, so callers bind them as strings; other code reads the whillshow
	 * column by that name.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE IF NOT EXISTS notifi (" 
		+ "_id integer primary key autoincrement, " // index 0
		+ "cur_user_id varchar(50), "               // index 1
		+ "whillshow varchar(10)"                  // index 2
		+ ");";
    
	
	private Integer _id;
	private Integer curUserID;
	private String willShow;
	
	public NotifiVO(){
		
	}
	public NotifiVO(String willShow){
		this.willShow = willShow;
	}
	public NotifiVO(Integer curUserID, String willShow){
		this.curUserID = curUserID;
		this.willShow = willShow;
	}
	
	
	/**
	 * Only the row ID and user ID are stored; the name and photo arguments are not kept.
	 */
	public NotifiVO(Integer _id, Integer curUserID, String userName, String photoURL){
		this._id = _id;
		this.curUserID = curUserID;
	}
	
	
	public Integer get_id() {
		return _id;
	}
	public void set_id(Integer _id) {
		this._id = _id;
	}
	public Integer getCurUserID() {
		return curUserID;
	}
	public void setCurUserID(Integer curUserID) {
		this.curUserID = curUserID;
	}
	public String getWillShow() {
		return willShow;
	}
	public void setWillShow(String willShow) {
		this.willShow = willShow;
	}
	/**
	 * Builds a new array per call. Index 0 selects, 1 updates and 2 inserts; the update and insert
	 * both bind whillshow then cur_user_id, which NotifiUtil relies on.
	 */
	public static String[] toSql() {
		return new String[] {
				"select whillshow from notifi where cur_user_id=?", 
				"UPDATE notifi set whillshow=? where cur_user_id=?;",
				"insert into notifi (whillshow, cur_user_id) values (?, ?);"
		};
	}
	
}
