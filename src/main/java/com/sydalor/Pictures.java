/*
 * Holds a single image link for CommentList's pictures array.
 */
package com.sydalor;

import java.io.Serializable;

public class Pictures implements Serializable {

	public String imgurl;// 图片链接
}
