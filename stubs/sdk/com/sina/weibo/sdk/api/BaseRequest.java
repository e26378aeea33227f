// Stand-in for the Sina Weibo SDK BaseRequest: what IWeiboAPI.sendRequest takes.
package com.sina.weibo.sdk.api;

public class BaseRequest {

	public String transaction;
}
