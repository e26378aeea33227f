/*
 * Holds one user id as a long, with no status or message.
 */
package com.sydalor;

import java.io.Serializable;

public class SinaGetUIDResponse  implements Serializable{

	public long uid;// 用户id
}
