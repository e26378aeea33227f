/*
 * Feeds a two-column grid of ContentList entries, each cell showing an image and a title, and
 * loads images only for cells whose row lies inside the visible window. The caller reports the
 * scroll offset through setCurScrollY. getView compares that offset with the row height measured
 * once in the constructor and with GlobalParams.g_ScreenHeight. Cells outside the window get the
 * placeholder, and any bitmap cached for their URL is recycled.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.GlobalParams;
import com.common.ImageCache;
import com.prinorel.R;
import com.midevel.MyImageView;
import com.sydalor.ContentList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class DinersReadyGridViewAdapter extends BaseAdapter {

	private static final String tag = "DinersReadyGridViewAdapter";

	Context context;

	ArrayList<ContentList> mContentLists;
	
	int mCount;

	ImageCache imageCache;
	
	int scrollY;
	int itemHeight;

	public DinersReadyGridViewAdapter(Context ct,ArrayList<ContentList> lsLists) {
		
		context = ct;
		mContentLists = lsLists;
		mCount = 0;
		imageCache = new ImageCache();
		scrollY = 0;
		
		// Inflates a throwaway cell and measures it with unspecified constraints, so itemHeight
		// holds the cell's natural height for the visibility test.
		View view = LayoutInflater.from(context).inflate(R.layout.gridviewitem, null);
		view.measure(0,0);        	 //通常情况下，我们在onCreate里获取到宽度和高度永远是0
		itemHeight = view.getMeasuredHeight();  //计算高度
	}

	public void resetImageCache() {

		if (imageCache != null) {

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
	public int getCount() {
		return mContentLists.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setCurScrollY(int Y)
	{
		scrollY = Y;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (position == 0)
			mCount++;
		else
			mCount = 0;

		ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.gridviewitem, null);
			
			holder.imageView = (MyImageView) convertView.findViewById(R.id.myimageView);
			holder.textView = (TextView) convertView.findViewById(R.id.textView1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// The row is position/2 because the grid has two columns; the cell loads when the row's
		// bottom is at least scrollY and its top is at most scrollY plus the screen height. With
		// itemHeight 300, scrollY 900 and screen height 1000, position 6 is row 3, spanning 900 to
		// 1200, so it loads; position 0 spans 0 to 300 and gets the placeholder.
		if(scrollY - (position/2+1)*itemHeight <= 0 && scrollY + GlobalParams.g_ScreenHeight - position/2*itemHeight >= 0)
		{
			holder.imageView.setDefaultImage(R.drawable.nopic);
			holder.imageView.setImageUrl(mContentLists.get(position).imageurl,imageCache);
		}
		else
		{
			String urlString = mContentLists.get(position).imageurl;
			
			// Shows the placeholder right away so a recycled cell does not keep its previous
			// image.
			holder.imageView.setImageResource(R.drawable.nopic);
			
			if(imageCache.isCached(urlString))
			{
				Bitmap val = imageCache.get(urlString);
				if(val != null && !val.isRecycled())
				{
					val.recycle();
				}
				
				// Keeps the key but clears its value, so the cache no longer holds the recycled
				// bitmap under this URL.
				imageCache.put(urlString, null);
			}
		}	
		
		holder.textView.setText(mContentLists.get(position).title);
	
		return convertView;
	}

	public class ViewHolder {
		public MyImageView imageView;
		public TextView textView;
	}
}
