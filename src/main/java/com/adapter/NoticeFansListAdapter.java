/*
 * Lists NoticeFansDatalist users in rows of the attentionlistitem layout with avatar, name, a sex
 * icon, a fan count and an attention button. Views are found once per inflated row and reused
 * through a ViewHolder stored in the tag. Avatars load through one ImageCache shared by all rows
 * until resetImageCache recycles its bitmaps and drops it. The attention button's id carries the
 * row position for the listener passed to the constructor.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ImageCache;
import com.prinorel.R;
import com.midevel.MyImageView;
import com.sydalor.NoticeFansDatalist;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class NoticeFansListAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<NoticeFansDatalist> dataLists;
	ImageCache imageCache;	
	View.OnClickListener onClickListener;

	public NoticeFansListAdapter(Context ct, ArrayList<NoticeFansDatalist> dl,View.OnClickListener oc) {
		super();
		mContext = ct;
		this.dataLists = dl;
		imageCache = new ImageCache();
		onClickListener = oc;
	}
	/** 释放图片内容**/
	public void resetImageCache() {
		if(imageCache!=null){
			Iterator<Map.Entry<String,Bitmap>> iter = imageCache.entrySet().iterator(); 
			while (iter.hasNext()) { 
			    Map.Entry<String,Bitmap> entry = iter.next(); 
			    Bitmap val = entry.getValue(); 
				// Only bitmaps that exist and are not yet recycled are recycled; afterwards the
				// cache reference is cleared and a garbage collection is requested.
				if(val!=null&&!val.isRecycled()){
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.attentionlistitem, null);
			holder.myImageView = (MyImageView) convertView.findViewById(R.id.imageViewhead);
			holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.textViewFans = (TextView) convertView.findViewById(R.id.textView1);
			holder.buttonAttention = (Button)convertView.findViewById(R.id.button1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.myImageView.setDefaultImage(R.drawable.weibo_userhead);
		holder.myImageView.setImageUrl(dataLists.get(position).imageurl, imageCache);
		holder.textViewName.setText(dataLists.get(position).username);
		
		// sex "1" selects sex_male; any other value, such as "0" or "", selects sex_female.
		holder.imageView.setImageDrawable(dataLists.get(position).sex.equals("1")?mContext.getResources().getDrawable(R.drawable.sex_male)
				:mContext.getResources().getDrawable(R.drawable.sex_female));
		
		// Example: fanscount "12" shows as 12位粉丝.
		holder.textViewFans.setText(dataLists.get(position).fanscount+"位粉丝");
		
		// inattention "y" selects attention_off_btn, and any other value selects attention_on_btn.
		holder.buttonAttention.setBackgroundDrawable(dataLists.get(position).inattention.equals("y")?mContext.getResources().getDrawable(R.drawable.attention_off_btn)
				:mContext.getResources().getDrawable(R.drawable.attention_on_btn));
		// The shared listener can get the row index from the clicked button's getId().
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
