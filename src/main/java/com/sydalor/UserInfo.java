/*
 * Holds a user id and name as strings, carried inside RegistResponse.
 */
package com.sydalor;

import java.io.Serializable;

public class UserInfo implements Serializable {

	public String uid;//用户id
	public String uname;//用户名称

}
