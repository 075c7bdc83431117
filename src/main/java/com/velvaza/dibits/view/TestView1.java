/*
 * A BaseView subclass whose empty constructor adds nothing of its own.
 */
package com.velvaza.dibits.view;

public class TestView1 extends BaseView {

	public TestView1(){
	}
}
