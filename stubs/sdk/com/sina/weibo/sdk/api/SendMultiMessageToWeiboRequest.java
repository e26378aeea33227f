// Stand-in for the Sina Weibo SDK SendMultiMessageToWeiboRequest: a text-and-picture share.
package com.sina.weibo.sdk.api;

public class SendMultiMessageToWeiboRequest extends BaseRequest {

	public WeiboMultiMessage multiMessage;
}
