/*
 * String and char constants that TagApi and UpYunApi statically import to assemble URLs. Each
 * QueryParam value ends with '=', so the argument value is appended right after it.
 */
package com.velvaza.dibits2.client.api;

public final class URIString {
	
	/**
	 * 符号
	 */
  public final class Sign {
	public static final char BLANK = ' ';
	public static final char AND = '&';
	public static final char SLASH = '/';
	public static final char QUESTION = '?';
	public static final char PLUS = '+';
	public static final char COMMA = ',';
	public static final char SEMICOLON = ';';
  }
	
  /**
   * 通用请求参数名
   */
  public final class QueryParam {
	public static final String UID = "uid=";
	public static final String START_INDEX = "start-index=";
	public static final String MAX_RESULT = "max-result=";
	public static final String COUNT = "count=";
	public static final String FILTER = "filter=";
	public static final String FILTER2 = "filter2=";
	public static final String FILTER3 = "filter3=";
	public static final String START_TIME = "start_time=";
  }
  
	/**
	 * The resource segment shared by the tags home page and the single-tag home page.
	 */
	public static final String HOME_PAGE = "home-page";
	
}
