/*
 * Holds the consecutive and total sign-in day counts, both as strings.
 */
package com.sydalor;

import java.io.Serializable;

public class SignInfo implements Serializable {

	public String continueDay;// 连续多少天签到
	public String totalDay;// 一共签到多少天
}
