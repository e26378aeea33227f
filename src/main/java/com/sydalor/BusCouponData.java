package com.sydalor;

import java.io.Serializable;

/**
 * score is an int here, while the similar CouponDatalist keeps score as a string.
 */
public class BusCouponData  implements Serializable{
	
	public String id;// 内容id
	public String userid;// 充值用户id
	public String title;// 用户名称
	public String title_2;// title
	public String content;// 内容
	public String expiretime;// 截止时间
	public int score;// 积分
	public String imageurl;// 图片
}
