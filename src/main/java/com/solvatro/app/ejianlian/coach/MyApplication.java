/*
 * Application subclass that sets up process-wide libraries at start, configures the shared image
 * loader and exposes itself through a static instance. It also keeps a static stack of live
 * activities so that exitApp can finish them all and end the process. Activities are expected to
 * call addActivity when created and removeActivity when destroyed.
 */
package com.solvatro.app.ejianlian.coach;

import android.app.Activity;
import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.solvatro.app.ejianlian.coach.util.StorageUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhy.autolayout.config.AutoLayoutConifg;

import java.io.File;
import java.util.Stack;

import org.xutils.x;

public class MyApplication extends Application {

	private static MyApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Everything is set up here before any activity runs, so later code that reads
		// ImageOptions.imageLoader or getInstance finds it ready.
		x.Ext.init(this);
		initImageLoader();
		instance = this;
		CrashReport.initCrashReport(getApplicationContext(), "900029924", false);
		AutoLayoutConifg.getInstance().useDeviceSize();
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static MyApplication getInstance() {
		return instance;
	}

	// 初始化配置图片加载工具
	private void initImageLoader() {
		File cache = new File(StorageUtils.getSportDir(this), "cache");
		// LIFO processing loads the newest requests first, such as rows just scrolled into view.
		// 50 * 1024 * 1024 is 52,428,800 bytes of disk, and the memory cache is sized at 2 * 1024
		// * 1024, or 2 MB. Five threads at one below normal priority share the work.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 1).denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO).diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.discCache(new UnlimitedDiskCache(cache)).memoryCache(new WeakMemoryCache())
				.memoryCacheSize(2 * 1024 * 1024).writeDebugLogs().threadPoolSize(5)
				.memoryCache(new WeakMemoryCache())
				.build();
		ImageLoader.getInstance().init(config);
	}

	// 程序中所有activity的容器
	private static Stack<Activity> activityStack;

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		// The stack is static and created lazily, so the whole process shares it; removeActivity
		// takes out each destroyed activity, and exitApp empties it.
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * 从堆栈移除Activity
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束所有Activity
	 */
	public void exitApp() {
		try {
			int size = activityStack.size();
			for (int i = 0; i < size; i++) {
				if (activityStack.get(i) != null) {
					activityStack.get(i).finish();
				}
			}
			activityStack.clear();
			// Ends the whole process after the activities are finished.
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
