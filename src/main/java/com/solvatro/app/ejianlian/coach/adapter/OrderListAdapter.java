/*
 * Lists orders with a type icon, order number, phone number, booking time and an action button
 * whose look depends on status. Status 5 shows signed in, and 7 or 8 show expired. Statuses 2 and
 * 9 show a sign-in button only while the adapter-wide canSignIn flag is set, and otherwise hide
 * it. Tapping that button on a 2 or 9 order opens a confirm dialog whose confirmation calls
 * OrderManager.finishOrder. The row switches to status 5 only when OrderManager calls back
 * onOrderFinished. One OrderManager serves every row.
 */
package com.solvatro.app.ejianlian.coach.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvatro.app.ejianlian.coach.ImageOptions;
import com.solvatro.app.ejianlian.coach.R;
import com.solvatro.app.ejianlian.coach.bean.OrderBean;
import com.solvatro.app.ejianlian.coach.manager.OrderManager;
import com.solvatro.app.ejianlian.coach.view.SubmitDialog;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<OrderBean> orders;
	private OrderManager orderManager;
	/**
	 * One flag for every row, set together with the list in updateOrders.
	 */
	private boolean canSignIn;
	private FragmentManager fragmentManager;

	public OrderListAdapter(Context context, FragmentManager fm) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		orderManager=new OrderManager(context);
		this.fragmentManager=fm;
	}

	/**
	 * Replaces the list and flag together and redraws. A null list shows no rows.
	 */
	public void updateOrders(List<OrderBean> items, boolean canSignIn) {
		this.canSignIn = canSignIn;
		this.orders = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orders==null?0:orders.size();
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
		OrderViewHolder holder;
		if (convertView == null) {
			holder = new OrderViewHolder();
			convertView = inflater.inflate(R.layout.order_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_order_item);
			holder.mobile = (TextView) convertView
					.findViewById(R.id.tv_order_item_mobile);
			holder.dateStatus = (TextView) convertView
					.findViewById(R.id.tv_order_status_or_date);
			holder.actionButton = (Button) convertView
					.findViewById(R.id.btn_order_select);
			holder.orderNo = (TextView) convertView
					.findViewById(R.id.tv_order_no);
			convertView.setTag(holder);

			AutoUtils.autoSize(convertView);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}
		final OrderBean order = orders.get(position);
		// A null entry returns the row without rebinding, so the row shows whatever it last
		// displayed.
		if (order == null)
			return convertView;
		ImageOptions.imageLoader.displayImage(
				"drawable://" + orderManager.getTypeIcon(order.getType()),
				holder.icon, ImageOptions.memoryOptions);
		holder.orderNo.setText("订单号："+order.getOrderNo());
		holder.mobile.setText(order.getTelephone());
		// getDay must be at least 8 characters, with the month at characters 4–5 and the day at
		// 6–7. A shorter value throws StringIndexOutOfBoundsException.
		String month = order.getDay().substring(4, 6);
		String day = order.getDay().substring(6, 8);
		holder.dateStatus.setText("预约时间："+month + "/" + day + " " + order.getStartTime()
				+ "-" + order.getEndTime());
		// Reset on every bind, since a recycled row may have had the button hidden by the 2/9
		// branch.
		holder.actionButton.setVisibility(View.VISIBLE);
		if (order.getStatus() == 5) {
			holder.actionButton.setText("已签到");
			holder.actionButton.setTextColor(context.getResources().getColor(
					R.color.tab_text_select));
			holder.actionButton.setBackground(context.getResources()
					.getDrawable(R.drawable.style_btn_evaluator));
		} else if (order.getStatus() == 2 || order.getStatus() == 9) {
			// With canSignIn true the button reads "sign in" in white on the highlight colour.
			// With it false there is no button, even for orders that could be signed in.
			if (canSignIn) {
				holder.actionButton.setVisibility(View.VISIBLE);
				holder.actionButton.setText("签到");
				holder.actionButton.setTextColor(context.getResources()
						.getColor(R.color.white));
				holder.actionButton.setBackgroundColor(context.getResources()
						.getColor(R.color.tab_text_select));
			} else {
				holder.actionButton.setVisibility(View.GONE);
			}
		} else if (order.getStatus() == 7 || order.getStatus() == 8) {
			// Statuses 7 and 8 share the signed-in styling but read "expired".
			holder.actionButton.setText("已过期");
			holder.actionButton.setTextColor(context.getResources().getColor(
					R.color.tab_text_select));
			holder.actionButton.setBackground(context.getResources()
					.getDrawable(R.drawable.style_btn_evaluator));
		}
		// A new listener on each bind captures this row's final order, so a recycled button acts
		// on the order it now shows.
		holder.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status is read at click time, so after onOrderFinished sets 5 a second tap does
				// nothing.
				if(order.getStatus()==2||order.getStatus()==9){
					// The manager is shared, so this replaces the listener of any earlier click.
					// Only the latest clicked order is marked when the callback arrives.
					orderManager.setFinishListener(new OrderManager.OrderFinishListener(){
						@Override
						public void onOrderFinished() {
							// Changes the bean in place, and the redraw then shows it as signed
							// in.
							order.setStatus(5);
							 notifyDataSetChanged();
						}
					});
					SubmitDialog dialog=new SubmitDialog();
					Bundle bundle=new Bundle();
					bundle.putString("title", "确认签到？");
					dialog.setArguments(bundle);
					dialog.show(fragmentManager, null);
					dialog.setOnConfirmListener(new SubmitDialog.OnConfirmListener(){

						@Override
						public void onConfirm() {
							// Confirming only starts finishOrder. The row changes when
							// onOrderFinished is called back.
							orderManager.finishOrder(order.getId());
						}});
				}
			}
		});
		return convertView;
	}

	class OrderViewHolder {
		ImageView icon;
		TextView mobile;
		TextView dateStatus;
		Button actionButton;
		TextView orderNo;
	}
}
