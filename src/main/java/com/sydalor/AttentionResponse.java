/*
 * Pairs a numeric status and message with an array of AttentionDatalist user entries.
 */
package com.sydalor;

import java.io.Serializable;

public class AttentionResponse implements Serializable {
	public int status;// 结果
	public String message;// 消息

	public AttentionDatalist[] dataList;

}
