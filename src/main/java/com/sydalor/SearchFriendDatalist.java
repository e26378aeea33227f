package com.sydalor;

import java.io.Serializable;

public class SearchFriendDatalist  implements Serializable{

	public String userid;//用户id
	public String username;//用户名字
	public String avatar_big;
	public String avatar_middle;
	public String avatar_small;//用户头像
	public int fanscount;//用户的粉丝数量
	public int weibo_count;//微博数量
	public String inattention;//是否关注(为0时没有关注)
	/**
	 * sex is a string where "0" means female and any other value means male.
	 */
	public String sex;// 用户性别(0:女性 other:男性)

}
