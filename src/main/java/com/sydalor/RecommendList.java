/*
 * Holds one recommendation entry: title, image link, action type and content id, all strings.
 */
package com.sydalor;

import java.io.Serializable;

public class RecommendList implements Serializable{
	
	public String title;//推荐标题
	public String imageurl;//推荐图片链接
	public String action;//跳转类型
	public String contentid;//跳转id
	

}
