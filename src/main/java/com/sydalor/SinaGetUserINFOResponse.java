/*
 * Holds a screen name and the small and large avatar image links.
 */
package com.sydalor;

import java.io.Serializable;

public class SinaGetUserINFOResponse implements Serializable {

	public String screen_name;// 屏幕名称
	public String profile_image_url;// 头像小图
	public String avatar_large;// 头像大图
}
