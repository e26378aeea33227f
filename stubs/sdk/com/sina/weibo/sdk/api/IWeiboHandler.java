// Stand-in for the Sina Weibo SDK IWeiboHandler: the share result callback.
package com.sina.weibo.sdk.api;

public interface IWeiboHandler {

	public interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
