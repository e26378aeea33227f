/*
 * Pairs one video link with its image link for BusContentInfo's video array.
 */
package com.sydalor;

import java.io.Serializable;

public class BusVideoList implements Serializable {

	public String videourl;// 视频URL
	public String imageurl;// 图片链接
}
