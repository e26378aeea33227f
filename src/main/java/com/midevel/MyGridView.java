/*
 * A GridView that measures itself at the full height of all its rows, so that inside a ScrollView
 * it shows every item instead of a clipped, self-scrolling grid.
 */
package com.midevel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView里时显示全部内容的GridView
 */
public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A MeasureSpec keeps its mode in the top two bits, so the size is shifted right by two to fit
	 * the remaining bits while staying effectively unbounded.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不受限制，按全部内容计算
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
