package com.sydalor;

import java.io.Serializable;

public class CouponDatalist implements Serializable{
	
	public String id;//内容id
	public String title;//标题
	public String content;//内容
	public String score;//积分
	public String expiretime;//截止日期
	public String username;//用户名称
	public String userid;//用户id
	public String imageurl;//图片地址
	public String latitude;//纬度
	public String longitude;//经度
	public String address;//地址
	public String phone;//电话
	/**
	 * title_2 carries no comment. BusCouponData has the same field alongside title.
	 */
	public String title_2;
	
}
