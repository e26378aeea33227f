/*
 * Holds a single image address for BusContentInfo's photo array.
 */
package com.sydalor;

import java.io.Serializable;

public class PhotoList implements Serializable {

	public String imageurl;//图片地址
}
