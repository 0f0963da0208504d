/*
 * Configures the universal-image-loader singleton with a memory cache sized from the device's
 * memory class and an unbounded disk cache in a named subfolder of the app's cache directory.
 * initImageLoader returns ImageLoader.getInstance(), the same object on every call.
 */
package com.jalnovia.ha.comm.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

/**
 * 头像插件：ImageLoader 的共用初始化（与 RecordListAdapter、ShenpiListAdapter 中的同一段代码）
 */
public class ImageUtil {

	//ImageLoader缓存配置
	public ImageLoader initImageLoader(Context context, ImageLoader imageLoader, String filePath){
		    ImageLoader imgLoader = ImageLoader.getInstance();
			imgLoader.isInited();
			imgLoader.init(initImageLoaderConfig(context,filePath));
		    return imgLoader;
	}	
	/**
	 * LIFO makes the newest requests load first. Disk cache file names are the MD5 of the URL.
	 */
	private ImageLoaderConfiguration initImageLoaderConfig(Context context, String filePath)
	{
		// Three download threads at priority NORM_PRIORITY - 2, i.e. 3; one decoded size per image
		// is kept in memory; disk files go under getCacheDir()/filePath with no size limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY-2) 
		.threadPoolSize(3) 
		.memoryCacheSize(getMemoryCacheSize(context)) 
		.denyCacheImageMultipleSizesInMemory() 
		.discCacheFileNameGenerator(new Md5FileNameGenerator()) 
		.discCache(new UnlimitedDiscCache(new File(context.getCacheDir(), filePath))) 
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		return config;
	}  	
	private int getMemoryCacheSize(Context context)
	{
		int memoryCacheSize;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			// memClass is in MB. For example, 64 gives 8 MB = 8388608 bytes. Values under 8 give 0
			// through integer division.
			memoryCacheSize = (memClass / 8) * 1024 * 1024;
		} else {
			// Fallback of 2 MB, 2097152 bytes, for systems before ECLAIR, where getMemoryClass is
			// not available.
			memoryCacheSize = 2 * 1024 * 1024;
		}
		return memoryCacheSize;
	}
}
