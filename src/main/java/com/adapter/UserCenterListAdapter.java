/*
 * Builds the user-centre menu from six fixed labels, with one extra verify-coupon row added first
 * when userType is 1. getCount adds userType to the label count, and getView shifts each position
 * back by userType. The new-message marker shows only on the message-centre row, and only after
 * setNewState(true). The setters do not refresh the list themselves; the caller must notify it to
 * redraw.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinorel.R;

public class UserCenterListAdapter extends BaseAdapter {

	String[] szitemName = { "搜索", "我的关注", "消息中心", "我的优惠券", "每日签到", "我收藏的商家" };

	Context mContext;

	int userType;//1为商家，多出第一行"验证优惠券"

	boolean bNew;//是否有新消息

	public UserCenterListAdapter(Context ct) {

		mContext = ct;
		userType = 0;
		bNew = false;
	}

	public void setUserType(int type) {
		userType = type;
	}

	public void setNewState(boolean b) {
		bNew = b;
	}

	@Override
	public int getCount() {
		// userType is also the row offset: 0 gives 6 rows and 1 gives 7.
		return szitemName.length + userType;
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
					R.layout.usercenterlistitem, null);

			holder.textViewName = (TextView) convertView.findViewById(R.id.textView1);
			holder.textViewNew = (TextView) convertView.findViewById(R.id.textView2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With userType 1, position 0 gives i = -1, the extra row, and position 3 gives i = 2, the
		// message-centre label.
		int i = position - userType;
		if (i < 0)//商家
			holder.textViewName.setText("验证优惠券");
		else
			holder.textViewName.setText(szitemName[i]);

		// The test uses i rather than position, so the marker stays on the message-centre row with
		// or without the extra row. The GONE branch hides a marker left on a reused row.
		if (i == 2 && bNew)//消息中心
			holder.textViewNew.setVisibility(View.VISIBLE);
		else
			holder.textViewNew.setVisibility(View.GONE);

		return convertView;
	}

	public class ViewHolder {
		public TextView textViewName;
		public TextView textViewNew;
	}
}
