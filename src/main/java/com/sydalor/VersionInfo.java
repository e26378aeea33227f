package com.sydalor;

import java.io.Serializable;

public class VersionInfo implements Serializable {
	public String version;// 版本
	public String message;// 版本说明
	/**
	 * force defaults to 0 when unassigned, and this type defines no other values.
	 */
	public int force;// 是否强制升级
	public String url;// URL 
}
