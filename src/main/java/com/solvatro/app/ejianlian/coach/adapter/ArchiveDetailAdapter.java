/*
 * Binds a list of ArchiveScore items to rows that show an icon, title, score text, score view and
 * description. Each row reuses a ViewHolder stored as the view's tag. The score's id picks its
 * icon and title from two parallel seven-entry lists.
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
import com.solvatro.app.ejianlian.coach.bean.ArchiveScore;
import com.solvatro.app.ejianlian.coach.view.MyScore;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.Arrays;
import java.util.List;

public class ArchiveDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ArchiveScore> scores;
	 /**
	  * Indexed by score id minus one, and kept in the same order as titles so that one id yields a
	  * matching icon and name.
	  */
	 private List<Integer> iconResIds = Arrays.asList(
	 R.drawable.ic_archive_deep_squat_sel,// 深蹲
	 R.drawable.ic_archive_stride_sel,// 跨步栏架
	 R.drawable.ic_archive_bow_arrow_step_sel,// 直线弓箭步
	 R.drawable.ic_archive_shoulder_sel,// 肩部灵活性
	 R.drawable.ic_archive_leg_lifts_sel,// 主动直膝抬腿
	 R.drawable.ic_archive_push_ups_sel,// 躯干稳定俯卧撑
	 R.drawable.ic_archive_stable_rotation_sel);// 躯干旋转稳定

	 private List<String> titles = Arrays.asList("深蹲","跨步栏架","直线弓箭步","肩部灵活性","主动直膝抬腿","躯干稳定俯卧撑","躯干旋转稳定");
	public ArchiveDetailAdapter(Context context, List<ArchiveScore> scores){
		this.inflater = LayoutInflater.from(context);
		this.scores = scores;
	}
	@Override
	public int getCount() {
		// A null list shows as empty rather than throwing.
		return scores==null ? 0 : scores.size();
	}

	@Override
	public Object getItem(int position) {
		return scores.get(position);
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
			convertView = inflater.inflate(R.layout.archive_detail_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_archive_detail_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_archive_detail_title);
			holder.scoreView = (MyScore) convertView.findViewById(R.id.ll_archive_detail_score);
			holder.scoreText = (TextView) convertView.findViewById(R.id.tv_archive_detail_score);
			holder.description = (TextView) convertView.findViewById(R.id.tv_archive_detail_des);
			convertView.setTag(holder);
			// Scaling runs once, when the row is inflated; a recycled row already has scaled
			// sizes.
			AutoUtils.autoSize(convertView);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ArchiveScore score = scores.get(position);
		if(score!=null){
			// Ids at or below zero fall back to index 0. For example, id 3 gives index 2, the
			// third icon and title, while id 0 gives the first.
			holder.icon.setImageResource(iconResIds.get(score.getId()-1<0? 0: score.getId()-1));
			holder.title.setText(titles.get(score.getId()-1<0? 0: score.getId()-1));
			// The score is shown both as text with the 分 suffix and in the MyScore view.
			holder.scoreText.setText(score.getScore()+"分");
			holder.description.setText(score.getText());

			holder.scoreView.setScore(score.getScore());
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView icon;
		TextView title;
		MyScore scoreView;
		TextView scoreText;
		TextView description;
	}

}
