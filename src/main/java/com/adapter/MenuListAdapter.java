/*
 * Supplies a fixed side menu of ten entries, each row a button drawn with an icon and a text
 * label. Icons and labels come from two parallel arrays indexed by position, and getCount uses the
 * label array's length.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.prinorel.R;

public class MenuListAdapter extends BaseAdapter {

	/**
	 * Must keep the same length and order as szitemName, since getView indexes both with the same
	 * position and getCount comes from szitemName alone.
	 */
	int[] szitemsrcID = { R.drawable.menuitem_homepage_btn,
			R.drawable.menuitem_channel_btn, R.drawable.menuitem_subchannel_btn,
			R.drawable.menuitem_pub_btn, R.drawable.menuitem_ticket_btn,
			R.drawable.menuitem_map_btn, R.drawable.menuitem_myweibo_btn,
			R.drawable.menuitem_usercenter_btn, R.drawable.menuitem_setup_btn, 
			R.drawable.menuitem_about_btn};

	String[] szitemName = { "首页", "食客准备节目回顾", "食客私房菜", 
			"我的微博", "优惠券", 
			"美食搜索", "美食分享", 
			"个人中心",	"设置", "关于" };

	Context context;

	public MenuListAdapter(Context ct) {

		context = ct;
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.menuitem, null);

			holder.button = (Button) convertView.findViewById(R.id.button1);
			holder.textView = (TextView) convertView.findViewById(R.id.textView1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// setBackgroundDrawable replaces the button's whole background with the icon for this
		// position.
		holder.button.setBackgroundDrawable(context.getResources().getDrawable(szitemsrcID[position]));
		holder.textView.setText(szitemName[position]);

		return convertView;
	}

	public class ViewHolder {
		public Button button;
		public TextView textView;
	}
}
