/*
 * Holds one content item's text, its business name, an int business id and its VideoList entries.
 */
package com.sydalor;

import java.io.Serializable;

public class ContentInfo implements Serializable{
	
	public String id;// 商家id
	public String title;// 标题
	public String busname;// 商家名称
	public int busid;// 商家id
	public String content;// 内容
	public VideoList[] videoList;
	

}
