/*
 * Groups a page of BusCouponData entries with a next-page marker string.
 */
package com.sydalor;

import java.io.Serializable;

public class CouponList implements Serializable {
	
	public BusCouponData[] data;// 优惠券数据集
	public String nextpage;// 下一页

}
