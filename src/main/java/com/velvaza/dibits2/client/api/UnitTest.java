/*
 * Builds a JUnit 3 suite named UnitTest that runs the GetTagHomePage test class.
 */
package com.velvaza.dibits2.client.api;

import junit.framework.Test;
import junit.framework.TestSuite;

public class UnitTest {

	public static Test suite() {
		
		TestSuite suite = new TestSuite("UnitTest");
		suite.addTestSuite(GetTagHomePage.class);
		
		return suite;
	}

}
