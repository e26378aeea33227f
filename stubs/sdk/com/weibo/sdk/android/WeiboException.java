// Stand-in for the old Sina Weibo SDK WeiboException: an authorise failure.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
}
