/*
 * Checks the main screen: switching tabs, the order list with its dropdown filters and phone
 * search, signing an order in, and cleanup when the screen is destroyed. Order rows come from the
 * OrderListAdapter inside the pull-to-refresh list. Helpers turn its items into order numbers and
 * compare them as List.toString text, such as [P20008, P20010]. Every click goes through tap(),
 * which drains the main looper afterwards. Row times are checked against today's date, so the
 * expected text is built from it at run time.
 */
package com.solvatro.app.ejianlian.coach;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.solvatro.app.ejianlian.coach.activity.MainActivity;
import com.solvatro.app.ejianlian.coach.adapter.OrderListAdapter;
import com.solvatro.app.ejianlian.coach.bean.OrderBean;
import com.solvatro.app.ejianlian.coach.fragment.BaseFragment;
import com.solvatro.app.ejianlian.coach.view.SubmitDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main tabs, the order list with its filters, and signing an order in. */
public class OrdersTest extends AppTest {

    @Test
    public void tabsShowOneFragmentAndBackClosesTheFilter() throws Exception {
        final MainActivity main = login(PHONE, PASSWORD);
        // The bar is found as the parent of the mine tab, and tab ids are looked up inside it
        // because the order filter reuses the same ids.
        View bar = (View) main.findViewById(R.id.ll_tab_mine).getParent();
        waitFor("the order tab", shows(main, "[OrderFragment]"));
        // Selection flags run in the order: order, evaluation, mine.
        assertEquals(Arrays.asList(true, false, false), selected(bar));

        tap(bar.findViewById(R.id.ll_tab_evaluation));
        waitFor("the evaluation tab", shows(main, "[EvaluationFragment]"));
        assertEquals(Arrays.asList(false, true, false), selected(bar));
        tap(bar.findViewById(R.id.ll_tab_mine));
        waitFor("the mine tab", shows(main, "[MineFragment]"));
        assertEquals(Arrays.asList(false, false, true), selected(bar));
        tap(bar.findViewById(R.id.ll_tab_order));
        waitFor("the order tab again", shows(main, "[OrderFragment]"));
        assertEquals(Arrays.asList(true, false, false), selected(bar));

        View filter = main.findViewById(R.id.filter_view);
        tap(filter.findViewById(R.id.ll_tab_type));
        assertEquals(View.VISIBLE, filter.findViewById(R.id.lv_menu).getVisibility());
        // Back with the filter menu open is consumed; it hides the mask and also shows the
        // press-again toast.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", toast());
        assertEquals(View.GONE, filter.findViewById(R.id.view_mask_bg).getVisibility());
    }

    @Test
    public void ordersLoadFilterSearchAndRefresh() throws Exception {
        MainActivity main = login(PHONE, PASSWORD);
        final PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.lv_order);
        final OrderListAdapter adapter = (OrderListAdapter) wrapped(list);
        waitFor("today's orders", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orderNos(adapter).contains("P20001");
            }
        });
        // The row is built straight from the adapter at that order's index.
        View row = adapter.getView(orderNos(adapter).indexOf("P20001"), null, list.getRefreshableView());
        String day = new SimpleDateFormat("MM/dd").format(new Date());
        // A row's texts in order: the number, the client's phone, today's date as MM/dd with the
        // time slot, and the sign-in button.
        assertEquals(Arrays.asList("订单号：P20001", "13611110001", "预约时间：" + day + " 09:00-10:00", "签到"), texts(row));
        final ImageView icon = (ImageView) row.findViewById(R.id.iv_order_item);
        waitFor("the product order icon", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The icon must be the very bitmap the shared image loader cached for the project
                // logo URI, showing it was loaded through that loader.
                List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(
                        "drawable://" + R.drawable.ic_project_logo, ImageOptions.imageLoader.getMemoryCache());
                return icon.getDrawable() instanceof BitmapDrawable && !cached.isEmpty()
                        && ((BitmapDrawable) icon.getDrawable()).getBitmap() == cached.get(0);
            }
        });

        View filter = main.findViewById(R.id.filter_view);
        // Item 2 of the time menu, 后7天, leaves three orders.
        pick(filter, R.id.ll_tab_order, 2);
        assertEquals("后7天", ((TextView) filter.findViewById(R.id.tv_tab_order)).getText().toString());
        waitForOrders(adapter, "[P20008, C20009, P20010]");
        // The type filter applies on top of the time filter and drops C20009.
        pick(filter, R.id.ll_tab_type, 1);
        assertEquals("自由健", ((TextView) filter.findViewById(R.id.tv_tab_type)).getText().toString());
        waitForOrders(adapter, "[P20008, P20010]");

        // The phone search keeps both filters and leaves a single order.
        type(main, R.id.edit_search_phone, "13611110001");
        tap(main.findViewById(R.id.btn_search));
        waitForOrders(adapter, "[P20010]");

        // The item is kept by identity: after the pull, the one row must be a new bean, which
        // shows the list was reloaded rather than redrawn.
        final OrderBean before = (OrderBean) adapter.getItem(0);
        pull(list);
        waitFor("the list to reload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !list.isRefreshing() && adapter.getCount() == 1 && adapter.getItem(0) != before;
            }
        });

        View empty = list.getRefreshableView().getEmptyView();
        // The empty view stays hidden while there are rows.
        assertEquals(View.GONE, empty.getVisibility());
        pick(filter, R.id.ll_tab_pay, 2);
        assertEquals("已过期", ((TextView) filter.findViewById(R.id.tv_tab_pay)).getText().toString());
        // Pay item 2, 已过期, leaves no orders; the empty view then shows the empty_order text.
        waitForOrders(adapter, "[]");
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(texts(empty).contains(main.getString(R.string.empty_order)));
    }

    @Test
    public void signInTodaysOrderIsStoredByTheServer() throws Exception {
        final MainActivity main = login(PHONE, PASSWORD);
        final PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.lv_order);
        final OrderListAdapter adapter = (OrderListAdapter) wrapped(list);
        waitFor("today's orders", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orderNos(adapter).contains("C20002");
            }
        });
        final int position = orderNos(adapter).indexOf("C20002");
        // C20002 starts with 签到, like the other rows.
        assertEquals("签到", button(adapter, list, position).getText().toString());
        button(adapter, list, position).performClick();
        final SubmitDialog[] dialog = new SubmitDialog[1];
        waitFor("the confirm dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    // Only a dialog whose view already exists has buttons to click; the last such
                    // fragment found is kept.
                    if (f instanceof SubmitDialog && f.getView() != null) {
                        dialog[0] = (SubmitDialog) f;
                    }
                }
                return dialog[0] != null;
            }
        });
        assertEquals("确认签到？", ((TextView) dialog[0].getView().findViewById(R.id.tv_dialog_title)).getText().toString());
        dialog[0].getView().findViewById(R.id.btn_out_ok).performClick();
        waitFor("the row to show signed in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rebuilding the row shows the adapter's bean, now marked as signed in.
                return button(adapter, list, position).getText().toString().equals("已签到");
            }
        });
        // Signing C20002 in leaves P20001 untouched.
        assertEquals("签到", button(adapter, list, orderNos(adapter).indexOf("P20001")).getText().toString());

        View filter = main.findViewById(R.id.filter_view);
        pick(filter, R.id.ll_tab_pay, 1);
        // Pay item 1 lists C20002 second and still signed in after the reload, so the server
        // stored the sign-in.
        waitForOrders(adapter, "[P20003, C20002]");
        assertEquals("已签到", button(adapter, list, 1).getText().toString());
    }

    @Test
    public void closedScreensStopTheirRequestQueuesAndLeaveTheActivityStack() throws Exception {
        // Network dispatcher threads already running before this screen exists; earlier work may
        // have left some.
        final int before = dispatchers();
        // setup() takes the activity through create, start and resume.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        tap(((View) main.findViewById(R.id.ll_tab_mine).getParent()).findViewById(R.id.ll_tab_evaluation));
        waitFor("the evaluation tab", shows(main, "[EvaluationFragment]"));
        // Destroying the screen must stop its request queues, bringing the thread count back to at
        // most the starting count.
        screen.pause().stop().destroy();
        waitFor("the queues to stop", () -> dispatchers() <= before);
        // activityStack is a private static list in MyApplication, read through reflection;
        // get(null) works because the field is static.
        Field stack = MyApplication.class.getDeclaredField("activityStack");
        stack.setAccessible(true);
        assertFalse(((List<?>) stack.get(null)).contains(main));
    }

    /** Volley's network threads now running. */
    private static int dispatchers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only live NetworkDispatcher threads are counted.
            if (thread instanceof NetworkDispatcher && thread.isAlive()) {
                count++;
            }
        }
        return count;
    }

    private static Callable<Boolean> shows(final MainActivity main, final String tabs) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> shown = new ArrayList<String>();
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    // A fragment counts as shown only if it is a BaseFragment that is added, not
                    // hidden and has a visible view; the list must equal tabs exactly.
                    if (f instanceof BaseFragment && f.isAdded() && !f.isHidden()
                            && f.getView().getVisibility() == View.VISIBLE) {
                        shown.add(f.getClass().getSimpleName());
                    }
                }
                return shown.toString().equals(tabs);
            }
        };
    }

    /** Whether each main tab (order, evaluation, mine) has both its icon and its text selected. */
    private static List<Boolean> selected(View bar) {
        int[][] ids = {{R.id.iv_tab_order, R.id.tv_tab_order}, {R.id.iv_tab_evaluation, R.id.tv_tab_evaluation},
                {R.id.iv_tab_mine, R.id.tv_tab_mine}};
        List<Boolean> selected = new ArrayList<Boolean>();
        for (int[] tab : ids) {
            boolean icon = bar.findViewById(tab[0]).isSelected(), text = bar.findViewById(tab[1]).isSelected();
            // A tab's icon and text must agree, and the icon's flag is then recorded.
            assertEquals(icon, text);
            selected.add(icon);
        }
        return selected;
    }

    /** The main tab bar and the order filter share ids, so their views are clicked directly. */
    private static void tap(View view) throws InterruptedException {
        // Pauses 300 ms before the click, then drains the main looper so the click's effects are
        // in place when tap returns.
        Thread.sleep(300);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a tab of the order filter and picks the item at the position in its menu. */
    private static void pick(View filter, int tab, int position) throws InterruptedException {
        tap(filter.findViewById(tab));
        ListView menu = (ListView) filter.findViewById(R.id.lv_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // No item view is passed; the listener gets only the position and id.
        menu.performItemClick(null, position, position);
    }

    private static List<String> orderNos(OrderListAdapter adapter) {
        List<String> nos = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            nos.add(((OrderBean) adapter.getItem(i)).getOrderNo());
        }
        return nos;
    }

    private static void waitForOrders(final OrderListAdapter adapter, final String expected) throws Exception {
        waitFor("orders " + expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The numbers are compared as text, so expected is written like [P20003, C20002],
                // and [] means an empty list.
                return orderNos(adapter).toString().equals(expected);
            }
        });
    }

    private static TextView button(OrderListAdapter adapter, PullToRefreshListView list, int position) {
        // Returns the order button of a freshly built row at that position.
        return (TextView) adapter.getView(position, null, list.getRefreshableView()).findViewById(R.id.btn_order_select);
    }
}
