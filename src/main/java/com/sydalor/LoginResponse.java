/*
 * Carries a numeric status and message plus the user's LoginUserInfo.
 */
package com.sydalor;

import java.io.Serializable;

public class LoginResponse implements Serializable{

	public int status;//结果
	public String message;//消息
	public LoginUserInfo userInfo;

}
