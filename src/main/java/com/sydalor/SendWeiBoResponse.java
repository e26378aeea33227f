/*
 * Carries status, message and a SendWeiBoDat holding the int feed id.
 */
package com.sydalor;

import java.io.Serializable;

public class SendWeiBoResponse  implements Serializable{

	public int status;// 结果
	public String message;// 消息
	public SendWeiBoDat data;

}
