/*
 * Lists history archive entries by date and opens ArchiveDetailActivity for the tapped one,
 * passing the entry itself as a Parcelable under historyArchive. Items come from setItems, and
 * rows reuse a ViewHolder kept as the view tag.
 */
package com.solvatro.app.ejianlian.coach.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvatro.app.ejianlian.coach.R;
import com.solvatro.app.ejianlian.coach.activity.ArchiveDetailActivity;
import com.solvatro.app.ejianlian.coach.bean.HistoryArchiveBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class HistoryArchiveAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<HistoryArchiveBean> items;
	public HistoryArchiveAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	/**
	 * Replaces the list and redraws; null makes the list empty through getCount.
	 */
	public void setItems(List<HistoryArchiveBean> items){
		this.items = items;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return items==null? 0: items.size();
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
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.archive_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_archive_txt);
			holder.divider = convertView.findViewById(R.id.iv_divider_line);
			convertView.setTag(holder);
			AutoUtils.autoSize(convertView);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final HistoryArchiveBean bean = items.get(position);
		if(bean!=null){
			holder.title.setText(bean.getDate());
			// The divider is hidden only under the last row. The else branch is needed because a
			// recycled last row may be reused at another position. With three items, positions 0
			// and 1 show the divider and position 2 does not.
			if(position == items.size()-1){
				holder.divider.setVisibility(View.GONE);
			}else{
				holder.divider.setVisibility(View.VISIBLE);
			}
			// The whole row is the click target, and its listener is set again on each bind so
			// that it holds this position's bean.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ArchiveDetailActivity.class);
					Bundle extra = new Bundle();
					extra.putParcelable("historyArchive", bean);
					intent.putExtras(extra);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	class ViewHolder{
		TextView title;
		View divider;
	}
}
