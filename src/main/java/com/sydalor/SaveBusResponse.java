/*
 * Reports the save result as a numeric status and message only.
 */
package com.sydalor;

import java.io.Serializable;

public class SaveBusResponse  implements Serializable{

	public int status;// 结果
	public String message;// 消息
}
