/*
 * Declares a public class with no fields or methods.
 */
package com.velvaza.dibits.frame;

public class TabSpecFactory { 
}
