/*
 * Runs the login screen: on creation it asks for an app update when a network is available, then
 * takes a mobile number and password, validates them and POSTs them to the coach auth endpoint
 * through the shared requestQueue. A non-null reply is stored by CoachInfoStore, and only when its
 * status is "success" is MainActivity opened and this screen finished. Touches that reach the
 * activity hide the keyboard, and the back key needs two presses within 2000 ms to exit the whole
 * app.
 */
package com.solvatro.app.ejianlian.coach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solvatro.app.ejianlian.coach.MyApplication;
import com.solvatro.app.ejianlian.coach.R;
import com.solvatro.app.ejianlian.coach.bean.AppBean;
import com.solvatro.app.ejianlian.coach.bean.CoachBean;
import com.solvatro.app.ejianlian.coach.util.AppUtils;
import com.solvatro.app.ejianlian.coach.util.CoachInfoStore;
import com.solvatro.app.ejianlian.coach.util.ErrorHandler;
import com.solvatro.app.ejianlian.coach.util.GsonRequest;
import com.solvatro.app.ejianlian.coach.util.ToastUtils;
import com.solvatro.app.ejianlian.coach.service.DownLoadService;
import com.solvatro.app.ejianlian.coach.view.AppUpDataDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.edit_login_mobile)
    private EditText mobileEdit;
    @ViewInject(R.id.edit_login_password)
    private EditText passwordEdit;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.iv_left_indic)
    private ImageView leftIndicator;
    @ViewInject(R.id.iv_right_indic)
    private ImageView rightIndicator;

    /**
     * Time in ms of the last back press that showed the exit hint; starting at 0 makes the first
     * press always take the hint branch.
     */
    private long lastBackTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAppUpdate();//版本更新监测
        initViews();
    }

    /**
     * Does nothing offline. Otherwise AppUtils.checkUpdate reports an AppBean, whose update note
     * goes to AppUpDataDialog under "updateContent"; confirming starts DownLoadService with the
     * bean as the "appbean" extra, so the download runs outside this activity.
     */
    private void checkAppUpdate() {
        if (checkNetwork()) {
            AppUtils.checkUpdate(requestQueue, this, new AppUtils.AppUpdateListener() {
                @Override
                public void onResult(final AppBean appBean) {
                    AppUpDataDialog dialog = new AppUpDataDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("updateContent", appBean.getUpdateNote());
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), null);
                    dialog.setListener(new AppUpDataDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {//确定下载
                            Intent intent = new Intent(LoginActivity.this, DownLoadService.class);
                            intent.putExtra("appbean", appBean);
                            startService(intent);
                        }
                    });
                }
            });
        }
    }

    //标题栏UI更新
    private void initViews() {
        titleView.setText(getResources().getString(R.string.login_btn));
        rightIndicator.setVisibility(View.GONE);
        leftIndicator.setVisibility(View.GONE);
    }

    @Event(R.id.btn_login)
    private void loginClick(View view) {//登录
        String mobile = mobileEdit.getText().toString().trim();
        String pd = passwordEdit.getText().toString().trim();
        // && evaluates left to right and stops at the first false, so empty fields are caught
        // before the network check and the 11-digit format is checked only when online; only the
        // first failing check has any effect.
        if (checkNotEmpty(mobile, mobileEdit) && checkNotEmpty(pd, passwordEdit)
                && checkNetwork() && isValidMobile(mobile)) {
            login(mobile, pd);
        }
    }

    //合法电话
    protected boolean isValidMobile(String mobile) {
        boolean isValid = true;
        // matches() needs the whole string to be exactly 11 digits: "13800138000" passes, while
        // "1380013800" (10 digits) or "+8613800138000" fail and show the invalid-mobile toast.
        Pattern p = Pattern.compile("(\\d{11})");
        Matcher m = p.matcher(mobile);
        if (!m.matches()) {
            ToastUtils.showToast(this, getResources().getString(R.string.invalidate_mobile));
            isValid = false;
        }
        return isValid;
    }

    @Event(R.id.tv_find_pd)
    private void resetPwd(View view) {//找回密码
        Bundle bundle = new Bundle();
        bundle.putString("title", getResources().getString(R.string.mine_tab_find_pd));
        startTargetActivity(ResetOrFindPdActivity.class, bundle);
    }

    private void login(final String phone, final String password) {
        GsonRequest<CoachBean> request = new GsonRequest<CoachBean>(
                Request.Method.POST, "https://api.example/interface/coach/auth",
                CoachBean.class, new Response.Listener<CoachBean>() {
            @Override
            public void onResponse(CoachBean response) {
                handleResponse(response);
            }

            public void handleResponse(CoachBean response) {
                if (response != null) {
                    // Saved for any non-null reply, before the status is looked at, so a reply
                    // with a failed status also overwrites the stored coach info.
                    CoachInfoStore.saveCoachInfo(LoginActivity.this, response);//保存返回的教练信息
                    // Only "success" leaves the screen; any other status stays here with no
                    // message from this listener.
                    if (response.getStatus().equals("success")) {
                        startTargetActivity(MainActivity.class, null);
                        finish();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures go to ErrorHandler; the success listener is not called
                // for them.
                ErrorHandler.handleError(LoginActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("telephone", phone);
                map.put("password", password);
                return map;
            }
        };
        requestQueue.add(request);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no child view consumed, so tapping
        // empty space dismisses the keyboard.
        hideKeyboard();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean stop = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            stop = true;
            long currentTime = System.currentTimeMillis();
            // Example: a press at 10,000 ms sets lastBackTime; a second at 11,500 ms gives 1,500,
            // which is not over 2000, and exits, while one at 12,500 ms gives 2,500 and just shows
            // the hint again.
            if (currentTime - lastBackTime > 2000) {
                ToastUtils.showToast(this, "再按一次退出程序");
                lastBackTime = System.currentTimeMillis();
            } else {
                MyApplication.getInstance().exitApp();
            }
        }
        // Returning true for back consumes it so the default finish never runs; other keys fall
        // through to the superclass.
        return stop ? true : super.onKeyDown(keyCode, event);
    }
}
