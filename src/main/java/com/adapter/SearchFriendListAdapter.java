/*
 * Fills rows of a friend-search result list with avatar, name, a sex icon, a fan count and an
 * attention button. getView reuses rows through a ViewHolder kept in the view tag and loads
 * avatars through the adapter's ImageCache, which resetImageCache recycles and discards. One click
 * listener serves the attention button of every row, and the row position is stored in the
 * button's id.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ImageCache;
import com.prinorel.R;
import com.midevel.MyImageView;
import com.sydalor.SearchFriendDatalist;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class SearchFriendListAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<SearchFriendDatalist> dataLists;
	/**
	 * Shared by every avatar load; resetImageCache recycles its bitmaps and sets it to null.
	 */
	ImageCache imageCache = null;
	OnClickListener onClickListener;

	public SearchFriendListAdapter(Context ct,
			ArrayList<SearchFriendDatalist> dl, OnClickListener oc) {
		mContext = ct;
		dataLists = dl;
		imageCache = new ImageCache();
		onClickListener = oc;
	}

	/**
	 * Bitmaps are recycled before the reference is dropped, because afterwards the adapter can no
	 * longer reach them.
	 */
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
		return dataLists.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; callers use the position against the list passed to the
		// constructor.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row is inflated only when no recycled view is offered; the holder in the tag saves
		// the lookups on reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.attentionlistitem, null);
			holder.myImageView = (MyImageView) convertView
					.findViewById(R.id.imageViewhead);
			holder.textViewName = (TextView) convertView
					.findViewById(R.id.textViewName);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.textViewFans = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.buttonAttention = (Button) convertView
					.findViewById(R.id.button1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.myImageView.setDefaultImage(R.drawable.weibo_userhead);
		holder.myImageView.setImageUrl(
				dataLists.get(position).avatar_middle, imageCache);
		holder.textViewName.setText(dataLists.get(position).username);
		// Only the exact string "1" gives the male icon; any other value, empty included, gives
		// the female icon.
		holder.imageView.setImageDrawable(dataLists.get(position).sex.equals("1") ? mContext
				.getResources().getDrawable(R.drawable.sex_male)
				: mContext.getResources().getDrawable(R.drawable.sex_female));
		// The fan count is shown as is, followed by a fixed Chinese suffix.
		holder.textViewFans.setText(dataLists.get(position).fanscount + "位粉丝");
		// "y" selects the attention_off_btn background; any other value selects attention_on_btn.
		holder.buttonAttention
				.setBackgroundDrawable(dataLists.get(position).inattention
						.equals("y") ? mContext.getResources().getDrawable(
						R.drawable.attention_off_btn) : mContext.getResources()
						.getDrawable(R.drawable.attention_on_btn));
		// The button id is overwritten with the row position so the single shared listener can
		// tell the rows apart.
		holder.buttonAttention.setId(position);
		holder.buttonAttention.setOnClickListener(onClickListener);
		return convertView;
	}

	public class ViewHolder {
		public MyImageView myImageView;
		public TextView textViewName;
		public ImageView imageView;
		public TextView textViewFans;
		public Button buttonAttention;
	}

}
