/*
 * Pairs another user's OtherUserInfo profile with a page of OtherUserWeibo posts and a next-page
 * marker.
 */
package com.sydalor;

import java.io.Serializable;

public class OtherUserInfoResponse implements Serializable{
	
	public int status;//结果
	public String message;//消息
	public String nextpage;// 下一页 
	public OtherUserWeibo[] weibo;
	public OtherUserInfo userinfo;

}
