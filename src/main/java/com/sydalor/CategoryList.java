/*
 * Names one category by id and title and nests its MenuList entries.
 */
package com.sydalor;

import java.io.Serializable;

public class CategoryList implements Serializable {

	public String id;// 分类id
	public String title;// 分类名称
	public MenuList[] menuList;// 二级菜单样式
}
