/*
 * Wraps a single client id string, carried inside InitResponse.
 */
package com.sydalor;

import java.io.Serializable;

public class ClientInfo implements Serializable {

	public String clientid;// 登录用户的客户端id
}
