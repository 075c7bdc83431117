/*
 * Carries every field of a registration request, all set once in the constructor and never read
 * back here. The boxed fields (gender, visitorID) and the object references may each be null, and
 * snsBeanList holds SNSBean entries as given.
 */
package com.velvaza.dibits2.client.entity.user;

import com.velvaza.dibits2.client.entity.sns.SNSBean;

import java.util.ArrayList;

public class UserRegisterResourceBean {

	private String email;
	private String password;
	private String userName;
	private String photoURL;
	private Byte gender;
	private String introtuction;
	private String city;
	private String school;
	private ArrayList<SNSBean> snsBeanList;
	private String src;
	private Integer visitorID;

	public UserRegisterResourceBean(String email, String password, String userName, String photoURL, Byte gender,
			String introtuction, String city, String school, ArrayList<SNSBean> snsBeanList, String src, Integer visitorID) {
		this.email = email;
		this.password = password;
		this.userName = userName;
		this.photoURL = photoURL;
		this.gender = gender;
		this.introtuction = introtuction;
		this.city = city;
		this.school = school;
		this.snsBeanList = snsBeanList;
		this.src = src;
		this.visitorID = visitorID;
	}

}
