/*
 * Helper that holds a Context and an optional listener. It maps an order-type string to a drawable
 * id, and posts an order-finish request whose "success" status calls
 * OrderFinishListener.onOrderFinished. Request errors are passed to ErrorHandler with the stored
 * context. The Volley queue is created by the first finishOrder call and reused after that.
 */
package com.solvatro.app.ejianlian.coach.manager;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvatro.app.ejianlian.coach.R;
import com.solvatro.app.ejianlian.coach.bean.StatusBean;
import com.solvatro.app.ejianlian.coach.util.GsonRequest;
import com.solvatro.app.ejianlian.coach.util.ErrorHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单管理
 * 获取订单类型图标
 * 完成订单并回调通知
 */
public class OrderManager {

    /**
     * Null until finishOrder first runs; later calls reuse the same queue.
     */
    protected RequestQueue requestQueue;
    private Context context;
    /**
     * Optional; when it is null, a successful finish produces no callback.
     */
    private OrderFinishListener finishListener;

    public OrderManager(Context context) {
        this.context = context;
    }

    public void setFinishListener(OrderFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * 获取订单的类型图标
     */
    public int getTypeIcon(String orderType) {
        // 0 is returned for a null or unmatched type, and 0 is never a valid resource id, so
        // callers must check for it before using the icon.
        int resId = 0;
        if (orderType != null) {
            // 计划单
            if (orderType.equals("productOrder")) {
                resId = R.drawable.ic_project_logo;
            }
            // 单次课程
            else if (orderType.equals("courseOrder")) {
                resId = R.drawable.ic_lesson_logo;
            }
            // 评审
            else if (orderType.equals("courseOrder")) {
                resId = R.drawable.ic_evaluator_logo;
            }
        }
        return resId;
    }


    /**
     * 完成订单
     */
    public void finishOrder(final long orderId) {
        GsonRequest<StatusBean> request = new GsonRequest<StatusBean>(Request.Method.POST,
                "http://coach-api.example/interface/coach/orderFinish", StatusBean.class, new Response.Listener<StatusBean>() {
            @Override
            public void onResponse(StatusBean response) {
                handleStatus(response);
            }

            public void handleStatus(StatusBean response) {
                // The listener is called only on "success"; any other status produces no callback
                // or message.
                if (response != null && response.getStatus().equals("success")) {
                    // 通知界面数据更新
                    if (finishListener != null) {
                        finishListener.onOrderFinished();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorHandler.handleError(context, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                // Only the order id is sent, under the key oid.
                map.put("oid", String.valueOf(orderId));
                return map;
            }
        };
        // Made on first use, so an OrderManager that only looks up icons starts no queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(request);
    }

    /**
     * Volley delivers responses on the main thread by default, so onOrderFinished can update views
     * directly.
     */
    public interface OrderFinishListener {

        void onOrderFinished();
    }
}
