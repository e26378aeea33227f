/*
 * Holds one photo address with its width and height kept as strings.
 */
package com.sydalor;

import java.io.Serializable;

public class WeiBoPhotoList implements Serializable {
	
	public String imageurl;//图片地址
	public String imgwidth;//图片宽度
	public String imgheight;//图片高度

}
