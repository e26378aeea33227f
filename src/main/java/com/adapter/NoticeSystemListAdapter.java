/*
 * Binds notices to rows that show an image, a name line, a formatted time and the content. The
 * optype chosen at construction decides what the name line shows: the notice title when it is 0,
 * the sender's name for any other value. Rows are reused through a ViewHolder in the view's tag.
 * Images go through one ImageCache owned by the adapter, which resetImageCache recycles and drops
 * when the list is done.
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
import com.sydalor.NoticeSystemDatalist;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class NoticeSystemListAdapter extends BaseAdapter {

	Context mContext;

	ArrayList<NoticeSystemDatalist> dataLists;

	ImageCache imageCache;

	/**
	 * Fixed for the adapter's lifetime; getView only tells 0 apart from all other values.
	 */
	int optype;//0系统通知 1@我的 2评论 3私信

	SimpleDateFormat df;

	public NoticeSystemListAdapter(Context ct, ArrayList<NoticeSystemDatalist> dl, int type) {

		mContext = ct;
		dataLists = dl;
		// Shared by every row's image view, so resetImageCache must wait until no more rows will
		// be bound, since it leaves this field null.
		imageCache = new ImageCache();
		optype = type;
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
				// Null and already-recycled bitmaps are skipped, so each bitmap is recycled at
				// most once.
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
					R.layout.noticesystemitem, null);

			holder.myImageView = (MyImageView) convertView.findViewById(R.id.imageViewhead);
			holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
			holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
			holder.textViewContent = (TextView) convertView.findViewById(R.id.textViewContent);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The time below expects datatime as whole seconds in a numeric string: "1400000000" plus
		// "000" parses to 1400000000000 ms. Anything non-numeric makes Long.valueOf throw out of
		// getView.
		NoticeSystemDatalist data = dataLists.get(position);

		holder.myImageView.setDefaultImage(R.drawable.weibo_userhead);
		// The image slot uses data.imageurl whatever the optype; only the name line changes with
		// it.
		holder.myImageView.setImageUrl(data.imageurl, imageCache);
		// 系统通知显示标题，其它显示发起人
		if (optype == 0)
			holder.textViewName.setText(data.title);
		else
			holder.textViewName.setText(data.from_name);
		// datatime为秒，补"000"转毫秒
		holder.textViewTime.setText(df.format(Long.valueOf(data.datatime + "000")));
		holder.textViewContent.setText(data.content);

		return convertView;
	}

	public class ViewHolder {
		public MyImageView myImageView;
		public TextView textViewName;
		public TextView textViewTime;
		public TextView textViewContent;
	}
}
