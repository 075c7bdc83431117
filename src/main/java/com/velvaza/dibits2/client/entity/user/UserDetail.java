/*
 * Extends TinyUser with profile fields such as gender, introtuction, birthday, city, job and
 * school, each a plain mutable property. The three constructors pass straight to TinyUser's
 * matching constructors, so which base fields are set depends on the one used. Every field
 * declared here starts null.
 */
package com.velvaza.dibits2.client.entity.user;

public class UserDetail extends TinyUser {

	/**
	 * Boxed Byte, so an unset gender stays null; the meaning of its values is not defined here.
	 */
	protected Byte gender;
	protected String introtuction;
	/**
	 * Kept as a String; no date format is checked here.
	 */
	protected String birthday;
	protected String city;
	protected String hobby;
	protected String favorite;
	protected String job;
	protected String company;
	protected String school;

	public UserDetail() {
		super();
	}

	public UserDetail(Integer userID) {
		super(userID);
	}

	public UserDetail(Integer userID, String userName, String photoURL) {
		super(userID, userName, photoURL);
	}

	public Byte getGender() {
		return gender;
	}

	public void setGender(Byte gender) {
		this.gender = gender;
	}

	public String getIntrotuction() {
		return introtuction;
	}

	public void setIntrotuction(String introtuction) {
		this.introtuction = introtuction;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

}
