// Stand-in for the Sina Weibo SDK BaseResponse: share result code and message.
package com.sina.weibo.sdk.api;

public class BaseResponse {

	public int errCode;
	public String errMsg;
}
