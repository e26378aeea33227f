package com.sydalor;

import java.io.Serializable;

public class MyWeiboList implements Serializable{
	
	public String id;//微博id
	public String userid;//微博用户id
	public String username;//微博用户名称
	/**
	 * headurl and avatar_small are both commented as the avatar. They are separate fields and can
	 * differ.
	 */
	public String headurl;//微博头像
	public String sharenum;//微博分享数量
	public String commentnum;//微博评论数量
	public String likenum;//点赞数量
	public String content;//微博内容
	public String publishtime;//微博发布时间 
	public MyWeiBophotoList[] photoList;
	public String avatar_big;
	public String avatar_middle;
	public String avatar_small;//微博头像
	

}
