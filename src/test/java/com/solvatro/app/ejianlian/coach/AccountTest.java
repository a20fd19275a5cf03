/*
 * Drives the account screens end to end against the test backend: launch routing by stored login,
 * the cover screen, login field checks and storage, and password recovery by SMS code. Each test
 * follows the activities the app starts through next, so a step fails if a different screen opens
 * first.
 */
package com.solvatro.app.ejianlian.coach;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.solvatro.app.ejianlian.coach.activity.LoginActivity;
import com.solvatro.app.ejianlian.coach.activity.LoginCoverActivity;
import com.solvatro.app.ejianlian.coach.activity.MainActivity;
import com.solvatro.app.ejianlian.coach.activity.ResetOrFindPdActivity;
import com.solvatro.app.ejianlian.coach.activity.WelcomeActivity;
import com.solvatro.app.ejianlian.coach.util.SpUtils;
import com.solvatro.app.ejianlian.coach.view.ResetPwdDialog;

import org.junit.Test;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, cover, login and find password. */
public class AccountTest extends AppTest {

    @Test
    public void freshInstallRoutesToCoverAfterThreeSeconds() throws Exception {
        assertTrue(app instanceof MyApplication);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        launch(WelcomeActivity.class, launcher);
        // At 2.9 s of looper time nothing has started yet; next then moves the clock in 50 ms
        // steps, so the cover is shown to open only after that point.
        idleFor(2900);
        assertNull(shadowOf(app).getNextStartedActivity());
        next(LoginCoverActivity.class);
    }

    @Test
    public void storedPhoneAsksTheServerWhereToGo() throws Exception {
        // A real login leaves the coach's uid, phone and name stored, and a relaunch of the
        // welcome screen then leads to the main screen.
        login(PHONE, PASSWORD);
        launch(WelcomeActivity.class, null);
        next(MainActivity.class);

        // With only the stored uid replaced by 999, the same launch lands on the cover instead of
        // the main screen.
        SpUtils.putLong(app, "uid", 999);
        launch(WelcomeActivity.class, null);
        next(LoginCoverActivity.class);
    }

    @Test
    public void coverAnimatesAndOpensLogin() throws Exception {
        LoginCoverActivity cover = launch(LoginCoverActivity.class, null);
        assertNotNull(cover.findViewById(R.id.iv_login_cover).getAnimation());
        click(cover, R.id.btn_login);
        next(LoginActivity.class);
    }

    @Test
    public void loginChecksItsFieldsThenStoresTheCoach() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        final EditText mobile = (EditText) login.findViewById(R.id.edit_login_mobile);
        // With both fields empty, the mobile field shakes by translation and no toast appears.
        click(login, R.id.btn_login);
        waitFor("the mobile field to shake", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Math.abs(mobile.getTranslationX()) > 1;
            }
        });
        assertNull(toast());

        // A six-digit number fails the mobile format check; the toast is asserted right after the
        // click, with no wait for the server.
        type(login, R.id.edit_login_mobile, "138001");
        type(login, R.id.edit_login_password, PASSWORD);
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.invalidate_mobile), toast());

        type(login, R.id.edit_login_mobile, PHONE);
        // A wrong password produces the server's error toast, which arrives later, and the login
        // screen stays open.
        type(login, R.id.edit_login_password, "wrong-password");
        click(login, R.id.btn_login);
        waitForToast("手机号或密码错误");
        assertFalse(login.isFinishing());

        type(login, R.id.edit_login_password, PASSWORD);
        click(login, R.id.btn_login);
        next(MainActivity.class);
        assertTrue(login.isFinishing());
        // The coach behind PHONE and PASSWORD is stored as uid 1, together with the nickname the
        // backend returns.
        assertEquals(1L, SpUtils.getLong(app, "uid"));
        assertEquals(PHONE, SpUtils.getString(app, "telephone"));
        assertEquals("王教练", SpUtils.getString(app, "nickName"));
    }

    @Test
    public void findPasswordWithTheSentCode() throws Exception {
        final String phone = "13900139000";
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.tv_find_pd);
        final ResetOrFindPdActivity reset = next(ResetOrFindPdActivity.class);
        // The same reset screen handles password recovery; opened from login, its button carries
        // the find-password label.
        assertEquals(login.getString(R.string.mine_tab_find_pd), ((Button) reset.findViewById(R.id.btn_reset_password)).getText());

        type(reset, R.id.edit_msg_phone, phone);
        click(reset, R.id.btn_get_msgcode);
        // The backend records the code it sent for this number, and the test later types that code
        // in.
        waitFor("the verify code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BackendServer.sentCode(phone) != null;
            }
        });
        Button codeButton = (Button) reset.findViewById(R.id.btn_get_msgcode);
        // While the countdown runs, the code button shows the remaining seconds and ignores
        // clicks.
        assertTrue(codeButton.getText().toString().endsWith(")秒后重试"));
        assertFalse(codeButton.isClickable());

        type(reset, R.id.edit_msg_new_pwd, "abcdef");
        type(reset, R.id.edit_msg_pwd_again, "abcdeg");
        type(reset, R.id.edit_msg_code, "000000");
        click(reset, R.id.btn_reset_password);
        assertEquals(reset.getString(R.string.pwd_not_same), toast());

        // Matching but three-character passwords are refused with the input_validate_mobile
        // message.
        type(reset, R.id.edit_msg_new_pwd, "abc");
        type(reset, R.id.edit_msg_pwd_again, "abc");
        click(reset, R.id.btn_reset_password);
        assertEquals(reset.getString(R.string.input_validate_mobile), toast());

        type(reset, R.id.edit_msg_new_pwd, "abcdef");
        type(reset, R.id.edit_msg_pwd_again, "abcdef");
        // The sent code with matching six-character passwords succeeds: the success dialog becomes
        // the first fragment, and the app then returns to the cover.
        type(reset, R.id.edit_msg_code, BackendServer.sentCode(phone));
        click(reset, R.id.btn_reset_password);
        waitFor("the success dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reset.getSupportFragmentManager().getFragments() != null
                        && !reset.getSupportFragmentManager().getFragments().isEmpty()
                        && reset.getSupportFragmentManager().getFragments().get(0) instanceof ResetPwdDialog;
            }
        });
        next(LoginCoverActivity.class);

        // Afterwards a different password for that number is refused, and the new one logs in.
        LoginActivity old = launch(LoginActivity.class, null);
        type(old, R.id.edit_login_mobile, phone);
        type(old, R.id.edit_login_password, "654321");
        click(old, R.id.btn_login);
        waitForToast("手机号或密码错误");
        login(phone, "abcdef");
    }
}
