/*
 * Shows the user agreement page in an embedded WebView with JavaScript enabled, titled from
 * resources with the right title icon hidden. Back walks the WebView history first, and the left
 * title icon closes the screen.
 */
package com.solvatro.app.ejianlian.coach.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvatro.app.ejianlian.coach.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_protocol)
public class ProtocolActivity extends BaseActivity {
    @ViewInject(R.id.wv_about_us)
    private WebView webView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.iv_right_indic)
    private ImageView rightIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWebView();
    }

    private void initWebView() {
        rightIndicator.setVisibility(View.GONE);
        titleView.setText(getResources().getString(R.string.user_agreement));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://api.example/yhxys.html");
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.scrollTo(0, 60);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean stop = false;
        // With history, back steps the page back and is consumed; otherwise finish() runs and the
        // method returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            stop = true;
        } else {
            finish();
        }
        return stop;
    }

    @Event(R.id.iv_left_indic)
    private void goBack(View view) {//返回
        finish();
    }
}
