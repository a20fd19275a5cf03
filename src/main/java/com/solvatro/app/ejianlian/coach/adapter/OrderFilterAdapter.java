/*
 * Shows filter options as text rows and marks the row at the index given at construction with an
 * arrow. The index cannot change later, so redrawing never moves the mark. An index outside the
 * list, such as -1, leaves every arrow hidden.
 */
package com.solvatro.app.ejianlian.coach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvatro.app.ejianlian.coach.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class OrderFilterAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<String> items;
	private int selectedIndex;

	public OrderFilterAdapter(Context context, List<String> items,
			int selectIndex) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.selectedIndex = selectIndex;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FilterViewHolder holder;
		if (convertView == null) {
			holder = new FilterViewHolder();
			convertView = inflater.inflate(R.layout.order_filter_item, null);
			holder.label = (TextView) convertView
					.findViewById(R.id.tv_order_filter_item);
			holder.arrow = (ImageView) convertView
					.findViewById(R.id.iv_order_filter_arrow);
			convertView.setTag(holder);

			AutoUtils.autoSize(convertView);
		} else {
			holder = (FilterViewHolder) convertView.getTag();
		}
		holder.label.setText(items.get(position));
		// Both branches set visibility, so a recycled row does not carry a stale arrow.
		if (position == selectedIndex) {
			holder.arrow.setVisibility(View.VISIBLE);
		} else {
			holder.arrow.setVisibility(View.GONE);
		}
		return convertView;
	}

	class FilterViewHolder {
		TextView label;
		ImageView arrow;
	}
}
