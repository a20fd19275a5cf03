/*
 * Shows evaluation orders supplied through setOrders, one row per order with order number, phone,
 * status and up to two action buttons. Each bind recomputes which buttons show and replaces their
 * click listeners, because recycled rows would otherwise keep the last order's state. The create
 * button opens SubmitArchiveActivity with the order and user ids, and the history button opens
 * ArchiveListActivity with the user id.
 */
package com.solvatro.app.ejianlian.coach.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvatro.app.ejianlian.coach.R;
import com.solvatro.app.ejianlian.coach.ImageOptions;
import com.solvatro.app.ejianlian.coach.activity.ArchiveListActivity;
import com.solvatro.app.ejianlian.coach.activity.SubmitArchiveActivity;
import com.solvatro.app.ejianlian.coach.manager.OrderManager;
import com.solvatro.app.ejianlian.coach.bean.EvaluationOrderBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class EvaluationOrderAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<EvaluationOrderBean> orders;
	/**
	 * Used only to turn the fixed type key courseOrder into the icon value for the row image.
	 */
	private OrderManager imageResolver;

	public EvaluationOrderAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		imageResolver = new OrderManager(context);
	}

	/**
	 * Replaces the list and redraws; passing null empties the list view.
	 */
	public void setOrders(List<EvaluationOrderBean> orders) {
		this.orders = orders;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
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
			convertView = inflater.inflate(R.layout.evaluation_item, null);
			holder.orderNo = (TextView) convertView.findViewById(R.id.tv_order_num);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_evaluation_item);
			holder.phone = (TextView) convertView.findViewById(R.id.tv_evaluation_item_mobile);
			holder.statusText = (TextView) convertView.findViewById(R.id.tv_order_status_or_date);
			holder.orderStateText = (TextView) convertView.findViewById(R.id.tv_evaluation_item_orderstate);
			holder.historyButton = (Button) convertView.findViewById(R.id.btn_history_archive);
			holder.createButton = (Button) convertView.findViewById(R.id.btn_create_archive);

			holder.buttonLayout = (LinearLayout) convertView.findViewById(R.id.ll_evaluation_item_buttons);
			convertView.setTag(holder);
			AutoUtils.autoSize(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final EvaluationOrderBean order = orders.get(position);
		if (order != null) {
			ImageOptions.imageLoader.displayImage("drawable://" + imageResolver.getTypeIcon("courseOrder"), holder.image, ImageOptions.memoryOptions);
			holder.orderNo.setText("订单号：" + order.getOrderNo());
			holder.phone.setText(order.getTelephone());

			holder.orderStateText.setText(context.getResources().getString(R.string.order_state) + " : ");

			holder.statusText.setText(order.getStatusName());

			holder.historyButton.setText(context.getResources().getString(R.string.history_archive));
			holder.createButton.setText(context.getResources().getString(R.string.create_archive));

			// The history button is hidden only when getOld() is exactly no; any other value shows
			// it.
			if (order.getOld().equals("no")) {
				holder.historyButton.setVisibility(View.GONE);
			} else {
				holder.historyButton.setVisibility(View.VISIBLE);
			}

			// The create button shows only for status 2.
			if (order.getStatus() != 2) {
				holder.createButton.setVisibility(View.GONE);

			} else {
				holder.createButton.setVisibility(View.VISIBLE);
			}
			// Hiding the button bar when both buttons are gone removes its empty space. For
			// example, status 1 with old equal to no hides both buttons and the bar, while status
			// 2 shows the bar with at least the create button.
			if (holder.createButton.getVisibility() == View.GONE
					&& holder.historyButton.getVisibility() == View.GONE) {
				holder.buttonLayout.setVisibility(View.GONE);
			} else {
				holder.buttonLayout.setVisibility(View.VISIBLE);
			}
			// order is final so that the listener captures this row's order. Setting the listener
			// on every bind replaces the one left from the row's previous position.
			holder.createButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SubmitArchiveActivity.class);
					intent.putExtra("orderId", order.getId());
					intent.putExtra("userId", order.getUid());
					context.startActivity(intent);
				}
			});
			holder.historyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ArchiveListActivity.class);
					intent.putExtra("userId", order.getUid());
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		TextView orderNo;
		ImageView image;
		TextView phone, statusText, orderStateText;
		Button historyButton, createButton;
		LinearLayout buttonLayout;
	}

}
