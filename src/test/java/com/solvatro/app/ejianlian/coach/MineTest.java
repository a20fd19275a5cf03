/*
 * Exercises the mine tab, the settings screen, the update check and its download service, the
 * agreement page and the about page against the backend. Dialogs here are support-library
 * fragments. dialog() waits until find() sees one of the wanted type in an activity's fragment
 * manager, then casts it. Screens that need no login are launched directly. The settings and
 * update tests also change files on disk, shared preferences and the package manager's version
 * code, which later checks read back.
 */
package com.solvatro.app.ejianlian.coach;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvatro.app.ejianlian.coach.activity.AboutUsActivity;
import com.solvatro.app.ejianlian.coach.activity.LoginActivity;
import com.solvatro.app.ejianlian.coach.activity.LoginCoverActivity;
import com.solvatro.app.ejianlian.coach.activity.MainActivity;
import com.solvatro.app.ejianlian.coach.activity.ProtocolActivity;
import com.solvatro.app.ejianlian.coach.activity.ResetOrFindPdActivity;
import com.solvatro.app.ejianlian.coach.activity.SettingActivity;
import com.solvatro.app.ejianlian.coach.bean.AppBean;
import com.solvatro.app.ejianlian.coach.service.DownLoadService;
import com.solvatro.app.ejianlian.coach.util.SpUtils;
import com.solvatro.app.ejianlian.coach.util.StorageUtils;
import com.solvatro.app.ejianlian.coach.view.AppUpDataDialog;
import com.solvatro.app.ejianlian.coach.view.SubmitDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.net.URL;
import java.util.Scanner;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mine tab, settings, app update, agreement and about. */
public class MineTest extends AppTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The dialog of that type the activity shows, waiting for it. */
    private static <T extends Fragment> T dialog(final FragmentActivity activity, final Class<T> type) throws Exception {
        // A one-slot array lets the lambda store the fragment it found, since a lambda cannot
        // assign a local.
        final Fragment[] found = new Fragment[1];
        waitFor(type.getSimpleName(), () -> (found[0] = find(activity, type)) != null);
        return type.cast(found[0]);
    }

    private static Fragment find(FragmentActivity activity, Class<?> type) {
        // The list is checked for null before looping, so an activity with no fragment list gives
        // null instead of failing.
        if (activity.getSupportFragmentManager().getFragments() != null) {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // The first fragment of the type is returned, so with several only the earliest in
                // the list is seen.
                if (type.isInstance(f)) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void mineTabShowsTheCoachAndOpensItsRows() throws Exception {
        MainActivity main = login(PHONE, PASSWORD);
        click(main, R.id.ll_tab_mine);
        idleFor(50); // the tab's fragment transaction runs after the next frame
        assertEquals("王教练", text(main, R.id.tv_mine_nick));
        // The phone and ID card are masked: the phone keeps its first three and last four digits,
        // the card its first three and last three.
        assertEquals("138****8000", text(main, R.id.tv_mine_phone));
        assertEquals("110************012", text(main, R.id.tv_mine_id_card));
        final ImageView head = (ImageView) main.findViewById(R.id.iv_mine_head);
        // The head image arrives later; the wait needs a bitmap 16 pixels wide, the size of the
        // image served for this coach.
        waitFor("the coach's head image", () -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 16);

        click(main, R.id.ll_mine_reset_pd);
        ResetOrFindPdActivity reset = next(ResetOrFindPdActivity.class);
        assertEquals(main.getString(R.string.mine_tab_pwd), text(reset, R.id.tv_title));
        click(main, R.id.ll_mine_setting);
        next(SettingActivity.class);
    }

    @Test
    public void settingsCountAndClearTheCacheThenLogOut() throws Exception {
        login(PHONE, PASSWORD);
        // Files in the cache folder under the sport dir count toward the size shown in settings.
        File cache = new File(StorageUtils.getSportDir(app), "cache");
        cache.mkdirs();
        File big = new File(cache, "big.png");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 2,200,000 bytes is 2.098 MiB, and the screen shows 2.09M, so the size is cut to two
            // decimals, not rounded.
            f.setLength(2200000);
        }
        SettingActivity setting = launch(SettingActivity.class, null);
        assertEquals("1.0", text(setting, R.id.tv_version));
        assertEquals("2.09M", text(setting, R.id.functions_cache_size));
        click(setting, R.id.functions_cache);
        // Clearing deletes the file and the label drops to 0.0M.
        assertFalse(big.exists());
        assertEquals("0.0M", text(setting, R.id.functions_cache_size));
        click(setting, R.id.functions_cache);
        // A second clear with nothing left still confirms with a toast.
        assertEquals("缓存已清除", toast());

        click(setting, R.id.user_logout);
        SubmitDialog confirm = dialog(setting, SubmitDialog.class);
        assertEquals("确定要退出登录吗？", ((TextView) confirm.getView().findViewById(R.id.tv_dialog_title)).getText().toString());
        confirm.getView().findViewById(R.id.btn_out_ok).performClick();
        next(LoginCoverActivity.class);
        // Logging out resets the stored uid to 0 and clears the stored phone.
        assertEquals(0L, SpUtils.getLong(app, "uid"));
        assertEquals("", SpUtils.getString(app, "telephone"));
        // A fresh settings screen after logout has an unclickable logout row.
        assertFalse(launch(SettingActivity.class, null).findViewById(R.id.user_logout).isClickable());
    }

    @Test
    public void newerVersionIsDownloadedInFivePartsAndInstalled() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        // Simply opening login runs the update check; the backend reports a newer version, so the
        // dialog appears.
        AppUpDataDialog update = dialog(login, AppUpDataDialog.class);
        assertEquals("1. 优化订单列表\n2. 修复已知问题",
                ((TextView) update.getView().findViewById(R.id.tv_update_content)).getText().toString());
        update.getView().findViewById(R.id.btn_dialog_ok).performClick();
        // Confirming only asks for DownLoadService; the test builds and runs the service itself
        // from that intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), start.getComponent().getClassName());

        // Runs the service with startId 1; it downloads into apkFile and then starts the
        // installer.
        Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);
        final ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        final Intent[] install = new Intent[1];
        waitFor("the install request", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Notification 1 is gone once the download has finished.
        assertNull(notes.getNotification(1));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer gets a file URI for apkFile, and that file's bytes must equal what the
        // backend serves.
        assertEquals("file://" + DownLoadService.apkFile.getAbsolutePath(), install[0].getData().toString());
        assertArrayEquals(BackendServer.apkBytes(), Files.readAllBytes(DownLoadService.apkFile.toPath()));

        // A server that ignores Range: the parts fail, the user is told and nothing is installed.
        AppBean page = new Gson().fromJson("{\"downloadUrl\": \"http://api.example/yhxys.html\"}", AppBean.class);
        // A second run, startId 2, uses a bean whose download URL points to an HTML page.
        Robolectric.buildService(DownLoadService.class, new Intent().putExtra("appbean", page)).create().startCommand(0, 2);
        waitForToast("下载失败");
        // No installer intent follows a failed download.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void orderTabAndSettingsCheckTooAndNothingShowsWhenUpToDate() throws Exception {
        MainActivity main = login(PHONE, PASSWORD);
        // Main and the settings version row each open the update dialog too.
        dialog(main, AppUpDataDialog.class);
        SettingActivity setting = launch(SettingActivity.class, null);
        click(setting, R.id.version_profile);
        dialog(setting, AppUpDataDialog.class);

        // With versionCode 2 the installed app counts as up to date, so none of the checks below
        // should open the dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        LoginActivity login = launch(LoginActivity.class, null);
        main = launch(MainActivity.class, null);
        setting = launch(SettingActivity.class, null);
        click(setting, R.id.version_profile);
        // The absence of the dialog cannot be waited for, so about a second of alternating looper
        // idles and real sleeps gives the background checks time to answer first.
        for (int i = 0; i < 20; i++) {
            idleFor(50);
            Thread.sleep(50);
        }
        assertNull(find(login, AppUpDataDialog.class));
        assertNull(find(main, AppUpDataDialog.class));
        assertNull(find(setting, AppUpDataDialog.class));
    }

    @Test
    public void agreementPageStepsBackThroughItsHistory() throws Exception {
        SettingActivity setting = launch(SettingActivity.class, null);
        click(setting, R.id.user_protocol);
        ProtocolActivity page = next(ProtocolActivity.class);
        WebView web = (WebView) page.findViewById(R.id.wv_about_us);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://api.example/yhxys.html", shadow.getLastLoadedUrl());
        assertNotNull(shadow.getWebViewClient());
        // The URL is fetched directly to confirm the backend serves the agreement; the \A
        // delimiter makes next() return the whole body.
        try (Scanner served = new Scanner(new URL(shadow.getLastLoadedUrl()).openStream(), "UTF-8")) {
            assertTrue(served.useDelimiter("\\A").next().contains("<h1>用户协议</h1>"));
        }

        web.loadUrl("http://api.example/yhxys2.html");
        // ShadowWebView keeps no real history, so canGoBack is set by hand.
        shadow.setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While history remains, back is consumed, goes back once and keeps the page open.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadow.setCanGoBack(false);
        // With no history left, back is not consumed and the page finishes.
        assertFalse(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aboutPageShowsItsImageAndCloses() throws Exception {
        SettingActivity setting = launch(SettingActivity.class, null);
        click(setting, R.id.about_us);
        AboutUsActivity about = next(AboutUsActivity.class);
        assertNotNull(((ImageView) about.findViewById(R.id.iv_about_us)).getDrawable());
        assertEquals("关于我们", text(about, R.id.tv_title));
        // The title bar's left area closes the page.
        click(about, R.id.ll_title_left);
        assertTrue(about.isFinishing());
    }
}
