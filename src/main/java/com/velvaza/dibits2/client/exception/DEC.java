/*
 * Error codes as small immutable objects. Named constants live in Commons and Syntax. valueOf
 * returns the matching constant when one exists and a new instance otherwise, so == against a
 * constant holds only for the known codes.
 */
package com.velvaza.dibits2.client.exception;

public final class DEC {

	private final int code;

	private DEC(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Linear scan over Known.ALL, e.g. 40400 returns Commons.CLIENT_RESOURCE_NOT_EXIST, while
	 * 50000 returns a new DEC on each call.
	 */
	public static DEC valueOf(int code) {
		for (DEC dec : Known.ALL) {
			if (dec.code == code) {
				return dec;
			}
		}
		return new DEC(code);
	}

	public static final class Commons {
		/**
		 * ImageAPI uses this for I/O failures, which have no HTTP status.
		 */
		public static final DEC CLIENT_NETWORK = new DEC(0);
		public static final DEC CLIENT_QUERY_ATTRIBUTES = new DEC(40000);
		public static final DEC CLIENT_REQUEST_NULL_ENTITY = new DEC(40001);
		public static final DEC CLIENT_AUTH_FAILED = new DEC(40100);
		public static final DEC CLIENT_RESOURCE_NOT_EXIST = new DEC(40400);
		public static final DEC CLIENT_METHOD_NOT_ALLOWED = new DEC(40500);
		public static final DEC CLIENT_UNPROCESSABLE_ENTITY = new DEC(42200);
	}

	public static final class Syntax {
		public static final DEC EVENT_NAME_CONFLICT = new DEC(40900);
	}

	// a holder: built on first lookup, after Commons and Syntax (whose init creates DECs) are done
	private static final class Known {
		static final DEC[] ALL = {Commons.CLIENT_NETWORK, Commons.CLIENT_QUERY_ATTRIBUTES,
				Commons.CLIENT_REQUEST_NULL_ENTITY, Commons.CLIENT_AUTH_FAILED, Commons.CLIENT_RESOURCE_NOT_EXIST,
				Commons.CLIENT_METHOD_NOT_ALLOWED, Commons.CLIENT_UNPROCESSABLE_ENTITY, Syntax.EVENT_NAME_CONFLICT};
	}

}
