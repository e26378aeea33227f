/*
 * Shows search results as rows with image, name, address and distance from the user's own
 * position. The constructor and setLatLong store that position. Each getView call computes the
 * straight-line distance to the result's coordinates with Location.distanceBetween and formats it
 * as kilometres or metres. Images load through an ImageCache that resetImageCache recycles and
 * discards.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.ImageCache;
import com.prinorel.R;
import com.midevel.MyImageView;
import com.sydalor.DataList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class SearchListAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<DataList> mdataLists;
	ImageCache imageCache = null;
	private static final String tag = "SearchListAdapter";
	/**
	 * The user's own coordinates; the pair (0, 0) is taken to mean no location is known and hides
	 * the distance.
	 */
	double latitude,longtitude;
	/**
	 * A single slot reused on every call, into which distanceBetween writes the distance in metres
	 * at index 0.
	 */
	float[] results;
	/**
	 * Overwritten for each row before being shown, so it only ever holds the latest row's text.
	 */
	String strDistance;

	public SearchListAdapter(Context ct, ArrayList<DataList> dataLists,
			double lat,double lot) {
		mContext = ct;
		mdataLists = dataLists;
		imageCache = new ImageCache();
		latitude = lat;
		longtitude = lot;
		results = new float[1];
	}

	public void resetImageCache() {
		if (imageCache != null) {
			Iterator<Map.Entry<String, Bitmap>> iter = imageCache.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Bitmap> entry = iter.next();
				Bitmap val = entry.getValue();

				if (val != null && !val.isRecycled())
					val.recycle();
			}
			System.gc();
			imageCache = null;
		}
	}

	@Override
	public int getCount() {
		return mdataLists.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * New coordinates affect only rows bound after this call; rows already on screen keep their
	 * old distance until they are bound again.
	 */
	public void setLatLong(double lat,double lot){
		latitude = lat;
		longtitude = lot;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.searchlistitem, null);
			holder.myImageViewBus = (MyImageView) convertView
					.findViewById(R.id.imageViewBus);
			holder.textViewName = (TextView) convertView
					.findViewById(R.id.textViewName);
			holder.textViewAddress = (TextView) convertView
					.findViewById(R.id.textViewAddress);
			holder.textViewDistance = (TextView) convertView
					.findViewById(R.id.textViewDistance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.myImageViewBus.setDefaultImage(R.drawable.nopic);
		holder.myImageViewBus.setImageUrl(
				mdataLists.get(position).imageurl, imageCache);
		holder.textViewName.setText(mdataLists.get(position).username);
		holder.textViewAddress.setText(mdataLists.get(position).address);
		// The result coordinates are strings; Double.valueOf throws NumberFormatException if
		// either is empty or not a number.
		Location.distanceBetween(latitude, longtitude,Double.valueOf(mdataLists.get(position).latitude),
				Double.valueOf(mdataLists.get(position).longitude), results);
		// Kilometres are truncated to whole numbers: 2500.7 m becomes 2500, then 2 kilometres;
		// 999.9 m stays in metres and shows as 999.
		if (results[0] >= 1000){
			strDistance = (int)results[0] / 1000 + "公里";
		}else{
			strDistance = (int)results[0] + "米";
		}
			
		// The distance is computed and set even when the own location is (0, 0); only its
		// visibility changes below.
		holder.textViewDistance.setText(strDistance);
		
		// Hide the distance while no own location is known
		if (latitude == 0 && longtitude == 0)
			holder.textViewDistance.setVisibility(View.INVISIBLE);
		else
			holder.textViewDistance.setVisibility(View.VISIBLE);
		
		return convertView;
	}

	public class ViewHolder {
		public MyImageView myImageViewBus;
		public TextView textViewName;
		public TextView textViewAddress;
		public TextView textViewDistance;
	}
}
