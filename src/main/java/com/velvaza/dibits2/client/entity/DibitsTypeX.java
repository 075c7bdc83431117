/*
 * Groups one-byte type codes into three nested constant holders: kinds of item a user creates,
 * kinds of notice about replies to or cools of those items, and two social network ids. No code
 * here checks or converts a value, so callers compare raw bytes against these constants.
 */
package com.velvaza.dibits2.client.entity;

public final class DibitsTypeX {

	public static final class Dibits {

		/**
		 * Base item codes step by ten in decimal: 0x0a is 10, 0x14 is 20, 0x1e is 30, 0x28 is 40
		 * and 0x32 is 50.
		 */
		public static final byte CHECKIN = 0x0a;
		/**
		 * Each _NEW code is its base plus one, so CHECKIN 10 gives CHECKIN_NEW 11.
		 */
		public static final byte CHECKIN_NEW = 0x0b;
		public static final byte COMMENT = 0x14;
		public static final byte PHOTOGRAPH = 0x1e;
		public static final byte SUGGEST_NAME = 0x28;
		public static final byte SUGGEST_NAME_NEW = 0x29;
		public static final byte SUGGEST_ICON = 0x32;
		public static final byte SUGGEST_ICON_NEW = 0x33;

	}

	public static final class Notice {

		/**
		 * Reply codes 21 to 25 follow the item order check-in, comment, photograph, suggested
		 * name, suggested icon; the _REPLY set below repeats that order at 31 to 35.
		 */
		public static final byte REPLY_CHECKIN = 0x15;
		public static final byte REPLY_COMMENT = 0x16;
		public static final byte REPLY_PHOTOGRAPH = 0x17;
		public static final byte REPLY_SUGGESTNAME = 0x18;
		public static final byte REPLY_SUGGESTICON = 0x19;
		public static final byte REPLY_CHECKIN_REPLY = 0x1f;
		public static final byte REPLY_COMMENT_REPLY = 0x20;
		public static final byte REPLY_PHOTOGRAPH_REPLY = 0x21;
		public static final byte REPLY_SUGGESTNAME_REPLY = 0x22;
		public static final byte REPLY_SUGGESTICON_REPLY = 0x23;

		/**
		 * The COOL set keeps the same item order at 41 to 45.
		 */
		public static final byte COOL_CHECKIN = 0x29;
		public static final byte COOL_COMMENT = 0x2a;
		public static final byte COOL_PHOTOGRAPH = 0x2b;
		public static final byte COOL_SUGGESTNAME = 0x2c;
		public static final byte COOL_SUGGESTICON = 0x2d;
	}

	public static final class SNS {
		public static final byte SINA = 1;
		public static final byte RENREN = 2;

	}
}
