/*
 * Shows the coach's evaluation orders in a pull-to-refresh list, filtered by date, evaluation
 * state and an optional phone search. The pull gesture, filter choices and search all lead to
 * loadOrders, which posts the current filter fields and gives the parsed list to the adapter. A
 * local broadcast with action "update_order" also triggers a reload; its receiver is registered in
 * onActivityCreated and unregistered in onDestroy. Filter state is kept in fields, so every reload
 * reuses the latest choices.
 */
package com.solvatro.app.ejianlian.coach.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvatro.app.ejianlian.coach.R;
import com.solvatro.app.ejianlian.coach.activity.BaseActivity;
import com.solvatro.app.ejianlian.coach.adapter.EvaluationOrderAdapter;
import com.solvatro.app.ejianlian.coach.bean.EvaluationOrderBean;
import com.solvatro.app.ejianlian.coach.bean.FilterData;
import com.solvatro.app.ejianlian.coach.util.ErrorHandler;
import com.solvatro.app.ejianlian.coach.util.JsonParser;
import com.solvatro.app.ejianlian.coach.util.SpUtils;
import com.solvatro.app.ejianlian.coach.receiver.UpdateReceiver;
import com.solvatro.app.ejianlian.coach.view.EvaluationFilterView;
import com.solvatro.app.ejianlian.coach.view.SearchView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_evalution)
public class EvaluationFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, EvaluationFilterView.OnFilterClickListener, EvaluationFilterView.OnFilterItemClickListener, SearchView.OnSearchListener {
    @ViewInject(R.id.evaluation_search_view)
    private SearchView searchView;
    @ViewInject(R.id.lv_evalutaion)
    private PullToRefreshListView listView;
    @ViewInject(R.id.evaluation_filter_view)
    private EvaluationFilterView filterView;
    private EvaluationOrderAdapter adapter;
    /**
     * Sent as "spendType"; onItemSelected switches it between "unused" and "spend".
     */
    private String spendType = "unused";
    /**
     * Sent as "time"; onItemSelected switches it between "today" and "before".
     */
    private String timeFilter = "today";
    /**
     * Last searched phone; it stays in effect for later reloads until another search replaces it.
     */
    private String phone;
    private List<EvaluationOrderBean> orders;
    private UpdateReceiver updateReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Holds the filter labels; onItemSelected matches the tapped text against these lists by
     * position, so the label order set in initViews decides which code each label sends.
     */
    private FilterData filterData;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // loadOrders only queues the request; Volley runs its listener later on the main thread,
        // after the adapter below has been assigned.
        loadOrders();
        adapter = new EvaluationOrderAdapter(context);
        listView.setAdapter(adapter);
        registerReceiver();
    }

    private void initViews() {
        listView.setEmptyView(createEmptyView(R.drawable.ic_empty_archive, getResources().getString(R.string.empty_order)));
        listView.setOnRefreshListener(this);
        filterData = new FilterData();
        // By position, the first date label maps to "today" and the second to "before"; the first
        // type label maps to "unused" and the second to "spend".
        filterData.setDateData(Arrays.asList("今天", "一周前"));
        filterData.setTypeData(Arrays.asList("未测评", "已测评"));
        filterView.setFilterData(filterData);
        filterView.setOnFilterClickListener(this);
        filterView.setOnFilterItemClickListener(this);
        searchView.setSearchListener(this);
    }

    private void registerReceiver() {
        // The anonymous subclass first runs UpdateReceiver's own handling through super, then
        // reloads only for the "update_order" action.
        updateReceiver = new UpdateReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                String action = intent.getAction();
                if (action.equals("update_order")) {
                    loadOrders();
                }
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent inside this app process.
        broadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter("update_order");
        broadcastManager.registerReceiver(updateReceiver, filter);
    }

    /**
     * When offline, nothing is sent and only the refresh indicator is stopped. When online, the
     * HUD is shown, and both the success and the error path stop the refresh indicator and hide
     * the HUD.
     */
    public void loadOrders() {
        if (checkNetwork()) {
            showProgress();
            StringRequest request = new StringRequest(Request.Method.POST, "http://fitness.example/interface/coach/health", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    listView.onRefreshComplete();
                    hideProgress();
                    // A null parse result leaves the adapter showing its previous list.
                    orders = JsonParser.getInstance(context).parseEvaluationOrders(response);
                    if (orders != null) {
                        adapter.setOrders(orders);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listView.onRefreshComplete();
                    hideProgress();
                    ErrorHandler.handleError(context, error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("cid", String.valueOf(SpUtils.getLongOrDefault(context, "uid", 0L)));
                    params.put("spendType", spendType);
                    params.put("time", timeFilter);
                    // phone is left out when null or empty, so searching with an empty string
                    // drops the phone filter.
                    if (phone != null && !TextUtils.isEmpty(phone)) {
                        params.put("phone", phone);
                    }
                    return params;
                }
            };
            requestQueue.add(request);
        } else {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadOrders();
    }

    @Override
    public void onTabSelected(int position) {
        filterView.selectTab(position);

    }

    /**
     * Only one filter field changes per selection; text matching no label changes nothing, but the
     * list is still reloaded.
     */
    @Override
    public void onItemSelected(String data) {
        if (data.equals(filterData.getDateData().get(0))) {
            timeFilter = "today";
        } else if (data.equals(filterData.getDateData().get(1))) {
            timeFilter = "before";

        } else if (data.equals(filterData.getTypeData().get(0))) {
            spendType = "unused";
        } else if (data.equals(filterData.getTypeData().get(1))) {
            spendType = "spend";
        }
        loadOrders();

    }

    @Override
    public void onSearch(String phone) {
        // The order is collapse, store the phone, reload, then hide the keyboard; the cast
        // requires the host activity to be a BaseActivity.
        filterView.collapse();
        this.phone = phone;
        loadOrders();
        ((BaseActivity) getActivity()).hideKeyboard();
    }

    @Override
    public void closeFilter() {
        filterView.collapse();
    }

    /**
     * Each time this fragment becomes the visible page, any expanded filter panel is collapsed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            filterView.collapse();
        }
    }

    public void hideFilter() {
        filterView.collapse();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where registerReceiver never ran, as in a fragment
        // destroyed before onActivityCreated.
        if (updateReceiver != null) {
            broadcastManager.unregisterReceiver(updateReceiver);
        }
    }
}
