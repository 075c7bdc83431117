package com.velvaza.dibits.cache.viewdata;

/**
 * Base class of the data shown by one row of a list
 */
public class BaseData {

	public BaseData() {
	}
}
