/*
 * Shows one history archive, passed in the "historyArchive" extra, as a score list with a header
 * that carries the total points and a footer. The title bar starts transparent and turns to the
 * main tab colour once the header has scrolled almost out of view. onCreate reads the archive
 * before the init steps, and the header and footer are added before the adapter is set. When the
 * extra is missing, the title, the total and the adapter are all skipped, and only the header and
 * footer remain.
 */
package com.solvatro.app.ejianlian.coach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvatro.app.ejianlian.coach.R;
import com.solvatro.app.ejianlian.coach.adapter.ArchiveDetailAdapter;
import com.solvatro.app.ejianlian.coach.bean.HistoryArchiveBean;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_archive_detail)
public class ArchiveDetailActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView titleText;
	@ViewInject(R.id.iv_right_indic)
	private ImageView rightIndicator;
	@ViewInject(R.id.lv_archive_detail)
	private ListView listView;
	private TextView scoreText;
	@ViewInject(R.id.rl_title)
	private RelativeLayout titleBar;
	@ViewInject(R.id.ll_title_left)
	private LinearLayout leftLayout;
	@ViewInject(R.id.view_id)
	private View dividerView;
	
	private HistoryArchiveBean archive;
	private View headView;
	private View footView;
	/**
	 * Header height minus 50 px. It is recomputed on every scroll event, so it follows the
	 * header's laid-out height.
	 */
	private int scrollThreshold;
	private ArchiveDetailAdapter scoreAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		// Stays null when the extra is absent, and every later step checks for that.
		archive=intent.getParcelableExtra("historyArchive");
		initTitle();
		initHeader();
		initScrollListener();
		if(archive!=null){
			scoreAdapter=new ArchiveDetailAdapter(ArchiveDetailActivity.this, archive.getScores());
			listView.setAdapter(scoreAdapter);
		}
	}
	
	/**
	 * The title shows the archive date, with a clickable transparent background on the back area
	 * and the divider hidden. Only the indicator is hidden when there is no archive.
	 */
	private void initTitle(){
		rightIndicator.setVisibility(View.GONE);
		if(archive==null)
			return;
		titleText.setText(archive.getDate());
		leftLayout.setBackground(getResources().getDrawable(R.drawable.bg_click_trans));
		dividerView.setVisibility(View.GONE);
	}
	
	/**
	 * Called before setAdapter so both extra views are attached before the adapter. Passing false
	 * marks them not selectable, so taps on them are not treated as item clicks.
	 */
	private void initHeader(){
		//listView header
		headView= LayoutInflater.from(this).inflate(R.layout.archive_detail_head_view, null);
		scoreText=(TextView) headView.findViewById(R.id.tv_archive_detail_score);
		if(archive!=null)
			scoreText.setText(archive.getTotalPoints()+"分");
		listView.addHeaderView(headView,null, false);
		
		//listView footer
		footView= LayoutInflater.from(this).inflate(R.layout.foot_view, null);
		listView.addFooterView(footView,null, false);
	}
	
	private void initScrollListener(){
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int scrollY=0;
				// ListView positions count the header, so index 0 means the header is still the
				// first visible row.
				int currentIndex=listView.getFirstVisiblePosition();
				if(headView!=null){
					scrollThreshold=headView.getHeight()-50;
				}
				scrollY=-headView.getTop();
				// Estimated scroll: index × header height + header offset. For example, at index 0
				// with the header top at -260 and height 300, scrolled = 260 ≥ 250, so the bar turns
				// opaque.
				int scrolled=currentIndex*headView.getHeight()+scrollY;
				if(scrolled>=scrollThreshold){
					titleBar.setBackgroundColor(getResources().getColor(R.color.bg_main_tab));
				}else{
					titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
			}
		});
	}
	
	@Event(R.id.ll_title_left)
	private void goBack(View view){
		finish();
	}

}
