/*
 * Fetches a user's history archives with a POST carrying their uid and shows them in a
 * pull-to-refresh list. The first load in onCreate and every pull run the same loadArchives, and
 * each path through it, whether no network, success or error, ends the refresh indicator. A parsed
 * list replaces the adapter's items, while a failure keeps the rows already shown.
 */
package com.solvatro.app.ejianlian.coach.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvatro.app.ejianlian.coach.R;
import com.solvatro.app.ejianlian.coach.adapter.HistoryArchiveAdapter;
import com.solvatro.app.ejianlian.coach.bean.HistoryArchiveBean;
import com.solvatro.app.ejianlian.coach.util.ErrorHandler;
import com.solvatro.app.ejianlian.coach.util.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 历史档案列表
 */
@ContentView(R.layout.activity_archive_main)
public class ArchiveListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	@ViewInject(R.id.tv_title)
	private TextView titleText;
	@ViewInject(R.id.iv_right_indic)
	private ImageView rightIndicator;
	@ViewInject(R.id.lv_archive)
	private PullToRefreshListView archiveList;

	private HistoryArchiveAdapter archiveAdapter;
	private long userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		loadArchives();
	}

	private void initViews() {
		rightIndicator.setVisibility(View.GONE);
		// Read once, and sent as the "uid" form field of every request. It is 0 when the extra is
		// absent.
		userId = getIntent().getExtras().getLong("userId", 0L);
		titleText.setText(getResources().getString(R.string.health_archive));
		archiveList.setOnRefreshListener(this);
		// The empty view shows whenever the adapter has no rows, including before the first
		// response arrives.
		archiveList.setEmptyView(createEmptyView(R.drawable.ic_empty_archive,
				getResources().getString(R.string.empty_archive)));
		archiveAdapter = new HistoryArchiveAdapter(this);
		archiveList.setAdapter(archiveAdapter);
	}

	private void loadArchives() {
		// checkNetwork already shows the toast. Nothing is requested without a network, and a pull
		// to refresh ends at once.
		if (!checkNetwork()) {
			archiveList.onRefreshComplete();
			return;
		}
		// Volley delivers both listeners on the main thread, so they may touch the list directly.
		StringRequest request = new StringRequest(Request.Method.POST,
				"http://api.example/interface/coach/healthOld",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handleResponse(response);
					}

					public void handleResponse(String response) {
						// Runs before parsing, so the indicator stops even when parsing yields
						// nothing.
						archiveList.onRefreshComplete();
						List<HistoryArchiveBean> archives = JsonParser
								.getInstance(ArchiveListActivity.this)
								.parseArchives(response);
						// A null result leaves the previous items in place.
						if (archives != null) {
							archiveAdapter.setItems(archives);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On error the list keeps its current items, and ErrorHandler reports the
						// failure.
						archiveList.onRefreshComplete();
						ErrorHandler.handleError(ArchiveListActivity.this,
								error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", String.valueOf(userId));
				return params;
			}
		};
		// The queue belongs to this activity and is stopped in onDestroy, after which queued
		// requests are not delivered.
		requestQueue.add(request);
	}

	@Event(R.id.ll_title_left)
	private void goBack(View view) {
		finish();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadArchives();
	}
}
