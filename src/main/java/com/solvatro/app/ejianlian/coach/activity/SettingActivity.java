/*
 * Settings screen that shows the app version and the size of a cache folder, checks for updates,
 * opens the agreement and about pages, clears image caches and logs out. Cache size is summed
 * recursively from disk and shown in megabytes cut to two decimals; clearing empties the image
 * loader's memory and disk caches and then measures again. Logout asks for confirmation, clears
 * stored coach info and opens LoginCoverActivity; the logout button is unclickable and gray when
 * no coach is logged in.
 */
package com.solvatro.app.ejianlian.coach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvatro.app.ejianlian.coach.ImageOptions;
import com.solvatro.app.ejianlian.coach.R;
import com.solvatro.app.ejianlian.coach.bean.AppBean;
import com.solvatro.app.ejianlian.coach.util.AppUtils;
import com.solvatro.app.ejianlian.coach.util.CoachInfoStore;
import com.solvatro.app.ejianlian.coach.util.StorageUtils;
import com.solvatro.app.ejianlian.coach.util.ToastUtils;
import com.solvatro.app.ejianlian.coach.service.DownLoadService;
import com.solvatro.app.ejianlian.coach.view.AppUpDataDialog;
import com.solvatro.app.ejianlian.coach.view.SubmitDialog;

import java.io.File;
import java.io.FileInputStream;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.tv_version)
    private TextView versionText;
    @ViewInject(R.id.functions_cache_size)
    private TextView cacheSizeText;
    @ViewInject(R.id.user_logout)
    private Button logoutButton;
    @ViewInject(R.id.iv_right_indic)
    private ImageView rightIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {//初始化UI
        rightIndicator.setVisibility(View.GONE);
        if (!CoachInfoStore.isLoggedIn(this, false)) {
            logoutButton.setClickable(false);
            logoutButton.setBackgroundColor(getResources().getColor(R.color.tab_mine_text));
        }
        versionText.setText(AppUtils.getVersionName(this));
        titleView.setText(getResources().getString(R.string.seting));
        refreshCacheSize();
    }

    private void refreshCacheSize() {
        long size = 0;
        // Measures the "cache" folder inside the sport directory, obtained through
        // StorageUtils.getOrCreateDir.
        File dir = StorageUtils.getOrCreateDir(StorageUtils.getSportDir(this), "cache");
        try {
            if (dir.isDirectory()) {
                size = getDirSize(dir);
            } else {
                size = getFileSize(dir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Truncates instead of rounding: 3,000,000 bytes is 2.861 MB, times 100 is 286.1, cast to
        // 286, shown as 2.86M; 0 bytes gives "0.0M", the text clearCacheClick compares against.
        double cacheSize = (int) (size / 1024.0 / 1024.0 * 100) / 100.0;
        cacheSizeText.setText(cacheSize + "M");
    }

    //获取目录下所有文件的大小
    private static long getDirSize(File dir) throws Exception {
        long size = 0;
        File[] files = dir.listFiles();
        // Sums every file below dir, recursing into each subfolder.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                size += getDirSize(files[i]);

            } else {
                size += getFileSize(files[i]);
            }
        }

        return size;
    }

    //获取文件大小
    private static long getFileSize(File f) throws Exception {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = new FileInputStream(f);
            try {
                // available() on a freshly opened stream is taken as the file length in bytes;
                // finally closes the stream even if that call throws.
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            // A missing path is created as an empty file and counts as 0 bytes.
            f.createNewFile();

        }


        return size;
    }

    //检查版本更新
    @Event(R.id.version_profile)
    private void versionClick(View view) {//版本检查
        // No network check runs before asking here; the update note goes in as "updateContent" and
        // confirming starts DownLoadService with the "appbean" extra.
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
                        Intent intent = new Intent(SettingActivity.this, DownLoadService.class);
                        intent.putExtra("appbean", appBean);
                        startService(intent);
                    }
                });
            }
        });

    }

    @Event(R.id.user_protocol)
    private void protocolClick(View view) {//用户协议
        startTargetActivity(ProtocolActivity.class, null);
    }

    @Event(R.id.functions_cache)
    private void clearCacheClick(View view) {//清除缓存
        // Relies on the exact "0.0M" text written by refreshCacheSize: at zero only a toast shows,
        // while any other size clears both image loader caches and measures again.
        if (cacheSizeText.getText().toString().equals("0.0M")) {
            ToastUtils.showToast(this, "缓存已清除");
        } else {
            ImageOptions.imageLoader.clearMemoryCache();
            ImageOptions.imageLoader.clearDiskCache();
            refreshCacheSize();
        }
    }

    @Event(R.id.about_us)
    private void aboutUsClick(View view) {//关于我们
        startTargetActivity(AboutUsActivity.class, null);
    }

    @Event(R.id.user_logout)
    private void logOutClick(View view) {//退出登录
        SubmitDialog dialog = new SubmitDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", "确定要退出登录吗？");
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), null);
        dialog.setOnConfirmListener(new SubmitDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Runs only on confirm, so dismissing the dialog keeps the login; this activity is
                // not finished here.
                CoachInfoStore.clearCoachInfo(SettingActivity.this);
                startTargetActivity(LoginCoverActivity.class, null);
            }
        });
    }

    @Event(R.id.iv_left_indic)
    private void backClick(View view) {//返回
        finish();
    }

}
