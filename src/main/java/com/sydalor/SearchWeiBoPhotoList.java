/*
 * Holds one photo link, width and height as strings, and a small-image link.
 */
package com.sydalor;

import java.io.Serializable;

public class SearchWeiBoPhotoList implements Serializable {

	public String imageurl;// 图片链接
	public String imgwidth;// 宽度
	public String imgheight;// 高度
	public String img_small;// 微薄小图

}
