/*
 * Serves one MyImageView per RecommendList entry to a ViewPager. All page views are built up front
 * in the constructor and kept in lsViews, so instantiateItem and destroyItem only add and remove
 * those same views. Each page's id is its index, and every page shares the click listener given,
 * which can read the id to find its entry.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.ImageCache;
import com.midevel.MyImageView;
import com.sydalor.RecommendList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DinersReadyViewPagerAdapter extends PagerAdapter {

	private static final String tag = "DinersReadyViewPagerAdapter";

	Context mContext;
	
	RecommendList[] mRcList;
	
	List<View> lsViews = new ArrayList<View>();
	
	ImageCache imageCache;
	
	View.OnClickListener mOnClickListener;
	
	public DinersReadyViewPagerAdapter(Context ct,
			RecommendList[] rcList, View.OnClickListener onListener){
		
		mContext = ct;
		mRcList = rcList;
		mOnClickListener = onListener;
		
		imageCache = new ImageCache();
		
		for(int i=0;i<mRcList.length;i++)
		{
			MyImageView imageView = new MyImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(mOnClickListener);
			imageView.setId(i);
			imageView.setImageUrl(mRcList[i].imageurl, imageCache, 0);
			lsViews.add(imageView);
		}
	}
	
	/**
	 * Calls setImageUrl again for every page with the shared cache and a third argument of 1,
	 * where the constructor passed 0.
	 */
	public void upDateMyImageView()
	{
		for(int i=0;i<mRcList.length;i++)
		{
			((MyImageView)lsViews.get(i)).setImageUrl(mRcList[i].imageurl, imageCache, 1);
		}
	}
	
	public void resetImageCache() {

		// Recycling happens only when the cache holds exactly as many entries as there are pages;
		// otherwise the call leaves the cache untouched.
		if (imageCache != null && imageCache.size() == mRcList.length) {

			Iterator<Map.Entry<String, Bitmap>> iter = imageCache.entrySet()
					.iterator();
			while (iter.hasNext()) {

				Map.Entry<String, Bitmap> entry = iter.next();
				Bitmap val = entry.getValue();
				if (val != null && !val.isRecycled()) {

					val.recycle();
				}
			}

			imageCache = null;

			System.gc();
		}
	}
	
	@Override
	public int getCount()
	{
		return mRcList.length;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are the views themselves, so an identity comparison matches a page to its key
		// object.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ViewPager pViewPager = (ViewPager) container;
		
		pViewPager.removeView(lsViews.get(position));
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		ViewPager pViewPager = (ViewPager) container;

		pViewPager.addView(lsViews.get(position));
		return lsViews.get(position);
	}
}
