/*
 * Carries status, message and an array of MyCouponsDataList coupon entries.
 */
package com.sydalor;

import java.io.Serializable;

public class MyCouponsResponse implements Serializable {

	public int status;// 结果
	public String message;// 消息
	public MyCouponsDataList[] dataList;

}
