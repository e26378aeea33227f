/*
 * Shows an array of CityList entries as a list where each row is one button labelled with the
 * city's name. Rows are inflated once and reused through a ViewHolder kept in the view's tag.
 * Every button shares the one click listener given to the constructor, and its view id is set to
 * the row position so that listener can tell which city was tapped.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.prinorel.R;
import com.sydalor.CityList;

public class CityListAdapter extends BaseAdapter {

	Context mContext;

	CityList[] cityLists;

	View.OnClickListener onClickListener;

	public CityListAdapter(Context ct, CityList[] cl, View.OnClickListener oc) {

		mContext = ct;
		cityLists = cl;
		onClickListener = oc;
	}

	@Override
	public int getCount() {
		// Row count is the array length, so the array must be set before the list first asks for
		// rows.
		return cityLists.length;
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
					R.layout.cityitem, null);

			holder.buttonCity = (Button) convertView.findViewById(R.id.button1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.buttonCity.setText(cityLists[position].name);
		// The shared listener reads the tapped index back with getId(). Replacing the layout id
		// here does no harm, because the holder already keeps the button reference found at
		// inflation.
		holder.buttonCity.setId(position);
		holder.buttonCity.setOnClickListener(onClickListener);

		return convertView;
	}

	public class ViewHolder {
		public Button buttonCity;
	}
}
