/*
 * Binds MyCouponsDataList records to rows of the mycouponslistitem layout, showing each coupon's
 * thumbnail, title, score price, end time, coupon_pwd and a status label. Views are found once per
 * inflated row and kept in a ViewHolder in the row's tag. One ImageCache is shared with every
 * row's MyImageView until resetImageCache recycles its bitmaps and drops it. When bDelete is set
 * through setDeleteStatus, each row shows a delete button whose id is its position and whose click
 * goes to the constructor's listener.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.common.ImageCache;
import com.prinorel.R;
import com.midevel.MyImageView;
import com.sydalor.MyCouponsDataList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class MyCouponsListAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<MyCouponsDataList> dataLists;
	ImageCache imageCache;
	View.OnClickListener onClickDelListener;
	boolean bDelete;//是否为删除状态
	
	public MyCouponsListAdapter(Context ct, ArrayList<MyCouponsDataList> dl,View.OnClickListener ocl) {
		super();
		mContext = ct;
		this.dataLists = dl;
		imageCache = new ImageCache();
		bDelete = false;
		onClickDelListener = ocl;
	}
	
	/** 释放图片内容**/
	public void resetImageCache() {
		// Does nothing on a second call, because the first call leaves imageCache null.
		if(imageCache!=null){
			Iterator<Map.Entry<String,Bitmap>> iter = imageCache.entrySet().iterator(); 
			while (iter.hasNext()) { 
			    Map.Entry<String,Bitmap> entry = iter.next(); 
			    Bitmap val = entry.getValue(); 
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
		// Row count is the current size of the constructor's list, which the adapter holds by
		// reference.
		return dataLists.size();
	}
	
	public void setDeleteStatus(boolean b){
		bDelete = b;
	}
	public boolean getDeleteStatus(){
		return bDelete;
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
					R.layout.mycouponslistitem, null);
			holder.myImageView = (MyImageView) convertView.findViewById(R.id.imageViewBus);
			holder.textViewName = (TextView) convertView.findViewById(R.id.textView1);
			holder.textViewScore = (TextView) convertView.findViewById(R.id.textView2);
			holder.textViewDate = (TextView) convertView.findViewById(R.id.textView5);
			holder.textViewPwd = (TextView) convertView.findViewById(R.id.textView4);
			holder.textViewStatus = (TextView) convertView.findViewById(R.id.textView6);
			holder.buttonDelete = (Button)convertView.findViewById(R.id.buttonDelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.myImageView.setDefaultImage(R.drawable.nopic);
		holder.myImageView.setImageUrl(dataLists.get(position).coupon_thumb, imageCache);
		holder.textViewName.setText(dataLists.get(position).title);
		// Example: a score of "50" shows as 单价：50积分.
		holder.textViewScore.setText("单价："+dataLists.get(position).score+"积分");
		holder.textViewDate.setText(dataLists.get(position).end_time);
		holder.textViewPwd.setText(dataLists.get(position).coupon_pwd);
		
		// Status "0" hides the label, "1" shows 已使用 and "2" shows 已过期. Status must be non-null
		// because equals is called on it.
		if(dataLists.get(position).status.equals("0")){
			holder.textViewStatus.setVisibility(View.GONE);
		}
		else if(dataLists.get(position).status.equals("1")){
			holder.textViewStatus.setVisibility(View.VISIBLE);
			holder.textViewStatus.setText("已使用");
		}
		else if(dataLists.get(position).status.equals("2")){
			holder.textViewStatus.setVisibility(View.VISIBLE);
			holder.textViewStatus.setText("已过期");
		}
		
		// Visibility is set in both branches because a reused row may still carry the button state
		// of an earlier position.
		if(bDelete){
			holder.buttonDelete.setVisibility(View.VISIBLE);
			holder.buttonDelete.setText("删除");
			// Setting the id to the position lets the delete listener recover the row index with
			// getId().
			holder.buttonDelete.setId(position);
			holder.buttonDelete.setOnClickListener(onClickDelListener);
		}else{
			holder.buttonDelete.setVisibility(View.GONE);
		}
	
		return convertView;
	}

	public class ViewHolder {
		public MyImageView myImageView;
		public TextView textViewName;
		public TextView textViewScore;
		public TextView textViewDate;
		public TextView textViewPwd;
		public TextView textViewStatus;
		public Button buttonDelete;
	}
}
