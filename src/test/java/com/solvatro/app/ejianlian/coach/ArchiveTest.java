/*
 * Drives the evaluation tab and the archive screens under Robolectric. Each test either logs in
 * and opens the tab, or launches a screen directly. It then acts on views by id and waits for list
 * adapters, dialogs, toasts or started activities, all fed by the backend. A created archive is
 * checked by reopening it through the client's history, so the test reads the server's stored copy
 * rather than the submit screen's own state. offline() removes the active network, and any refresh
 * started after it must still end.
 */
package com.solvatro.app.ejianlian.coach;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvatro.app.ejianlian.coach.activity.ArchiveDetailActivity;
import com.solvatro.app.ejianlian.coach.activity.ArchiveListActivity;
import com.solvatro.app.ejianlian.coach.activity.EditArchiveActivity;
import com.solvatro.app.ejianlian.coach.activity.MainActivity;
import com.solvatro.app.ejianlian.coach.activity.SubmitArchiveActivity;
import com.solvatro.app.ejianlian.coach.bean.EvaluationOrderBean;
import com.solvatro.app.ejianlian.coach.fragment.EvaluationFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Evaluation orders, creating an archive, history archives and their details. */
public class ArchiveTest extends AppTest {

    @Test
    public void evaluationListFollowsItsFiltersAndSearch() throws Exception {
        View tab = evaluationTab();
        PullToRefreshListView list = (PullToRefreshListView) tab.findViewById(R.id.lv_evalutaion);
        // Passing null waits for any non-empty list; see waitForOrders.
        waitForOrders(list, null);
        assertTrue(orderNos(list).contains("H30002"));
        // H30002 shows both the history and the create button, which the later filters split
        // apart.
        assertButtons(list, "H30002", View.VISIBLE, View.VISIBLE);
        pull(list);
        // isRefreshing is read right after the pull, before the reload finishes, so the pull must
        // start a refresh at once.
        assertTrue(list.isRefreshing());
        waitFor("the refresh", () -> !list.isRefreshing() && orderNos(list).contains("H30002"));

        // Item 1 of the order-time menu, labelled 一周前, leaves only H30004, whose row hides the
        // history button.
        filter(tab, R.id.ll_tab_order, 1);
        waitForOrders(list, "H30004");
        assertButtons(list, "H30004", View.GONE, View.VISIBLE);
        assertEquals("一周前", ((TextView) tab.findViewById(R.id.tv_tab_order)).getText().toString());

        // With the time filter still set, item 1 of the second menu leaves H30003, which has
        // history but no create button.
        filter(tab, R.id.ll_tab_no_pend, 1);
        waitForOrders(list, "H30003");
        assertButtons(list, "H30003", View.VISIBLE, View.GONE);

        // Both menus go back to item 0 before searching, so the phone search alone decides the
        // result.
        filter(tab, R.id.ll_tab_order, 0);
        filter(tab, R.id.ll_tab_no_pend, 0);
        search(tab, "13611110002");
        waitForOrders(list, "H30002");
        search(tab, "13699999999");
        // With no varargs, nos is an empty array rather than null, so this waits for an empty
        // list, after which the empty view must show.
        waitForOrders(list);
        assertEquals(View.VISIBLE, list.getRefreshableView().getEmptyView().getVisibility());
        offline();
        // With no active network the pull still has to leave its refreshing state.
        pull(list);
        waitFor("the offline refresh to stop", () -> !list.isRefreshing());
    }

    @Test
    public void createArchiveFromAnEvaluationRow() throws Exception {
        View tab = evaluationTab();
        PullToRefreshListView list = (PullToRefreshListView) tab.findViewById(R.id.lv_evalutaion);
        waitForOrders(list, null);
        View row = row(list, "H30001");
        // H30001 has no history yet, so only its create button is shown.
        assertEquals(View.GONE, row.findViewById(R.id.btn_history_archive).getVisibility());
        row.findViewById(R.id.btn_create_archive).performClick();
        SubmitArchiveActivity submit = next(SubmitArchiveActivity.class);
        GridView grid = (GridView) submit.findViewById(R.id.gv_create_archive);
        // The submit grid has seven test items, and each is rated on its own edit screen.
        assertEquals(7, grid.getAdapter().getCount());
        View submitButton = submit.findViewById(R.id.btn_submit_archive);

        // Star counts for the seven items; they add up to 15, the total later checked on the
        // detail screen.
        int[] stars = {3, 2, 1, 3, 2, 1, 3};
        for (int i = 0; i < 7; i++) {
            // Submit stays unclickable until every item has a rating, so it is checked before each
            // of the seven edits.
            assertFalse(submitButton.isClickable());
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            // The started intent is peeked before next() takes it, so it can be handed back to
            // submit as the request in receiveResult.
            Intent intent = shadowOf(app).peekNextStartedActivity();
            EditArchiveActivity edit = next(EditArchiveActivity.class);
            if (i == 0) {
                // Whitespace-only input counts as empty and is rejected before any rating check.
                type(edit, R.id.edit_edit_archive, "   ");
                click(edit, R.id.btn_archive_submit);
                assertEquals("请输入内容", toast());
            }
            // The leading space does not survive: the detail later shows 备注6 for item 6.
            type(edit, R.id.edit_edit_archive, " 备注" + i);
            // With text but no stars, submit asks for a rating and the edit screen stays open.
            if (i == 0) {
                click(edit, R.id.btn_archive_submit);
                assertEquals("请评分", toast());
                assertFalse(edit.isFinishing());
            }
            ((ViewGroup) edit.findViewById(R.id.ratingBarView)).getChildAt(stars[i] - 1).performClick();
            // The star click above picks child stars[i] - 1, so a rating of 3 clicks the third
            // child; submitting then finishes the edit screen.
            click(edit, R.id.btn_archive_submit);
            assertTrue(edit.isFinishing());
            // The edit screen's result code and intent are passed to submit by hand; afterwards
            // the grid row's second text reads the stars followed by 分.
            shadowOf(submit).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
            assertEquals(stars[i] + "分", texts(grid.getAdapter().getView(i, null, grid)).get(1));
        }
        assertTrue(submitButton.isClickable());
        click(submit, R.id.rl_back);
        // Cancelling the leave dialog keeps submit open with its ratings.
        dialogButton(R.id.btn_out_cancel);
        assertFalse(submit.isFinishing());
        click(submit, R.id.btn_submit_archive);
        dialogButton(R.id.btn_out_ok);
        waitForToast("提交成功");
        // Once submitted, the order drops out of the evaluation list when it reloads.
        waitFor("the list to drop order 301", () -> !orderNos(list).contains("H30001"));
        click(submit, R.id.rl_back);
        assertTrue(submit.isFinishing());

        // The server keeps it: the client's history now holds today's archive with these scores.
        ArchiveDetailActivity detail = openArchive(1001, 0);
        // For user 1001, row 0 is the newest archive: its title is today's date and its total is
        // 3+2+1+3+2+1+3 = 15.
        assertEquals(LocalDate.now().toString(), ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("15分", ((TextView) detail.findViewById(R.id.tv_archive_detail_score)).getText().toString());
        // Row 6 is the last of the seven, 躯干旋转稳定, with 3 stars and the remark without its leading
        // space.
        assertScore(detail, 6, "躯干旋转稳定", 3, "备注6");
    }

    @Test
    public void historyListsTheClientsArchiveDates() throws Exception {
        View tab = evaluationTab();
        PullToRefreshListView list = (PullToRefreshListView) tab.findViewById(R.id.lv_evalutaion);
        waitForOrders(list, null);
        // History opened from H30002's row lists that order's client.
        row(list, "H30002").findViewById(R.id.btn_history_archive).performClick();
        ArchiveListActivity history = next(ArchiveListActivity.class);
        PullToRefreshListView archives = (PullToRefreshListView) history.findViewById(R.id.lv_archive);
        // waitForRows also needs the refresh to have stopped, so a count from a load still in
        // flight is not taken.
        waitForRows(archives, 2);
        // Rows run newest first, 10 days ago then 30 days ago, and each row shows only its date.
        assertEquals(Arrays.asList(LocalDate.now().minusDays(10).toString()), texts(row(archives, 0)));
        assertEquals(Arrays.asList(LocalDate.now().minusDays(30).toString()), texts(row(archives, 1)));
        pull(archives);
        assertTrue(archives.isRefreshing());
        waitForRows(archives, 2);
        offline();
        pull(archives);
        waitFor("the offline refresh to stop", () -> !archives.isRefreshing());
        // An offline pull ends with the no_net_text toast.
        assertEquals(app.getString(R.string.no_net_text), toast());

        // User 1004 has no archives, so only the empty view appears.
        ArchiveListActivity none = launch(ArchiveListActivity.class, new Intent().putExtra("userId", 1004L));
        PullToRefreshListView empty = (PullToRefreshListView) none.findViewById(R.id.lv_archive);
        waitFor("the empty view", () -> empty.getRefreshableView().getEmptyView().getVisibility() == View.VISIBLE);
    }

    @Test
    public void detailShowsEachTestsStarsScoreAndText() throws Exception {
        // Archive 0 of user 1002 holds three tests with 3, 2 and 2 stars, so the total reads 7分.
        ArchiveDetailActivity detail = openArchive(1002, 0);
        assertEquals("7分", ((TextView) detail.findViewById(R.id.tv_archive_detail_score)).getText().toString());
        assertScore(detail, 0, "深蹲", 3, "体态端正");
        assertScore(detail, 1, "跨步栏架", 2, "柔韧性有进步");
        assertScore(detail, 2, "直线弓箭步", 2, "心肺一般");
        // The list has one row per stored test, three here, not the full seven.
        assertEquals(3, wrapped(detail.findViewById(R.id.lv_archive_detail)).getCount());

        // The title bar is see-through over the header and turns opaque once it has scrolled away
        // (the older archive has all seven tests, more than a screen).
        detail = openArchive(1002, 1);
        View bar = detail.findViewById(R.id.rl_title);
        assertEquals(detail.getResources().getColor(R.color.transparent), ((ColorDrawable) bar.getBackground()).getColor());
        ((ListView) detail.findViewById(R.id.lv_archive_detail)).setSelection(6);
        // Selecting row 6, the last of seven, scrolls the header away; the idle lets the scroll
        // handling recolour the bar.
        idleFor(100);
        assertEquals(detail.getResources().getColor(R.color.bg_main_tab), ((ColorDrawable) bar.getBackground()).getColor());

        // Without the archive extra the screen still opens, with no scores.
        detail = launch(ArchiveDetailActivity.class, new Intent());
        // Without the archive extra no adapter is ever set on the list.
        assertNull(((ListView) detail.findViewById(R.id.lv_archive_detail)).getAdapter());
    }

    // ---------------------------------------------------------------- helpers

    private void offline() {
        // A null active network makes ConnectivityManager report the device as offline for the
        // rest of the test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Logs in, opens the evaluation tab and returns its fragment's view. */
    private View evaluationTab() throws Exception {
        MainActivity main = login(PHONE, PASSWORD);
        click(main, R.id.ll_tab_evaluation);
        FragmentManager fragments = main.getSupportFragmentManager();
        // The container holds EvaluationFragment only after the tab click's transaction has run,
        // hence the wait.
        waitFor("the evaluation tab", () -> fragments.findFragmentById(R.id.ll_fragment_container) instanceof EvaluationFragment);
        return fragments.findFragmentById(R.id.ll_fragment_container).getView();
    }

    private static void filter(View tab, int tabId, int item) {
        tab.findViewById(tabId).performClick();
        // The pauses let the dropdown menu appear before an item is picked, and let the pick apply
        // before the next step.
        idleFor(300);
        ListView menu = (ListView) tab.findViewById(R.id.lv_menu);
        // The item's view is taken from the menu's children, so item must be a row that is already
        // laid out.
        menu.performItemClick(menu.getChildAt(item), item, item);
        idleFor(300);
    }

    private static void search(View tab, String phone) {
        ((TextView) tab.findViewById(R.id.edit_search_phone)).setText(phone);
        tab.findViewById(R.id.btn_search).performClick();
    }

    private static List<String> orderNos(PullToRefreshListView list) {
        List<String> nos = new ArrayList<String>();
        // The pull-to-refresh list wraps an adapter of EvaluationOrderBean items; their order
        // numbers, in adapter order, are what the tests compare.
        for (int i = 0; i < wrapped(list).getCount(); i++) {
            nos.add(((EvaluationOrderBean) wrapped(list).getItem(i)).getOrderNo());
        }
        return nos;
    }

    /** Waits until the list holds exactly these orders (any orders when given null). */
    private static void waitForOrders(PullToRefreshListView list, String... nos) throws Exception {
        // nos null (as in waitForOrders(list, null)) accepts any non-empty list; an empty array
        // (waitForOrders(list)) accepts only an empty one; otherwise the numbers must match in
        // order.
        waitFor("orders " + Arrays.toString(nos),
                () -> nos == null ? wrapped(list).getCount() > 0 : orderNos(list).equals(Arrays.asList(nos)));
    }

    private static void waitForRows(PullToRefreshListView list, int count) throws Exception {
        waitFor(count + " rows", () -> wrapped(list).getCount() == count && !list.isRefreshing());
    }

    private static View row(PullToRefreshListView list, int i) {
        // A fresh row view is built from the adapter, so assertions read what the adapter would
        // draw even if that row is off screen.
        return wrapped(list).getView(i, null, list.getRefreshableView());
    }

    private static View row(PullToRefreshListView list, String orderNo) {
        // Rows are looked up by order number, so the tests do not depend on list position.
        return row(list, orderNos(list).indexOf(orderNo));
    }

    private static void assertButtons(PullToRefreshListView list, String orderNo, int history, int create) {
        View row = row(list, orderNo);
        assertEquals(history, row.findViewById(R.id.btn_history_archive).getVisibility());
        assertEquals(create, row.findViewById(R.id.btn_create_archive).getVisibility());
    }

    /** Taps a button of the confirm dialog (SubmitDialog) now showing. */
    private static void dialogButton(int id) throws Exception {
        // The latest dialog must be showing and hold the button id before the click, so an earlier
        // dialog is not clicked.
        waitFor("the confirm dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // The short idle lets the click's handlers run before the caller continues.
        idleFor(50);
    }

    /** Opens the client's history and taps the given date row; the archive crosses the intent parcelled. */
    private ArchiveDetailActivity openArchive(long uid, int position) throws Exception {
        // Launched directly with userId, without going through the evaluation tab.
        ArchiveListActivity history = launch(ArchiveListActivity.class, new Intent().putExtra("userId", uid));
        PullToRefreshListView archives = (PullToRefreshListView) history.findViewById(R.id.lv_archive);
        // More than position rows must be loaded before the row at position can be built.
        waitFor("archives", () -> wrapped(archives).getCount() > position);
        row(archives, position).performClick();
        // getNextStartedActivity removes the intent from the queue, so the detail is launched here
        // instead of through next().
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ArchiveDetailActivity.class.getName(), started.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        // Writing and then reading the intent gives the detail a rebuilt archive, so a field the
        // Parcelable code skips would show up in the checks.
        started.writeToParcel(parcel, 0);
        // Reading starts from the front of what was just written.
        parcel.setDataPosition(0);
        ArchiveDetailActivity detail = launch(ArchiveDetailActivity.class, Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        // The idle lets the detail's list fill before it is returned.
        idleFor(100);
        return detail;
    }

    private static void assertScore(ArchiveDetailActivity detail, int i, String title, int stars, String text) {
        ListView lv = (ListView) detail.findViewById(R.id.lv_archive_detail);
        View row = wrapped(lv).getView(i, null, lv);
        // Each detail row shows the title, the stars followed by 分, and the remark, in that order.
        assertEquals(Arrays.asList(title, stars + "分", text), texts(row));
        ViewGroup score = (ViewGroup) row.findViewById(R.id.ll_archive_detail_score);
        // Every row has three star images; those drawn from ic_star_select must number exactly
        // stars.
        assertEquals(3, score.getChildCount());
        int selected = 0;
        for (int s = 0; s < score.getChildCount(); s++) {
            if (shadowOf(((ImageView) score.getChildAt(s)).getDrawable()).getCreatedFromResId() == R.drawable.ic_star_select) {
                selected++;
            }
        }
        assertEquals(stars, selected);
    }
}
