/*
 * Binds another user's posts to list rows: avatar, name, publish time, text, comment/like/share
 * counts, and a varying number of photo thumbnails. getView fills a recycled or newly inflated row
 * through a ViewHolder. It loads all images through the one shared ImageCache. clearInvisibleBMP
 * and resetImageCache free that cache's bitmaps, and clearInvisibleBMP relies on the parent that
 * getView last stored. The bShowIMG flag, changed through setShowIMG, decides whether photo URLs
 * are loaded or only a placeholder is shown.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ImageCache;
import com.prinorel.R;
import com.midevel.MyImageView;
import com.sydalor.OtherUserWeibo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OtherWeiBoListAdater extends BaseAdapter {

	Context mContext;
	ArrayList<OtherUserWeibo> mWeiboLists;
	/**
	 * Shared by every MyImageView load in getView; resetImageCache sets it to null.
	 */
	public ImageCache imageCache = null;
	/**
	 * Last parent passed to getView, used by clearInvisibleBMP to test which bitmaps are on
	 * screen; it is null until getView has run once.
	 */
	ViewGroup mParent;	// 列表
	OnClickListener onClickImgListener;
	OnClickListener onClickCommentListener;
	OnClickListener onClickLikeListener;
	OnClickListener onClickShareListener;
	SimpleDateFormat df;
	/**
	 * Starts true; when false, photo slots show the nopic resource and no photo URL is requested,
	 * while the avatar is still loaded.
	 */
	boolean bShowIMG;
	private static final String tag = "OtherWeiBoListAdater";

	public OtherWeiBoListAdater(Context ct, ArrayList<OtherUserWeibo> weiboLists,
			OnClickListener ocl,OnClickListener oclcomment,OnClickListener ocllike,OnClickListener oclshare) {
		mContext = ct;
		mWeiboLists = weiboLists;
		imageCache = new ImageCache();
		onClickImgListener = ocl;
		onClickCommentListener = oclcomment;
		onClickLikeListener = ocllike;
		onClickShareListener = oclshare;
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		bShowIMG = true;
	}

	public void setShowIMG(boolean b) {
		bShowIMG = b;
	}

	// Recycles the cached bitmaps the list does not show, and keeps the keys in the cache
	public void clearInvisibleBMP() {
		// Does nothing once resetImageCache has set the cache to null. A bitmap is recycled only
		// if it is non-null, not yet recycled and not shown in mParent, but the value is set to
		// null for every key, so afterwards the cache holds no bitmap references at all.
		if (imageCache != null) {
			Iterator<Map.Entry<String, Bitmap>> iter = imageCache.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Bitmap> entry = iter.next();
				String key = entry.getKey();
				Bitmap val = entry.getValue();
				if (val != null && !val.isRecycled() && !ImageCache.isShown(mParent, val))
					val.recycle();
				imageCache.put(key, null);
			}
			System.gc();
		}
	}

	/**
	 * Recycles every cached bitmap not already recycled, and only then drops the cache, because
	 * after the null assignment the adapter can no longer reach those bitmaps.
	 */
	public void resetImageCache() {
		if (imageCache != null) {
			Iterator<Map.Entry<String, Bitmap>> iter = imageCache.entrySet().iterator();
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
		return mWeiboLists.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; rows are reached by position in the list given to the
		// constructor.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mParent = parent;
		ViewHolder holder;
		
		// Read before the row is set up because it decides how many photo views are created and
		// added below.
		int photolistlength = mWeiboLists.get(position).photoList.length;

		// The holder is kept in the row's tag so a recycled row skips the findViewById lookups;
		// its photo view list starts empty and grows on demand.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.foodsharelistitem, null);
			holder.myImageViewUserHead = (MyImageView) convertView
					.findViewById(R.id.imageViewhead);
			
			holder.textViewName = (TextView) convertView
					.findViewById(R.id.textViewUserName);
			holder.textViewTime = (TextView) convertView
					.findViewById(R.id.textViewTime);
			holder.textViewContent = (TextView) convertView
					.findViewById(R.id.textViewContent);
			holder.buttonComment = (Button) convertView
					.findViewById(R.id.buttoncomment);
			holder.buttonLike = (Button) convertView.findViewById(R.id.buttonlike);
			holder.buttonShare = (Button) convertView
					.findViewById(R.id.buttonshare);
			holder.linearLayoutcontentBoxLayout = (LinearLayout) convertView
					.findViewById(R.id.LinearLayoutContentBox);
			holder.myImageViewsList = new ArrayList<MyImageView>();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.myImageViewUserHead.setDefaultImage(R.drawable.weibo_userhead);
		holder.myImageViewUserHead.setImageUrl(
				mWeiboLists.get(position).avatar_middle, imageCache);
		holder.textViewName.setText(mWeiboLists.get(position).username);
		// publishtime is in seconds; append "000" to get milliseconds
		holder.textViewTime.setText(df.format(Long.valueOf(mWeiboLists.get(position).publishtime + "000")));
		holder.textViewContent.setText(mWeiboLists.get(position).content);
		// An empty count string is shown as "0"; any other string is shown as it is.
		holder.buttonComment.setText(mWeiboLists.get(position).commentnum
				.equals("") ? "0" : mWeiboLists.get(position).commentnum);
		// The button's id is replaced by the row position, carried for the shared click listener,
		// which is why later access goes through the holder instead of findViewById; like and
		// share do the same.
		holder.buttonComment.setId(position);
		holder.buttonComment.setOnClickListener(onClickCommentListener);
		holder.buttonLike.setText(mWeiboLists.get(position).likenum
				.equals("") ? "0" : mWeiboLists.get(position).likenum);
		holder.buttonLike.setId(position);
		holder.buttonLike.setOnClickListener(onClickLikeListener);
		holder.buttonShare.setText(mWeiboLists.get(position).sharenum
				.equals("") ? "0" : mWeiboLists.get(position).sharenum);
		holder.buttonShare.setId(position);
		holder.buttonShare.setOnClickListener(onClickShareListener);
		
		// Remove photo views left over from a recycled row
		int count = holder.linearLayoutcontentBoxLayout.getChildCount() - 3; 
		// Photos sit between two leading fixed children and one trailing one. For example, a
		// recycled row that showed 2 photos has 5 children, so count is 2 and removeViews(2, 2)
		// removes exactly those photos.
		if (count > 0) {
			holder.linearLayoutcontentBoxLayout.removeViews(2, count);
		}
				
		// The list only grows: a holder with 1 view and a post with 3 photos gains 2 views, while
		// surplus views from earlier rows stay in the list unused.
		if (holder.myImageViewsList.size() < photolistlength){
			int total = holder.myImageViewsList.size();
			for (int i = 0;i < photolistlength - total;i++){
				MyImageView myImageView = new MyImageView(mContext);
				holder.myImageViewsList.add(myImageView);
			}			
		}
		
		// 200 by 200 pixels; one params object is shared by all photo views of the row.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(200,200);
		
		for (int j = 0;j < photolistlength;j++){
			holder.myImageViewsList.get(j).setDefaultImage(R.drawable.nopic);
			holder.myImageViewsList.get(j).setLayoutParams(lp);
			holder.myImageViewsList.get(j).setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The tag holds the photo URL, so the shared image click listener can tell which
			// picture was tapped.
			holder.myImageViewsList.get(j).setTag(mWeiboLists.get(position).photoList[j].imageurl);
			holder.myImageViewsList.get(j).setOnClickListener(onClickImgListener);
			if (bShowIMG) {
				holder.myImageViewsList.get(j).setImageUrl(mWeiboLists.get(position).photoList[j].imageurl, imageCache, 1);
			} else {
				holder.myImageViewsList.get(j).setImageResource(R.drawable.nopic);
			}
			// Inserting at j + 2 keeps the photos in order after the two leading children and
			// before the trailing one, which the removal above depends on.
			holder.linearLayoutcontentBoxLayout.addView(holder.myImageViewsList.get(j),j + 2);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views; myImageViewsList holds the photo views reused across rows.
	 */
	public class ViewHolder {
		public MyImageView myImageViewUserHead;
		public TextView textViewName;
		public TextView textViewTime;
		public TextView textViewContent;
		public Button buttonComment;
		public Button buttonLike;
		public Button buttonShare;
		public LinearLayout linearLayoutcontentBoxLayout;
		public List<MyImageView> myImageViewsList;
	}

}
