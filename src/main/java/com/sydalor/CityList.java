/*
 * Holds one city's id and name, both kept as strings.
 */
package com.sydalor;

import java.io.Serializable;

public class CityList implements Serializable {

	public String id;// 城市id
	public String name;// 城市名称
}
