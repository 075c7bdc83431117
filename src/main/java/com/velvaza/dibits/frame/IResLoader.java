/*
 * Declares a loader that loads resources and returns a text description of them.
 */
package com.velvaza.dibits.frame;

public interface IResLoader {

	void loadResource();
	String getResDescribe(); 
}
