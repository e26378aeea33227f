/*
 * Carries status and message with a NewData object holding the counts.
 */
package com.sydalor;

import java.io.Serializable;

public class NewNoticeResponse  implements Serializable{

	public int status;// 结果
	public String message;// 消息
	public NewData data;

}
