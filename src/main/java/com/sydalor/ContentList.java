/*
 * Holds one content list entry: its id, title and image link, all strings.
 */
package com.sydalor;

import java.io.Serializable;

public class ContentList implements Serializable{
	
	public String id;//内容id
	public String title;//内容标题
	public String imageurl;//图片链接
	

}
