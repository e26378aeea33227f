/*
 * Binds MyWeiboList posts to rows of the foodsharelistitem layout: avatar, user name, formatted
 * publish time, content, comment, like and share counters, and a variable number of photo views.
 * Each row keeps its photo MyImageViews in the ViewHolder, adds more when a post needs them, and
 * on every bind removes the old photos from its content box before inserting the new ones.
 * Clickable views carry their position as id, or their URL as tag for photos, so the constructor's
 * listeners can tell what was clicked. One ImageCache serves all rows; clearInvisibleBMP checks
 * against the parent saved in getView.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ImageCache;
import com.prinorel.R;
import com.midevel.MyImageView;
import com.sydalor.MyWeiboList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyWeiBoListAdapter extends BaseAdapter {
	private static final String tag = "MyWeiBoListAdapter";
	Context mContext;
	ArrayList<MyWeiboList> mWeiboLists;
	/**
	 * Public and shared by every row; resetImageCache sets it to null.
	 */
	public ImageCache imageCache;
	/**
	 * Set on each getView call and read by clearInvisibleBMP, so it is null until the first row is
	 * bound.
	 */
	ViewGroup mParent;//列表
	View.OnClickListener onClickImgListener;
	View.OnClickListener onClickCommentListener;
	View.OnClickListener onClickLikeListener;
	View.OnClickListener onClickShareListener;
	View.OnClickListener onClickDelWeiboListener;
	SimpleDateFormat df;
	
	boolean bShowIMG;//是否显示图片
	boolean bDelWeibo;//是否删除微博
	
	public MyWeiBoListAdapter(Context ct, ArrayList<MyWeiboList> weiboLists,View.OnClickListener ocl,
			View.OnClickListener oclcomment,View.OnClickListener ocllike,View.OnClickListener oclshare,View.OnClickListener oclweibo) {
		super();
		mContext = ct;
		mWeiboLists = weiboLists;
		imageCache = new ImageCache();
		onClickImgListener = ocl;
		onClickCommentListener = oclcomment;
		onClickLikeListener = ocllike;
		onClickShareListener = oclshare;
		onClickDelWeiboListener = oclweibo;
		
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
		bShowIMG = true;//默认显示图片
		bDelWeibo = false;//默认不删除
	}
	public void setShowIMG(boolean b){
		bShowIMG = b;
	}
	
	public void setDeleteStatus(boolean b){
		bDelWeibo = b;
	}
	public boolean getDeleteStatus(){
		return bDelWeibo;
	}
	
	/** 释放不显示的图片**/
	public void clearInvisibleBMP() {
		if(imageCache!=null){
			Iterator<Map.Entry<String,Bitmap>> iter = imageCache.entrySet().iterator(); 
			while (iter.hasNext()) { 
			    Map.Entry<String,Bitmap> entry = iter.next(); 
			    String key = entry.getKey();
			    Bitmap val = entry.getValue(); 
				// A bitmap is recycled only when it is live and ImageCache.isShown reports that it
				// is not shown in mParent.
				if(val!=null&&!val.isRecycled()&&!ImageCache.isShown(mParent, val)){
					val.recycle();
				}
				// Every entry's value is then set to null, whether or not its bitmap was recycled.
				imageCache.put(key, null);
			} 
			System.gc();
		}
	}
	
	/** 释放图片内容**/
	public void resetImageCache() {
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
		return mWeiboLists.size();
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
		int photolistlength = mWeiboLists.get(position).photoList.length;
		mParent = parent;
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.foodsharelistitem, null);
			holder.myImageViewUserHead = (MyImageView) convertView.findViewById(R.id.imageViewhead);
			holder.textViewName = (TextView) convertView.findViewById(R.id.textViewUserName);
			holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
			holder.textViewContent = (TextView) convertView.findViewById(R.id.textViewContent);
			holder.buttonComment = (Button)convertView.findViewById(R.id.buttoncomment);
			holder.buttonLike = (Button)convertView.findViewById(R.id.buttonlike);
			holder.buttonShare = (Button)convertView.findViewById(R.id.buttonshare);
			holder.linearLayoutcontentBoxLayout = (LinearLayout)convertView.findViewById(R.id.LinearLayoutContentBox);
		
			holder.imageViewDel = (ImageView) convertView.findViewById(R.id.imageViewDelete);
			holder.myImageViewsList = new ArrayList<MyImageView>();
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.myImageViewUserHead.setDefaultImage(R.drawable.weibo_userhead);
		holder.myImageViewUserHead.setImageUrl(mWeiboLists.get(position).avatar_middle, imageCache);
		holder.textViewName.setText(mWeiboLists.get(position).username);
		// publishtime is read as seconds: appending "000" turns it into milliseconds, e.g. "120"
		// becomes 120000 before formatting.
		holder.textViewTime.setText(df.format(Long.valueOf(mWeiboLists.get(position).publishtime+"000")));
		holder.textViewContent.setText(mWeiboLists.get(position).content);
		// An empty count string is shown as 0; the like and share counters below follow the same
		// rule.
		holder.buttonComment.setText(mWeiboLists.get(position).commentnum.equals("")?"0":mWeiboLists.get(position).commentnum);
		// The position as id lets the comment listener find the post through getId(); the like and
		// share buttons do the same.
		holder.buttonComment.setId(position);
		holder.buttonComment.setOnClickListener(onClickCommentListener);
		
		holder.buttonLike.setText(mWeiboLists.get(position).likenum.equals("")?"0":mWeiboLists.get(position).likenum);
		holder.buttonLike.setId(position);
		holder.buttonLike.setOnClickListener(onClickLikeListener);
		
		holder.buttonShare.setText(mWeiboLists.get(position).sharenum.equals("")?"0":mWeiboLists.get(position).sharenum);
		holder.buttonShare.setId(position);
		holder.buttonShare.setOnClickListener(onClickShareListener);
		
		
		
		// Photo views from an earlier bind sit between the first two children and the last one.
		// Removing childCount-3 views from index 2 leaves only the three fixed children. Example:
		// 5 children holding 2 old photos give count 2, so indexes 2 and 3 are removed.
		int count = holder.linearLayoutcontentBoxLayout.getChildCount()-3;
		if(count>0){
			holder.linearLayoutcontentBoxLayout.removeViews(2, count);
		}
		
		// The holder's photo view list only grows. With 1 cached view and 3 photos, 2 new
		// MyImageViews are added, and spare views stay unused when a later post has fewer photos.
		if(holder.myImageViewsList.size()<photolistlength){
			int total = holder.myImageViewsList.size();
			for(int j=0;j<(photolistlength-total);j++){
				MyImageView myImageView = new MyImageView(mContext);
				holder.myImageViewsList.add(myImageView);
			}
		}
		// One 200×200 pixel LayoutParams instance is shared by all photo views of the row.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(200,200);
		for(int j=0;j<photolistlength;j++){
			holder.myImageViewsList.get(j).setDefaultImage(R.drawable.nopic);
			holder.myImageViewsList.get(j).setLayoutParams(lp);
			holder.myImageViewsList.get(j).setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The tag carries the photo URL, so the image click listener can read it from the
			// clicked view.
			holder.myImageViewsList.get(j).setTag(mWeiboLists.get(position).photoList[j].imageurl);
			holder.myImageViewsList.get(j).setOnClickListener(onClickImgListener);
			// With bShowIMG false, no URL is loaded and only the nopic drawable is shown.
			if(bShowIMG)//按配置显示图片
				holder.myImageViewsList.get(j).setImageUrl(mWeiboLists.get(position).photoList[j].imageurl, imageCache,1);
			else{//不显示图片
				holder.myImageViewsList.get(j).setImageResource(R.drawable.nopic);
			}
			// Inserting at j+2 places photos after the first two fixed children and in post order,
			// which the removal step above relies on.
			holder.linearLayoutcontentBoxLayout.addView(holder.myImageViewsList.get(j), j+2);
		}
		// Both branches set visibility because a recycled row may come from a position bound in
		// the other mode.
		if(bDelWeibo){
			holder.imageViewDel.setId(position);
			holder.imageViewDel.setVisibility(View.VISIBLE);
			holder.imageViewDel.setOnClickListener(onClickDelWeiboListener);
		}else{
			holder.imageViewDel.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}

	public class ViewHolder {
		public MyImageView myImageViewUserHead;
		public TextView textViewName;
		public TextView textViewTime;
		public TextView textViewContent;
		public Button buttonComment;
		public Button buttonLike;
		public Button buttonShare;
		public LinearLayout linearLayoutcontentBoxLayout;	//内容区域layout
		
		public List<MyImageView> myImageViewsList;	//分享的照片
		
		public ImageView imageViewDel;//删除按钮
	}
}
