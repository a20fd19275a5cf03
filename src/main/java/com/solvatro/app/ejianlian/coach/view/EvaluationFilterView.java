/*
 * A two-tab filter bar for date and type, with a dropdown list and a dimming mask. Tapping a tab
 * only records selectedTab and reports its index to OnFilterClickListener; the caller then calls
 * selectTab, which fills the list from FilterData and slides it down. Picking an item stores its
 * position, writes the item text onto the tab and reports it to OnFilterItemClickListener. Tapping
 * the mask collapses the list. setFilterData must be called before selectTab.
 */
package com.solvatro.app.ejianlian.coach.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.solvatro.app.ejianlian.coach.R;
import com.solvatro.app.ejianlian.coach.adapter.OrderFilterAdapter;
import com.solvatro.app.ejianlian.coach.bean.FilterData;

/**
 * 评价筛选自定义控件
 * 
 */
public class EvaluationFilterView extends LinearLayout implements OnClickListener, OnItemClickListener {


	private LinearLayout dateTab, typeTab;
	private TextView dateText, typeText;
	private ImageView dateArrow, typeArrow;
	private View maskView;
	private ListView listView;
	private OrderFilterAdapter adapter;

	private Context context;

	private OnFilterClickListener filterClickListener;
	private OnFilterItemClickListener filterItemClickListener;

	/**
	 * Guards expand and collapse so that each animation runs once per open or close.
	 */
	private boolean expanded;
	/**
	 * Measured at the first layout after expand; it is 0 until then, and collapse reuses it as the
	 * slide distance.
	 */
	private int listHeight;
	/**
	 * -1 until a tab is tapped; 0 is date and 1 is type, matching the indices given to
	 * onTabSelected and selectTab.
	 */
	private int selectedTab = -1;

	/**
	 * The last row picked on each tab. It is passed to the adapter when that list is rebuilt, so
	 * the earlier choice carries over.
	 */
	private int dateSelection;
	private int typeSelection;

	/**
	 * the datestr and typestr saved in this bean
	 */
	private FilterData filterData;

	public EvaluationFilterView(Context context) {
		this(context, null);
	}

	public EvaluationFilterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public EvaluationFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.evaluation_tab_item, this, true);
		bindViews(view);
	}

	private void bindViews(View view) {
		dateTab = (LinearLayout) view.findViewById(R.id.ll_tab_order);
		typeTab = (LinearLayout) view.findViewById(R.id.ll_tab_no_pend);
		dateText = (TextView) view.findViewById(R.id.tv_tab_order);
		typeText = (TextView) view.findViewById(R.id.tv_tab_pend);
		dateArrow = (ImageView) view.findViewById(R.id.iv_tab_order);
		typeArrow = (ImageView) view.findViewById(R.id.iv_tab_pend);
		maskView = view.findViewById(R.id.view_mask_bg);
		listView = (ListView) view.findViewById(R.id.lv_menu);
		dateTab.setOnClickListener(this);
		typeTab.setOnClickListener(this);
		maskView.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	public void setFilterData(FilterData filterData) {
		this.filterData = filterData;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tab_order:
			// The list is not opened here; the listener decides whether to call selectTab.
			selectedTab = 0;
			if (filterClickListener != null) {
				filterClickListener.onTabSelected(selectedTab);
			}
			break;
		case R.id.ll_tab_no_pend:
			selectedTab = 1;
			if (filterClickListener != null) {
				filterClickListener.onTabSelected(selectedTab);
			}
			break;
		case R.id.view_mask_bg:
			collapse();
			break;
		}
	}

	public void selectTab(int position) {
		switch (position) {
		case 0:
			showDateList();
			break;
		case 1:
			showTypeList();
			break;
		}
		// If the list is already open, expand does nothing and only the adapter changes, with no
		// slide animation.
		expand();
	}

	private void showTypeList() {
		typeText.setTextColor(context.getResources().getColor(R.color.tab_text_select));
		typeArrow.setImageResource(R.drawable.ic_order_up_select);
		dateText.setTextColor(context.getResources().getColor(R.color.tab_mine_name));
		dateArrow.setImageResource(R.drawable.ic_order_down_normal);
		// filterData is dereferenced directly, so setFilterData must have been called before this
		// runs.
		adapter = new OrderFilterAdapter(context, filterData.getTypeData(), typeSelection);
		listView.setAdapter(adapter);
	}

	private void showDateList() {
		dateText.setTextColor(context.getResources().getColor(R.color.tab_text_select));
		dateArrow.setImageResource(R.drawable.ic_order_up_select);
		typeText.setTextColor(context.getResources().getColor(R.color.tab_mine_name));
		typeArrow.setImageResource(R.drawable.ic_order_down_normal);
		adapter = new OrderFilterAdapter(context, filterData.getDateData(), dateSelection);
		listView.setAdapter(adapter);
	}

	public void expand() {
		if (!expanded) {
			expanded = true;
			maskView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			// The list's height is unknown until it has been laid out after becoming visible, so
			// the slide waits for the next global layout.
			listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removed first so that the animation starts only once and not on every later
					// layout pass.
					listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					listHeight = listView.getHeight();
					// Starts the list one full height above its place and slides it to 0 over 200
					// ms; a 300 px list moves from -300 to 0.
					ObjectAnimator.ofFloat(listView, "translationY", -listHeight, 0).setDuration(200).start();
				}
			});
		}
	}

	public void collapse() {
		if (expanded) {
			expanded = false;
			maskView.setVisibility(View.GONE);
			// The list stays VISIBLE and is only moved up out of place by its measured height.
			ObjectAnimator.ofFloat(listView, "translationY", 0, -listHeight).setDuration(200).start();
			if (selectedTab == 0) {
				// Resets the open tab's arrow to point down but leaves its text colour
				// highlighted.
				dateArrow.setImageResource(R.drawable.ic_order_down_select);
			} else if (selectedTab == 1) {
				typeArrow.setImageResource(R.drawable.ic_order_down_select);
			}
		}

	}

	public void setOnFilterClickListener(OnFilterClickListener listener) {
		this.filterClickListener = listener;
	}

	public interface OnFilterClickListener {
		void onTabSelected(int i);
	}

	public void setOnFilterItemClickListener(OnFilterItemClickListener listener) {
		this.filterItemClickListener = listener;
	}

	public interface OnFilterItemClickListener {
		void onItemSelected(String item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stays null when no tab has been selected, and the listener then receives null.
		String item=null;
		if (selectedTab == 0) {
			dateSelection=position;
			item=filterData.getDateData().get(position);
			setSelectedText(dateText, item);
		} else if (selectedTab == 1) {
			typeSelection=position;
			item=filterData.getTypeData().get(position);
			setSelectedText(typeText, item);
		}
		// The list collapses only when an item listener is set; without one, the list stays open
		// after a pick.
		if (filterItemClickListener!=null) {
			filterItemClickListener.onItemSelected(item);
			collapse();
		}
	}

	public void setSelectedText(TextView textView, String str) {
		textView.setText(str);
	}
}
