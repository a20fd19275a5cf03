/*
 * Lists archive categories for the submit screen, with one row per ArchiveBean showing an icon,
 * the title and the score. Created entries use their selected drawable and the highlight colour,
 * and the rest use the normal drawable and gray. Rows are reused through a tag-stored holder. The
 * adapter keeps the caller's list reference, so changes to that list show after
 * notifyDataSetChanged.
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
import com.solvatro.app.ejianlian.coach.bean.ArchiveBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class ArchiveSubmitAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ArchiveBean> archives;

	public ArchiveSubmitAdapter(Context context, List<ArchiveBean> archives) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.archives = archives;
	}

	@Override
	public int getCount() {
		// The list comes from the constructor and is not null-checked here.
		return archives.size();
	}

	@Override
	public Object getItem(int position) {
		return archives.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArchiveViewHolder holder;
		if (convertView == null) {
			holder = new ArchiveViewHolder();
			// Inflated with no parent. autoSize runs only on new rows, since reused rows were
			// already adjusted.
			convertView = inflater.inflate(R.layout.submit_archive_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_archive_submit_item);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_archive_submit_title);
			holder.score = (TextView) convertView
					.findViewById(R.id.tv_create_archive_score);
			convertView.setTag(holder);

			AutoUtils.autoSize(convertView);
		} else {
			holder = (ArchiveViewHolder) convertView.getTag();
		}
		ArchiveBean archive=archives.get(position);
		// Both branches set the icon and the colour, so a recycled row never keeps the previous
		// item's look.
		if(archive.isCreated()){
			holder.icon.setImageResource(archive.getSelectDrawable());
			holder.title.setTextColor(context.getResources().getColor(R.color.tab_text_select));
		}else{
			holder.icon.setImageResource(archive.getNormalDrawable());
			holder.title.setTextColor(context.getResources().getColor(R.color.submit_archive_gray));
		}
		holder.title.setText(archive.getTitle());
		// A score of 8 shows as "8分".
		holder.score.setText(archive.getScore()+"分");
		return convertView;
	}

	class ArchiveViewHolder {
		ImageView icon;
		TextView title;
		TextView score;
	}
}
