// Stand-in for the Sina Weibo SDK SendMessageToWeiboRequest: a single-message share.
package com.sina.weibo.sdk.api;

public class SendMessageToWeiboRequest extends BaseRequest {

	public WeiboMessage message;
}
