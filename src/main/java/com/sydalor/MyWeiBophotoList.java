/*
 * Holds one photo's link with its width and height kept as strings.
 */
package com.sydalor;

import java.io.Serializable;

public class MyWeiBophotoList implements Serializable{

	public String imageurl;// 图片链接
	public String imgwidth;// 宽度
	public String imgheight;// 高度

}
