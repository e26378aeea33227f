/*
 * Holds the new-follower count and several unread counts as ints, plus an unread_total field.
 */
package com.sydalor;

import java.io.Serializable;

public class NewData implements Serializable{
	
	public int new_folower_count;// 狮迷数量 
	public int unread_comment;
	public int unread_atme;
	public int unread_message;//用户收到的私信数量
	public int unread_notify;//系统通知数量
	public int unread_total;
}
