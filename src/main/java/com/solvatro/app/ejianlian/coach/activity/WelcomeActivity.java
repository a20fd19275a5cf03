/*
 * Splash screen that picks the next screen. With no stored phone number it opens
 * LoginCoverActivity. Otherwise it asks the server whether the stored uid is authenticated,
 * opening MainActivity on "success" and LoginCoverActivity on any other status or on an error.
 * Every route goes through openAfterDelay, which posts the start 3000 ms later and then finishes.
 * onDestroy clears the handler, so leaving early starts nothing.
 */
package com.solvatro.app.ejianlian.coach.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solvatro.app.ejianlian.coach.R;
import com.solvatro.app.ejianlian.coach.bean.StatusBean;
import com.solvatro.app.ejianlian.coach.util.GsonRequest;
import com.solvatro.app.ejianlian.coach.util.SpUtils;
import com.solvatro.app.ejianlian.coach.util.ErrorHandler;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_welcome_main)
public class WelcomeActivity extends BaseActivity {
    /**
     * Created with the activity on the main thread, so the delayed runnables run there; onDestroy
     * removes all of them.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 根据本地手机号判断是否需要进入引导界面
        checkLogin();
    }

    /**
     * 根据手机好判断进入那个几面
     */
    private void checkLogin() {
        String phoneNum = SpUtils.getString(getApplicationContext(), "telephone");
        // Both null and empty count as not logged in and go straight to the delayed
        // LoginCoverActivity route.
        if (phoneNum == null || TextUtils.isEmpty(phoneNum)) {
            openAfterDelay(LoginCoverActivity.class);
        } else {
            // 本地有手机号，判断当前用户是否被认证
            GsonRequest<StatusBean> request = new GsonRequest<StatusBean>(Request.Method.POST,
                    "http://coach-api.example/interface/coach/isAuth", StatusBean.class, new Response.Listener<StatusBean>() {
                @Override
                public void onResponse(StatusBean response) {
                    handleStatus(response);
                }

                public void handleStatus(StatusBean response) {
                    if (response != null && response.getStatus().equals("success")) {
                        openAfterDelay(MainActivity.class);
                    } else {
                        // 未认证，进入登录引导界面
                        openAfterDelay(LoginCoverActivity.class);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorHandler.handleError(WelcomeActivity.this, error);
                    // After the error is reported, the splash still moves on to the login cover,
                    // so a network failure never leaves it waiting.
                    openAfterDelay(LoginCoverActivity.class);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    // The stored long "uid" is sent under the key cid.
                    map.put("cid", String.valueOf(SpUtils.getLong(WelcomeActivity.this, "uid")));
                    return map;
                }
            };

            requestQueue.add(request);
        }
    }

    /**
     * 延时3秒跳转到指定界面
     */
    private void openAfterDelay(final Class<?> targetActivity) {
        // The 3000 ms counts from when the route is decided, so with the network check the wait is
        // the response time plus three seconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startTargetActivity(targetActivity, null);
                // Finishing removes the splash from the back stack, so back from the target screen
                // does not return here.
                finish();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the delay cancels the pending screen.
        handler.removeCallbacksAndMessages(null);
    }

}
