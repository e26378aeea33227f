/*
 * Carries status, message, a next-page marker and the MyWeiboList post array.
 */
package com.sydalor;

import java.io.Serializable;

public class MyWeiBoResponse implements Serializable{
	
	public int status;//结果
	public String message;//消息
	public String nextpage;// 下一页 
	public MyWeiboList[] weiboList;  		

}
