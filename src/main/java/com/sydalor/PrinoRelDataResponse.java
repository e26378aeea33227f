/*
 * Carries a string status, a message, ContentList entries and a paging flag string.
 */
package com.sydalor;

import java.io.Serializable;

public class PrinoRelDataResponse implements Serializable{
	
	public String status;//结果
	public String message;//消息
	public ContentList[] contentList;
	public String nextpage;//翻页标志
}
