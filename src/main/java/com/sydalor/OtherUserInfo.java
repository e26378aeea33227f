package com.sydalor;

import java.io.Serializable;

public class OtherUserInfo implements Serializable {
	
	public String userid;//用户id
	public String username;//用户名称
	public String inattention;//该用户是否关注此人(为0时没有关注)
	public String userhead;//用户头像
	public int favnum;//用户关注别人的数量
	public int attentionnum;//该用户的粉丝数量
	public int score;//用户积分 
	public int messagenum;// 用户的私信数量
	/**
	 * sex is an int here (1 male, 0 female), but a string in UserCenterUserInfo.
	 */
	public int sex;// 性别：1是男，0是女
	public int business;// 商家数量

}
