/*
 * Holds one post's author name, avatars, text and image, nested in ModuleInfo for the home page.
 */
package com.sydalor;

import java.io.Serializable;

public class WeiboInfo implements Serializable{
	
	public String username;//用户名称
	public String avatar_middle;
	public String avatar_big;
	public String avatar_small;//用户头像
	public String content;//微博内容
	public String image;//图片地址
	public String userhead;//用户头像
}
