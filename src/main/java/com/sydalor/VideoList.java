/*
 * Pairs a video link with its thumbnail image for ContentInfo's video array.
 */
package com.sydalor;

import java.io.Serializable;

public class VideoList implements Serializable{
	
	public String url ;//视频链接
	public String image ;//视频缩略图
}
