/*
 * Holds a single error string, with no status or message fields.
 */
package com.sydalor;

import java.io.Serializable;

public class FollowCUTVResponse implements Serializable {

	public String error;

}
