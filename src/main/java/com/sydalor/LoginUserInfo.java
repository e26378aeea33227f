/*
 * Holds the user's id and name and an OAuth token with its secret, all as strings.
 */
package com.sydalor;

import java.io.Serializable;

public class LoginUserInfo  implements Serializable {

	public String uid;// 用户id
	public String uname;// 用户名称
	public String oauth_token;// oauth_token
	public String oauth_token_secret;// oauth_token_secret

}
