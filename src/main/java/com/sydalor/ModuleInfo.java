/*
 * Groups home page module data: a WeiboInfo post plus an image address and title per module, all
 * as strings.
 */
package com.sydalor;

import java.io.Serializable;

public class ModuleInfo implements Serializable{

	public WeiboInfo weiboInfo;

	public String module1_title_image;// 附近的人图片地址,空

	public String module_image_map;// 地图图片地址

	public String module1_title;// 标题1内容

	public String module2_title_image;// 标题2图片地址

	public String module2_title;// 标题2内容

	public String module_image_coupon;// 优惠券图片地址

	public String module_image_myweibo;// 动态图片地址

}
