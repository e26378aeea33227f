/*
 * Reports the result as a numeric status and message, with no data.
 */
package com.sydalor;

import java.io.Serializable;

public class LikeResponse implements Serializable {

	public int status;// 结果
	public String message;// 消息
}
