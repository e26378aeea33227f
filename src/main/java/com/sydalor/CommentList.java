package com.sydalor;

import java.io.Serializable;

public class CommentList implements Serializable {

	public String id;// 评论id
	public String userid;// 评论人id
	public String username;// 评论人名称
	public String userhead;// 用户头像
	public String content;// 评论内容
	public String publishtime;// 时间
	/**
	 * Expect null for comments without photos, and check before indexing.
	 */
	public Pictures[] pictures;// 图片链接数组，只有做评论晒图时返回
}
