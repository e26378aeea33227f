/*
 * Reports a coupon request result as a numeric status and message only.
 */
package com.sydalor;

import java.io.Serializable;

public class GetCouponResponse  implements Serializable {

	public int status;// 结果
	public String message;// 消息
}
