/*
 * Status is a String here, unlike the business variant; the payload is one ContentInfo.
 */
package com.sydalor;

import java.io.Serializable;

public class PrinoRelContentDataResponse implements Serializable {

	public String status;// 结果
	public String message;// 消息
	public ContentInfo contentInfo;

}
