package com.sydalor;

import java.io.Serializable;

public class NoticeFansDatalist implements Serializable {
	
	public String id;// 用户id
	public String userid;//用户id
	public String username;//用户名
	public String imageurl;//图片链接
	public String inattention;//是否关注(为0时没有关注)
	/**
	 * Counts are ints here, though inattention stays a string compared against "0".
	 */
	public int following_count;//用户的关注总数
	public int fanscount;//用户的粉丝数量
	public String sex;//用户性别

}
