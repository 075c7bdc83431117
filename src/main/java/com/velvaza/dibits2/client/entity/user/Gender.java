/*
 * Byte gender codes: MAN 1, WOMAN 0, OTHER null; compare null-safely.
 */
package com.velvaza.dibits2.client.entity.user;

public class Gender {
		
	/**
	 * Male
	 */
	public static final Byte MAN = 1;
	
	/**
	 * Female
	 */
	public static final Byte WOMAN = 0;
	
	/**
	 * Other
	 */
	public static final Byte OTHER = null;
	
}
