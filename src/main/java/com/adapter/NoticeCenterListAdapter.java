/*
 * Shows a fixed notice-center menu of five rows, each built from the same index in three parallel
 * arrays of icon, title and description. A NewNoticeResponse supplies unread counts, and getView
 * picks the one that matches the row position to fill a badge. Rows alternate between two
 * background drawables by position parity. Views are cached in a ViewHolder stored in the row's
 * tag.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorel.R;
import com.sydalor.NewNoticeResponse;

public class NoticeCenterListAdapter extends BaseAdapter {
	/**
	 * The three arrays must keep the same length and order, because getView indexes all of them
	 * with the row position and getCount uses this array's length.
	 */
	int[] szitemsrcID = {R.drawable.n_sysnotice,R.drawable.n_my,R.drawable.n_comment,R.drawable.n_letter,R.drawable.n_fans};
	String[] szitemName = {"系统通知","@我的","评论","私信","粉丝"};
	String[] szitemInfo = {"来自系统通知","来自微博中@我的消息","来自微博中同事对我的评论信息","我的私信","新的粉丝"};
	Context mContext;
	/**
	 * Read on every getView call, so its data field must be non-null whenever rows are bound.
	 */
	NewNoticeResponse newNoticeResponse;

	public NoticeCenterListAdapter(Context ct, NewNoticeResponse nnr) {
		super();
		mContext = ct;
		newNoticeResponse = nnr;
	}

	@Override
	public int getCount() {
		return szitemsrcID.length;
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
					R.layout.noticecenterlistitem, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.textViewName = (TextView) convertView.findViewById(R.id.textView1);
			holder.textViewInfo = (TextView) convertView.findViewById(R.id.textView2);
			holder.textViewNewMsg = (TextView) convertView.findViewById(R.id.textView3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.imageView.setBackgroundDrawable(mContext.getResources().getDrawable(szitemsrcID[position]));
		holder.textViewName.setText(szitemName[position]);
		holder.textViewInfo.setText(szitemInfo[position]);
		
		// Even positions (0, 2, 4) get the white background and odd ones (1, 3) the red one. Both
		// branches set it because rows are reused.
		if(position%2==0)
			convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.noticecenterwhitebtn));
		else
			convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.noticecenterredbtn));
		
		// Position selects the count: 0 unread_notify, 1 unread_atme, 2 unread_comment, 3
		// unread_message, 4 new_folower_count. A count above zero becomes the badge text.
		if(position==0){//系统通知
			if(newNoticeResponse.data.unread_notify>0){
				holder.textViewNewMsg.setText(String.valueOf(newNoticeResponse.data.unread_notify));
				holder.textViewNewMsg.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE, not GONE, keeps the badge's space, so the row layout does not shift
				// when there is no count.
				holder.textViewNewMsg.setVisibility(View.INVISIBLE);
			}
		}else if(position==1){//@我的
			if(newNoticeResponse.data.unread_atme>0){
				holder.textViewNewMsg.setText(String.valueOf(newNoticeResponse.data.unread_atme));
				holder.textViewNewMsg.setVisibility(View.VISIBLE);
			}else{
				holder.textViewNewMsg.setVisibility(View.INVISIBLE);
			}
		}else if(position==2){//评论
			if(newNoticeResponse.data.unread_comment>0){
				holder.textViewNewMsg.setText(String.valueOf(newNoticeResponse.data.unread_comment));
				holder.textViewNewMsg.setVisibility(View.VISIBLE);
			}else{
				holder.textViewNewMsg.setVisibility(View.INVISIBLE);
			}
		}else if(position==3){//私信
			if(newNoticeResponse.data.unread_message>0){
				holder.textViewNewMsg.setText(String.valueOf(newNoticeResponse.data.unread_message));
				holder.textViewNewMsg.setVisibility(View.VISIBLE);
			}else{
				holder.textViewNewMsg.setVisibility(View.INVISIBLE);
			}
		}else if(position==4){//粉丝
			if(newNoticeResponse.data.new_folower_count>0){
				holder.textViewNewMsg.setText(String.valueOf(newNoticeResponse.data.new_folower_count));
				holder.textViewNewMsg.setVisibility(View.VISIBLE);
			}else{
				holder.textViewNewMsg.setVisibility(View.INVISIBLE);
			}
		}
		
		return convertView;
	}

	public class ViewHolder {
		public ImageView imageView;
		public TextView textViewName;
		public TextView textViewInfo;
		public TextView textViewNewMsg;
	}
}
