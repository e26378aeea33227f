/*
 * Binds a list of comments to rows that show the poster's avatar, name, publish time, text and a
 * strip of attached pictures. All image loads go through one ImageCache owned by the adapter, and
 * resetImageCache recycles and drops it once the list is finished. getView reuses inflated rows
 * through a ViewHolder in the tag and rebuilds the picture strip on every bind, because a reused
 * row may belong to another comment.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ImageCache;
import com.prinorel.R;
import com.midevel.MyImageView;
import com.sydalor.CommentList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class CommentListAdapter extends BaseAdapter {

	Context mContext;

	ArrayList<CommentList> dataLists;

	ImageCache imageCache;

	SimpleDateFormat df;

	public CommentListAdapter(Context ct, ArrayList<CommentList> dl) {

		mContext = ct;
		dataLists = dl;
		// The adapter owns this cache and passes it to every MyImageView it creates, so
		// resetImageCache covers all the bitmaps held in it.
		imageCache = new ImageCache();
		// Formats to the minute in the device's default time zone.
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}

	/** 释放图片内容**/
	public void resetImageCache() {

		if (imageCache != null) {

			Iterator<Map.Entry<String, Bitmap>> iter = imageCache.entrySet()
					.iterator();
			while (iter.hasNext()) {

				Map.Entry<String, Bitmap> entry = iter.next();
				Bitmap val = entry.getValue();
				// Null and already-recycled bitmaps are skipped, so calling recycle twice on one
				// bitmap cannot happen here.
				if (val != null && !val.isRecycled()) {

					val.recycle();
				}
			}

			// Call this only after the list stops binding rows: afterwards the field is null, and
			// any later bind would pass null to setImageUrl.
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
					R.layout.commentitem, null);

			holder.myImageViewUserHead = (MyImageView) convertView.findViewById(R.id.imageViewhead);
			holder.textViewName = (TextView) convertView.findViewById(R.id.textViewUserName);
			holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
			holder.textViewContent = (TextView) convertView.findViewById(R.id.textViewContent);
			holder.imageLinearLayout = (LinearLayout) convertView.findViewById(R.id.imageLinearLayout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommentList commentList = dataLists.get(position);

		// The default image is reset on every bind, before the URL is set, because the row may
		// have been reused from another comment.
		holder.myImageViewUserHead.setDefaultImage(R.drawable.weibo_userhead);
		holder.myImageViewUserHead.setImageUrl(commentList.userhead, imageCache);
		holder.textViewName.setText(commentList.username);
		// publishtime为秒，补"000"转毫秒
		holder.textViewTime.setText(df.format(Long.valueOf(commentList.publishtime + "000")));
		holder.textViewContent.setText(commentList.content);

		// 晒图，只有做评论晒图时才有
		holder.imageLinearLayout.removeAllViews();
		// The strip is cleared before this null check, so a reused row from a comment with
		// pictures shows none when this comment has none.
		if (commentList.pictures != null) {
			for (int j = 0; j < commentList.pictures.length; j++) {
				MyImageView myImageView = new MyImageView(mContext);
				// The 200 by 200 size is in pixels, not dp, so the tiles look smaller on denser
				// screens.
				myImageView.setLayoutParams(new ViewGroup.LayoutParams(200, 200));
				myImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				myImageView.setDefaultImage(R.drawable.nopic);
				myImageView.setImageUrl(commentList.pictures[j].imgurl, imageCache, 1);
				holder.imageLinearLayout.addView(myImageView);
			}
		}

		return convertView;
	}

	public class ViewHolder {
		public MyImageView myImageViewUserHead;
		public TextView textViewName;
		public TextView textViewTime;
		public TextView textViewContent;
		public LinearLayout imageLinearLayout;
	}
}
