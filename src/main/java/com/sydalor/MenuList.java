/*
 * Holds one menu entry's id and title, nested under a CategoryList.
 */
package com.sydalor;

import java.io.Serializable;

public class MenuList implements Serializable{

	public String id;//菜单id
	public String title;//菜单名称
}
