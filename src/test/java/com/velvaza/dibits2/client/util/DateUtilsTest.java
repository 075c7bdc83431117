/*
 * Calls DateUtils.parseDate on five formats, from fractional seconds down to a bare date with an
 * unpadded month, without asserting results, so the test passes as long as none of them throws.
 */
package com.velvaza.dibits2.client.util;

import java.text.ParseException;

import org.junit.Test;

public class DateUtilsTest {
	@Test
	public void testParseDateString() throws ParseException {
		{
			String date = "2012-01-23 12:45:23.43";

			DateUtils.parseDate(date);

			date = "2012-01-23 12:45:23";
			DateUtils.parseDate(date);

			date = "2012-01-23 12:45";

			DateUtils.parseDate(date);
			date = "2012-1-23 12:45";

			DateUtils.parseDate(date);

			date = "2012-1-23";

			DateUtils.parseDate(date);
		}
	}
}
