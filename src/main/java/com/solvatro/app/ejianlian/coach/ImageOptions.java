/*
 * Holds one shared image loader and three ready-made display option sets that the adapters pass to
 * displayImage. All three decode as RGB_565 and scale EXACTLY. They differ only in placeholder and
 * cache: defaultOptions caches on disk only, while headOptions and memoryOptions cache in memory
 * only. The loader must be initialised, as MyApplication.initImageLoader does in onCreate, before
 * any display call.
 */
package com.solvatro.app.ejianlian.coach;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageOptions {
	/**
	 * This is the same singleton that MyApplication configures, and reading it here does not
	 * initialise it.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * RGB_565 below stores 2 bytes per pixel rather than 4, so a 1000x1000 picture decodes to
     * about 2 MB instead of 4 MB.
     */
    public static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_img) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnLoading(R.drawable.default_img) // 设置图片加载/解码过程中显示的图片
            .showImageOnFail(R.drawable.default_img) // 设置图片加载/解码过程中发生错误显示的图片
            .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
            .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
            .imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
            .build(); // 构建完成
    public static DisplayImageOptions headOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_default_head) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnLoading(R.drawable.ic_default_head) // 设置图片加载/解码过程中显示的图片
            .showImageOnFail(R.drawable.ic_default_head) // 设置图片加载/解码过程中发生错误显示的图片
            .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(false) // 设置下载的图片是否缓存在SD卡中
            .build(); // 构建完成
    public static DisplayImageOptions memoryOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_img) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnLoading(R.drawable.default_img) // 设置图片加载/解码过程中显示的图片
            .showImageOnFail(R.drawable.default_img) // 设置图片加载/解码过程中发生错误显示的图片
            .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(false) // 设置下载的图片是否缓存在SD卡中
            .build(); // 构建完成

}
