package com.sydalor;

import java.io.Serializable;

public class NoticeSystemDatalist implements Serializable {
	
	public String id;//id
	public String from_id;//发起用户Id
	public String from_name;//发起用户名字
	public String title;//内容标题
	public String content;//内容
	/**
	 * datatime is a string, and this type does not fix its format.
	 */
	public String datatime;//微博发布时间 
	public String imageurl;//微博头像
	

}
