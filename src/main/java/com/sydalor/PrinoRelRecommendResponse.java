/*
 * Carries a string status, a message, CategoryList menus and RecommendList entries together.
 */
package com.sydalor;

import java.io.Serializable;

public class PrinoRelRecommendResponse implements Serializable{
	
	public String status;//结果
	public String message;//消息
	public CategoryList[] categoryList;
	public RecommendList[] recommendList;

}
