/*
 * Holds only the int feed id carried inside SendWeiBoResponse.
 */
package com.sydalor;

import java.io.Serializable;

public class SendWeiBoDat implements Serializable {

	public int feed_id;

}
