package com.sydalor;

import java.io.Serializable;

/**
 * Same fields as MyCouponsDataList. status is a string, so compare it with "0", not 0.
 */
public class BusALLCouponData implements Serializable {

	public String id;// 优惠券id
	public String title;// 优惠券名称
	public String score;// 消费积分
	public String end_time;// 截止日期
	public String coupon_thumb;// 优惠券图片
	public String status;// 状态(0为有效，1为失效，2为销毁)
	public String coupon_pwd;// 优惠券密码，为业务给用户提供
	public String pwd_id;// 优惠券密码表id
}
