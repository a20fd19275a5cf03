/*
 * Hosts the three bottom tabs (orders, evaluations, mine), each backed by a fragment in
 * ll_fragment_container. A fragment is created on first selection, added once, and afterwards only
 * shown or hidden, so switching tabs keeps each fragment's state and views. Every show method
 * hides the other two fragments, clears all tab highlights through resetTabs and selects its own
 * icon and text. The order tab is shown on creation, and back needs two presses within 2000 ms to
 * exit, the first also closing open filter menus.
 */
package com.solvatro.app.ejianlian.coach.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvatro.app.ejianlian.coach.MyApplication;
import com.solvatro.app.ejianlian.coach.R;
import com.solvatro.app.ejianlian.coach.util.ToastUtils;
import com.solvatro.app.ejianlian.coach.fragment.EvaluationFragment;
import com.solvatro.app.ejianlian.coach.fragment.MineFragment;
import com.solvatro.app.ejianlian.coach.fragment.OrderFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    @ViewInject(R.id.iv_tab_order)
    private ImageView orderTabIcon;
    @ViewInject(R.id.tv_tab_order)
    private TextView orderTabText;
    @ViewInject(R.id.iv_tab_evaluation)
    private ImageView evaluationTabIcon;
    @ViewInject(R.id.tv_tab_evaluation)
    private TextView evaluationTabText;
    @ViewInject(R.id.iv_tab_mine)
    private ImageView mineTabIcon;
    @ViewInject(R.id.tv_tab_mine)
    private TextView mineTabText;

    /**
     * Set in onCreate before showOrderTab first uses it.
     */
    private FragmentManager fragmentManager;
    /**
     * Each tab fragment stays null until its tab is first shown, which is why the show methods
     * null-check the others before hiding them.
     */
    private OrderFragment orderFragment;
    private EvaluationFragment evaluationFragment;
    private MineFragment mineFragment;
    private long lastBackTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        showOrderTab();
    }

    /**
     * isAdded keeps a reselected tab from being added to the container a second time;
     * showEvaluationTab and showMineTab repeat this pattern for their own fragment.
     */
    private void showOrderTab() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (orderFragment == null) {
            orderFragment = new OrderFragment();
        }
        if (!orderFragment.isAdded()) {
            transaction.add(R.id.ll_fragment_container, orderFragment);
        }
        if (evaluationFragment != null && !evaluationFragment.isHidden()) {
            transaction.hide(evaluationFragment);
        }
        if (mineFragment != null && !mineFragment.isHidden()) {
            transaction.hide(mineFragment);
        }
        transaction.show(orderFragment);
        transaction.commit();
        // resetTabs must come before this tab's selected state is set, or the clearing would undo
        // it.
        resetTabs();
        orderTabIcon.setSelected(true);
        orderTabText.setSelected(true);
    }

    private void showEvaluationTab() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (evaluationFragment == null) {
            evaluationFragment = new EvaluationFragment();
        }
        if (!evaluationFragment.isAdded()) {
            transaction.add(R.id.ll_fragment_container, evaluationFragment);
        }
        if (orderFragment != null && !orderFragment.isHidden()) {
            transaction.hide(orderFragment);
        }
        if (mineFragment != null && !mineFragment.isHidden()) {
            transaction.hide(mineFragment);
        }
        transaction.show(evaluationFragment);
        transaction.commit();
        resetTabs();
        evaluationTabIcon.setSelected(true);
        evaluationTabText.setSelected(true);
    }

    private void showMineTab() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (mineFragment == null) {
            mineFragment = new MineFragment();
        }
        if (!mineFragment.isAdded()) {
            transaction.add(R.id.ll_fragment_container, mineFragment);
        }
        if (orderFragment != null && !orderFragment.isHidden()) {
            transaction.hide(orderFragment);
        }
        if (evaluationFragment != null && !evaluationFragment.isHidden()) {
            transaction.hide(evaluationFragment);
        }
        transaction.show(mineFragment);
        transaction.commit();
        resetTabs();
        mineTabIcon.setSelected(true);
        mineTabText.setSelected(true);
    }

    /**
     * Clears the selected state on all six tab views so that exactly one tab is marked after each
     * show method.
     */
    private void resetTabs() {
        orderTabIcon.setSelected(false);
        orderTabText.setSelected(false);
        evaluationTabIcon.setSelected(false);
        evaluationTabText.setSelected(false);
        mineTabIcon.setSelected(false);
        mineTabText.setSelected(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved
    }

    @Event(R.id.ll_tab_order)
    private void orderClick(View view) {
        showOrderTab();
    }

    @Event(R.id.ll_tab_evaluation)
    private void evaluationClick(View view) {
        showEvaluationTab();
    }

    @Event(R.id.ll_tab_mine)
    private void mineClick(View view) {
        showMineTab();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean stop = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            stop = true;
            long currentTime = System.currentTimeMillis();
            // Example: presses at 5,000 and 6,200 ms differ by 1,200 and exit; a gap over 2000 ms
            // shows the hint again and also calls hideFilter on whichever of the order and
            // evaluation fragments exist.
            if (currentTime - lastBackTime > 2000) {
                ToastUtils.showToast(this, "再按一次退出程序");
                lastBackTime = System.currentTimeMillis();
                //隐藏筛选菜单
                if (orderFragment!=null)
                orderFragment.hideFilter();
                if (evaluationFragment!=null)
                evaluationFragment.hideFilter();
            } else {
                MyApplication.getInstance().exitApp();
            }
        }
        // Back is always consumed, so the activity never finishes through the default handling.
        return stop ? true : super.onKeyDown(keyCode, event);
    }
}
