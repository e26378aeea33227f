package com.sydalor;

import java.io.Serializable;

public class BusContentInfo implements Serializable {
	
	public String id;// 商家id
	public String title;// 商家名称
	public String address;// 商家地址
	public String info;// 商家简介
	public String service;// 服务
	public String environment;// 环境
	public String taste;// 味道
	public String series;// 系列
	public String price;// 消费
	public String latitude;// 纬度
	public String longitude;// 经度
	/**
	 * parking, wifi and creditcard are ints. latitude and longitude stay strings and need parsing
	 * before numeric use.
	 */
	public int parking;// 停车场(1:有为0，为没有)
	public int wifi;// wifi(1:有为0，为没有)
	public int creditcard;// 刷卡(1:有为0，为没有)
	public String call;// 客服电话
	public String seriesid;// 特色菜id
	public String phototitle;// 图片说明
	public BusVideoList[] videoList;

	public PhotoList[] photoList;

	public CouponList couponList;

}
