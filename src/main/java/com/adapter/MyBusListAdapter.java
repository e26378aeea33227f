/*
 * Binds a list of MyBusDataList records to rows inflated from the mybuslistitem layout, reusing
 * each row's views through a ViewHolder kept in the row's tag. All rows share one ImageCache,
 * which each row's MyImageView receives along with the record's imageurl. resetImageCache recycles
 * every cached bitmap and drops the cache. The bDelete flag, switched by setDeleteStatus, decides
 * whether each row shows a delete button wired to the listener passed to the constructor.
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
import com.sydalor.MyBusDataList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class MyBusListAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<MyBusDataList> dataLists;
	/**
	 * Map from String keys to bitmaps, shared by every row; resetImageCache sets it to null.
	 */
	ImageCache imageCache;	
	View.OnClickListener onClickDelListener;
	boolean bDelete;//是否为删除状态

	public MyBusListAdapter(Context ct, ArrayList<MyBusDataList> dl,View.OnClickListener ocl) {
		super();
		mContext = ct;
		this.dataLists = dl;
		imageCache = new ImageCache();
		bDelete = false;
		onClickDelListener = ocl;
	}
	/** 释放图片内容**/
	public void resetImageCache() {
		if(imageCache!=null){
			Iterator<Map.Entry<String,Bitmap>> iter = imageCache.entrySet().iterator(); 
			while (iter.hasNext()) { 
			    Map.Entry<String,Bitmap> entry = iter.next(); 
			    Bitmap val = entry.getValue(); 
				// recycle() is only called on live bitmaps; null entries and already-recycled ones
				// are left as they are.
				if(val!=null&&!val.isRecycled()){
					val.recycle();
				}
			} 
			imageCache = null;
			System.gc();
		}
	}
	public void setDeleteStatus(boolean b){
		bDelete = b;
	}
	public boolean getDeleteStatus(){
		return bDelete;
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
					R.layout.mybuslistitem, null);
			holder.myImageView = (MyImageView) convertView.findViewById(R.id.imageViewBus);
			holder.textViewName = (TextView) convertView.findViewById(R.id.textView1);
			holder.textViewAddress = (TextView) convertView.findViewById(R.id.textView2);
			
			holder.buttonDelete = (Button)convertView.findViewById(R.id.buttonDelete);
			
			
			// Storing the holder in the tag lets a reused row skip the findViewById lookups on
			// later calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.myImageView.setDefaultImage(R.drawable.nopic);
		holder.myImageView.setImageUrl(dataLists.get(position).imageurl, imageCache);
		holder.textViewName.setText(dataLists.get(position).businessname);
		holder.textViewAddress.setText(dataLists.get(position).address);
		
		// Both branches set visibility because the row may be a reused view that was last bound in
		// the other mode.
		if(bDelete){
			holder.buttonDelete.setVisibility(View.VISIBLE);
			holder.buttonDelete.setText("删除");
			// The button's id becomes the row position, so the shared delete listener can tell
			// which record was clicked through getId().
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
		public TextView textViewAddress;
		public Button buttonDelete;
	}
}
