/*
 * Base for the app's Robolectric tests. Each test starts the backend, records every screen it
 * opens and closes them afterwards. Time moves only when the main looper is advanced, and the
 * helpers for typing, clicking, toasts and pulling lists follow that rule.
 */
package com.solvatro.app.ejianlian.coach;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.nineoldandroids.animation.ValueAnimator;
import com.solvatro.app.ejianlian.coach.activity.LoginActivity;
import com.solvatro.app.ejianlian.coach.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import host.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend replacement: helpers to wait for the server's
 * answers on the main looper and to follow the screens the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Credentials of a coach the backend accepts; the login test shows they map to uid 1.
     */
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    protected Application app;
    /**
     * Every controller made by launch, including those opened through next and login, closed in
     * launch order after the test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void startBackend() {
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        // nineoldandroids keeps its running animations in statics, which outlive a test's clock.
        ValueAnimator.clearAllAnimations();
        // With the choreographer paused, frame callbacks are posted to the main looper every 16 ms
        // of looper time, so animations advance only as idleFor moves the clock.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s; its clock moves on 50 ms a
     * turn, so delayed steps come due too.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is in real time, while each turn adds 50 ms of looper time; with at least
        // 20 ms of real sleep per turn, at most 500 turns run, about 25 s of looper time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The clock moves before the first check, so even a condition that already holds costs
            // 50 ms of looper time.
            idleFor(50);
            if (condition.call()) {
                return;
            }
            // The real sleep leaves time for work on other threads, such as backend replies, to
            // post back to the looper.
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the main looper's clock run on, running what was posted for that time. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Closes the test's screens: a window left open keeps frames and traversals pending on the
     * main looper, which the next test's looper no longer knows.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /** Waits for the next activity the app starts, checks its class and launches it. */
    protected <T extends Activity> T next(final Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(type.getSimpleName() + " to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns from the queue, so each
                // call consumes one; the array carries that intent out of the callback.
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        // Only the first started activity is examined; if the app opened another screen first, the
        // assertion fails instead of skipping it.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return launch(type, started[0]);
    }

    protected static String toast() {
        // Text of the latest toast, or null when none was shown in this test.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(toast());
            }
        });
    }

    /**
     * Sets the text directly without key events, so text watchers run but no IME action is sent.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** xUtils drops a click that comes within 300 ms of the one before, so each waits that long. */
    protected static void click(Activity activity, int id) throws InterruptedException {
        Thread.sleep(300);
        activity.findViewById(id).performClick();
        // idle runs only tasks that are due now; work posted with a delay needs idleFor or
        // waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as the given coach through the login screen; returns the main screen it opens. */
    protected MainActivity login(String phone, String password) throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.edit_login_mobile, phone);
        type(login, R.id.edit_login_password, password);
        click(login, R.id.btn_login);
        return next(MainActivity.class);
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    protected static List<String> texts(View view) {
        return StartApp.texts(view);
    }

    /** The app's own adapter of a list, inside the wrapper that its header and footer views add. */
    protected static ListAdapter wrapped(View list) {
        // A PullToRefreshListView is unwrapped to its inner ListView. The adapter must then be a
        // HeaderViewListAdapter, which it is once header or footer views exist.
        ListView lv = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    /** Pulls the list down past its header and lets go, as a user asks for a refresh. */
    protected static void pull(PullToRefreshListView list) {
        // The library sizes its header during a layout and relays out in a post: lay out again first.
        list.requestLayout();
        idleFor(100);
        // Offsets from y 100 give down at 100, moves to 140, 160 and 1600, and the release at
        // 1600, with events 20 ms apart at x 100. Nothing is idled after the release, so callers
        // must advance the looper for the refresh to run.
        int[] ys = {0, 40, 60, 1500, 1500};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, 100, 100 + ys[i], 0));
        }
    }
}
