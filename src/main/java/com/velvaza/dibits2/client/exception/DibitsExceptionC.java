/*
 * Checked exception carrying a DEC; getMessage gives the code, a colon and the text, while
 * getMessage2 returns only the text.
 */
package com.velvaza.dibits2.client.exception;

public class DibitsExceptionC extends Exception {

	private final DEC code;
	private final String message2;

	public DibitsExceptionC(DEC code, String message) {
		super(code.getCode() + ": " + message);
		this.code = code;
		this.message2 = message;
	}

	public int getErrorCode() {
		return code.getCode();
	}

	public String getMessage2() {
		return message2;
	}

}
