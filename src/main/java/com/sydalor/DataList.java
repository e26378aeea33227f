package com.sydalor;

import java.io.Serializable;

/**
 * Coordinates are strings, so parse them before any distance or numeric comparison.
 */
public class DataList implements Serializable{
	
	public String id;//内容id
	public String imageurl;//用户头像
	public String username;//用户名称
	public String userid;//用户id
	public String address;//地址
	public String longitude;//经度
	public String latitude;//纬度

}
