package com.velvaza.dibits2.client.entity;

/**
 * The implementations here return a boxed field, which can be null until the ID is set.
 */
public interface IUnique {

	/**
	 * [ALL] ID do entity, para funcção da verificacão de Unique<br>
	 * 
	 * @return Integer id
	 */
	public Integer getID();
}
