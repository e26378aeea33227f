/*
 * Fills a settings list from a fixed array of five labels. Each row has a label and an info line,
 * which stays blank except on the update-check row, where it shows the version name passed to the
 * constructor. Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinorel.R;

public class SetupListAdapter extends BaseAdapter {

	/**
	 * Row positions follow this order, and getView hard-codes position 3 as the update-check row,
	 * so reordering the array means changing that check too.
	 */
	String[] szitemName = { "清除缓存", "关注官方新浪微博", "版权所有 食客准备", "检查更新", "关于" };

	Context mContext;

	String versionName;

	public SetupListAdapter(Context ct, String vn) {

		mContext = ct;
		versionName = vn;
	}

	@Override
	public int getCount() {
		return szitemName.length;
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
					R.layout.setupitem, null);

			holder.textViewName = (TextView) convertView.findViewById(R.id.textView1);
			holder.textViewInfo = (TextView) convertView.findViewById(R.id.textView2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textViewName.setText(szitemName[position]);
		// The else branch blanks the info line because a reused row may still show the version
		// text.
		if (position == 3)//检查更新，显示当前版本
			holder.textViewInfo.setText("当前版本：" + versionName);
		else
			holder.textViewInfo.setText("");

		return convertView;
	}

	public class ViewHolder {
		public TextView textViewName;
		public TextView textViewInfo;
	}
}
