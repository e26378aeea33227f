/*
 * Carries status, message and a SignInfo with the sign-in day counts.
 */
package com.sydalor;

import java.io.Serializable;

public class SignInfoResponse  implements Serializable{

	public int status;// 结果
	public String message;// 消息
	public SignInfo signInfo;

}
