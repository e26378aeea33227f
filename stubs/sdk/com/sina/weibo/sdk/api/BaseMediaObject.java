// Stand-in for the Sina Weibo SDK BaseMediaObject: what WeiboMessage.mediaObject holds.
package com.sina.weibo.sdk.api;

public class BaseMediaObject {
}
