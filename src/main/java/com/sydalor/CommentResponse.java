/*
 * Carries a numeric status, a message and an array of CommentList entries.
 */
package com.sydalor;

import java.io.Serializable;

public class CommentResponse implements Serializable {

	public int status;// 结果
	public String message;// 消息

	public CommentList[] commentList;

}
