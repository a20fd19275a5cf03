/*
 * Lists the coach's orders with pull-to-refresh, three filters (type, payment state, date) and a
 * phone search, and checks for an app update at start. Each refresh, filter choice and search
 * calls loadOrders, which posts the current filter fields and passes the parsed orders to
 * showOrders. showOrders also tells the adapter whether the "today" date filter is active. When
 * AppUtils.checkUpdate reports a result, a dialog shows the update notes, and confirming starts
 * DownLoadService with the returned AppBean.
 */
package com.solvatro.app.ejianlian.coach.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.solvatro.app.ejianlian.coach.adapter.OrderListAdapter;
import com.solvatro.app.ejianlian.coach.bean.AppBean;
import com.solvatro.app.ejianlian.coach.bean.FilterData;
import com.solvatro.app.ejianlian.coach.bean.OrderBean;
import com.solvatro.app.ejianlian.coach.util.AppUtils;
import com.solvatro.app.ejianlian.coach.util.ErrorHandler;
import com.solvatro.app.ejianlian.coach.util.JsonParser;
import com.solvatro.app.ejianlian.coach.util.SpUtils;
import com.solvatro.app.ejianlian.coach.service.DownLoadService;
import com.solvatro.app.ejianlian.coach.view.AppUpDataDialog;
import com.solvatro.app.ejianlian.coach.view.OrderFilterView;
import com.solvatro.app.ejianlian.coach.view.SearchView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_order)
public class OrderFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, OrderFilterView.OnFilterClickListener, OrderFilterView.OnFilterItemClickListener, SearchView.OnSearchListener {
    @ViewInject(R.id.lv_order)
    private PullToRefreshListView listView;
    @ViewInject(R.id.filter_view)
    private OrderFilterView filterView;
    @ViewInject(R.id.order_search_view)
    private SearchView searchView;
    private OrderListAdapter adapter;
    /**
     * The defaults match the first label in each list built in setupViews, so the first request
     * agrees with the initial filter display.
     */
    private String typeFilter = "all", timeFilter = "today", payFilter = "noSpend";
    private String phone;
    private FilterData filterData;
    private List<OrderBean> orders;


    /**
     * This only delegates to BaseFragment, which injects the views when onCreateView did not.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupViews creates the adapter, list listeners and filter labels that loadOrders'
        // callbacks and onItemSelected depend on.
        setupViews();
        loadOrders();
        checkAppUpdate();
    }

    private void checkAppUpdate() {
        // The update check runs only when online; if offline, checkNetwork shows its toast and no
        // check is made.
        if (checkNetwork()) {
            AppUtils.checkUpdate(requestQueue, context, new AppUtils.AppUpdateListener() {
                @Override
                public void onResult(final AppBean appBean) {
                    AppUpDataDialog dialog = new AppUpDataDialog();
                    Bundle b = new Bundle();
                    // The update notes reach the dialog through its arguments under the key
                    // "updateContent".
                    b.putString("updateContent", appBean.getUpdateNote());
                    dialog.setArguments(b);
                    dialog.show(getFragmentManager(), null);
                    dialog.setListener(new AppUpDataDialog.ConfirmListener() {

                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(context, DownLoadService.class);
                            // The AppBean goes to DownLoadService as the "appbean" extra, so the
                            // service gets the update details from the dialog's result.
                            intent.putExtra("appbean", appBean);
                            context.startService(intent);
                        }
                    });
                }
            });
        }
    }

    private void setupViews() {
        listView.setEmptyView(createEmptyView(R.drawable.ic_empty_search, context.getResources().getString(R.string.empty_order)));
        // The adapter gets the fragment manager as well as the context.
        adapter = new OrderListAdapter(context, getFragmentManager());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        filterData = new FilterData();
        // By position, date labels map to "today", "before" and "after"; type labels to "all",
        // "productOrder" and "courseOrder"; pay labels to "noSpend", "spend" and "unused".
        filterData.setDateData(Arrays.asList("今天", "前7天", "后7天"));
        filterData.setTypeData(Arrays.asList("全部订单", "自由健", "公开体验课"));
        filterData.setPayData(Arrays.asList("未消费", "已消费", "已过期"));
        filterView.setFilterData(filterData);
        filterView.setOnFilterClickListener(this);
        filterView.setOnFilterItemClickListener(this);
        searchView.setSearchListener(this);
    }

    /**
     * No network check is made here; the request is always queued, and a failure reaches the error
     * listener, which still stops the refresh indicator and hides the HUD.
     */
    public void loadOrders() {
        showProgress();
        StringRequest request = new StringRequest(Request.Method.POST, "http://fitness.example/interface/coach/order", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listView.onRefreshComplete();
                hideProgress();
                orders = JsonParser.getInstance(context).parseOrders(response);
                if (orders != null) {
                    showOrders(orders);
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
                // cid is the stored "uid", read with SpUtils.getLong.
                params.put("cid", String.valueOf(SpUtils.getLong(context, "uid")));
                params.put("type", typeFilter);
                params.put("spendType", payFilter);
                params.put("time", timeFilter);
                // phone is sent only when non-empty, so an empty search clears the phone filter.
                if (phone != null && !TextUtils.isEmpty(phone)) {
                    params.put("phone", phone);
                }
                return params;
            }
        };
        requestQueue.add(request);
    }

    private void showOrders(List<OrderBean> orders) {
        boolean isToday;

        // For example, after the second date label is chosen, timeFilter is "before" and the
        // adapter gets isToday false.
        if (timeFilter.equals("today")) {
            isToday = true;
        } else {
            isToday = false;
        }
        adapter.updateOrders(orders, isToday);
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
     * Date labels are checked first, then pay labels, then type labels, and the first match wins.
     * Text matching no label changes no field, but the list is still reloaded.
     */
    @Override
    public void onItemSelected(String data) {
        if (data.equals(filterData.getDateData().get(0))) {
            timeFilter = "today";
        } else if (data.equals(filterData.getDateData().get(1))) {
            timeFilter = "before";

        } else if (data.equals(filterData.getDateData().get(2))) {
            timeFilter = "after";

        } else if (data.equals(filterData.getPayData().get(0))) {
            payFilter = "noSpend";
        } else if (data.equals(filterData.getPayData().get(1))) {
            payFilter = "spend";

        } else if (data.equals(filterData.getPayData().get(2))) {
            payFilter = "unused";

        } else if (data.equals(filterData.getTypeData().get(0))) {
            typeFilter = "all";

        } else if (data.equals(filterData.getTypeData().get(1))) {
            typeFilter = "productOrder";

        } else if (data.equals(filterData.getTypeData().get(2))) {
            typeFilter = "courseOrder";
        }
        loadOrders();
    }

    @Override
    public void onSearch(String phone) {
        // The order is collapse, store the phone, reload, then hide the keyboard; the cast
        // requires a BaseActivity host.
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

}
