/*
 * JUnit 3 test case whose one test prints a message and asserts nothing.
 */
package com.privilia.youji.yoki.test;

import junit.framework.TestCase;

public class TestCases extends TestCase {

	public void testPhoneIsValid() throws Throwable {
		System.out.println("OK");
	}

}
