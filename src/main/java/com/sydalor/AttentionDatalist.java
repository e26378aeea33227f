/*
 * Holds one user entry in a follow list as public string fields, keeping counts and the follow
 * flag as text.
 */
package com.sydalor;

import java.io.Serializable;

public class AttentionDatalist implements Serializable{

	public String id;// 用户id
	public String userid;
	public String username;
	public String avatar_big;
	public String avatar_middle;
	public String avatar_small;// 微博头像
	/**
	 * Counts arrive as strings, so they must be parsed before any arithmetic.
	 */
	public String following_count;// 关注数量
	public String fanscount;// 粉丝数量
	public String inattention;// 是否关注过该用户(为0时没有关注)
	public String sex;// 性别

}
