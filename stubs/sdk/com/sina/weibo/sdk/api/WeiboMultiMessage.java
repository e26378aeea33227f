// Stand-in for the Sina Weibo SDK WeiboMultiMessage: shared text and picture.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public TextObject textObject;
	public ImageObject imageObject;
}
