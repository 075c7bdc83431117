/*
 * Address book that keeps a running contact count next to the contact list, with methods that add
 * to both.
 */
package com.velvaza.dibits2.client.entity.contact;

import java.util.ArrayList;

/**
 * 联系人信息簿
 */
public class Contacts {

	/** 联系人总数量 */
	private Integer contactNum;
	/** 联系人信息 */
	private ArrayList<Contact> contactList;

	/**
	 * Takes both values as given without checking that contactNum equals contactList.size().
	 */
	public Contacts(Integer contactNum, ArrayList<Contact> contactList) {
		this.contactNum = contactNum;
		this.contactList = contactList;
	}

	/**
	 * 默认构造函数
	 */
	public Contacts() {
		this.contactNum = 0;
		this.contactList = new ArrayList<Contact>();
	}

	/**
	 * 增、加 单个联系人
	 * 
	 * @param contact
	 * @return 当前总人数
	 */
	public int addContact(Contact contact) {
		this.contactList.add(contact);
		// Pre-increment returns the new total; a null contactNum from the other constructor throws
		// NullPointerException on unboxing.
		return ++this.contactNum;
	}

	/**
	 * 增、加 多个联系人
	 * 
	 * @param contacts
	 * @return 当前总人数
	 */
	public int addCountact(ArrayList<Contact> contacts) {
		this.contactList.addAll(contacts);
		// Adds the batch size to the count, so count 3 plus a two-item list returns 5; a null list
		// throws before either field changes.
		return this.contactNum += contacts.size();
	}

	public final Integer getContactNum() {
		return contactNum;
	}

	/** 无NULL判断 */
	public final ArrayList<Contact> getContactList() {
		return this.contactList;
	}

}
