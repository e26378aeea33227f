package com.sydalor;

import java.io.Serializable;

public class MyBusDataList implements Serializable{
	
	/**
	 * Uses businessid and businessname, not the id and title names used by other business types.
	 */
	public String businessid;// 商家id
	public String content;//描述
	public String address;//地址
	public String imageurl;//图片地址
	public String businessname;// 商家名称

}
