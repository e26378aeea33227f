// Stand-in for the old Sina Weibo SDK WeiboDialogError: an authorise page error.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
}
