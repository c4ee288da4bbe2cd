/*
 * Sets up process-wide state at app start: it puts the application context in a static field on
 * AppContext and builds the shared ImageLoader singleton's caching, queue order and network
 * timeouts. A nested handler reports the process end to analytics and then kills its own process.
 */
package com.garvenor.tj;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.analytics.MobclickAgent;

public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		AppContext.mApplicationContext = getApplicationContext();
		// Newest requests load first (LIFO), each image is kept at only one size in memory, and
		// the disk cache is 500*1024*1024 = 524,288,000 bytes; the downloader's connect timeout is
		// 200000 ms (200 s) and its read timeout is 30000 ms (30 s).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).denyCacheImageMultipleSizesInMemory().writeDebugLogs().tasksProcessingOrder(QueueProcessingType.LIFO).diskCacheSize(500 * 1024 * 1024).imageDownloader(new BaseImageDownloader(getApplicationContext(),200000, 30000)).build();
		ImageLoader.getInstance().init(config);
	}
	
	class CrashHandler implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			MobclickAgent.onKillProcess(getApplicationContext());
			android.os.Process.killProcess(android.os.Process.myPid());  
			}
	}
}
