/*
 * Carries status, message, MyBusDataList entries and a next-page marker string.
 */
package com.sydalor;

import java.io.Serializable;

public class MyBusResponse  implements Serializable{

	public int status;//结果
	public String message;//消息
	public MyBusDataList[] dataList;
	public String nextpage;// 下一页

}
