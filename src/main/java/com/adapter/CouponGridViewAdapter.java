/*
 * Binds a list of coupons to grid cells that show an image, a title and the score followed by a
 * points label. Cells are inflated once and reused through a ViewHolder in the view's tag. Every
 * image goes through one ImageCache owned by the adapter, which resetImageCache recycles and then
 * drops.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.ImageCache;
import com.prinorel.R;
import com.midevel.MyImageView;
import com.sydalor.CouponDatalist;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class CouponGridViewAdapter extends BaseAdapter {

	Context mContext;

	ArrayList<CouponDatalist> dataLists;

	ImageCache imageCache;

	public CouponGridViewAdapter(Context ct, ArrayList<CouponDatalist> dl) {

		mContext = ct;
		dataLists = dl;
		// resetImageCache recycles this cache and sets it to null, so call it only after the grid
		// has stopped binding cells.
		imageCache = new ImageCache();
	}

	/** 释放图片内容**/
	public void resetImageCache() {

		if (imageCache != null) {

			Iterator<Map.Entry<String, Bitmap>> iter = imageCache.entrySet()
					.iterator();
			while (iter.hasNext()) {

				Map.Entry<String, Bitmap> entry = iter.next();
				Bitmap val = entry.getValue();
				// Recycling frees each bitmap's pixel memory at once instead of waiting for
				// garbage collection; null and already-recycled values are skipped.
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
		return dataLists.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.coupongridviewitem, null);

			holder.myImageView = (MyImageView) convertView
					.findViewById(R.id.imageViewCoupon);
			holder.textViewName = (TextView) convertView
					.findViewById(R.id.textViewCouponName);
			holder.textViewScore = (TextView) convertView
					.findViewById(R.id.textViewScore);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The default image is reset on every bind because a reused cell may still hold the
		// previous coupon's picture.
		holder.myImageView.setDefaultImage(R.drawable.nopic);
		holder.myImageView.setImageUrl(dataLists.get(position).imageurl, imageCache);
		holder.textViewName.setText(dataLists.get(position).title);
		// The score is concatenated as it is, so a score of 50 shows as "50积分".
		holder.textViewScore.setText(dataLists.get(position).score + "积分");

		return convertView;
	}

	public class ViewHolder {
		public MyImageView myImageView;
		public TextView textViewName;
		public TextView textViewScore;
	}
}
