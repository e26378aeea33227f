// Stand-in for the Sina Weibo SDK WeiboMessage: one shared object.
package com.sina.weibo.sdk.api;

public class WeiboMessage {

	public BaseMediaObject mediaObject;
}
