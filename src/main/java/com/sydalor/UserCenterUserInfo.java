package com.sydalor;

import java.io.Serializable;

public class UserCenterUserInfo  implements Serializable{
	
	public String userid;//用户id
	public String userhead;//用户头像
	public String username;//用户名称
	public String favnum;//用户关注别人的数量
	public String attentionnum;//用户的粉丝数量
	public String score;//用户积分
	public String messagenum;//用户的私信数量
	/**
	 * Counts and sex are strings here but ints in OtherUserInfo. business stays an int.
	 */
	public String sex;// 性别：1是男，0是女
	public int business;// 商家数量

}
