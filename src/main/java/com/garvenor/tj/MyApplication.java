package com.garvenor.tj;

import android.app.Application;

import com.f.a.b.a.g;
import com.f.a.b.d_2;
import com.f.a.b.e_2;

public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// 500 * 1024 * 1024 is 524,288,000, which still fits in an int without overflowing.
		e_2 config = new e_2.a_2(this).b().a().a(g.LIFO).f(500 * 1024 * 1024).a(new com.f.a.b.d.a_2(getApplicationContext(),200000, 30000)).c();
		d_2.a().a(config);
	}
	
	class CrashHandler implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			com.umeng.a.g.e(getApplicationContext());
			// Ends the process at once, so no other uncaught-exception handler runs after this.
			android.os.Process.killProcess(android.os.Process.myPid());  
			}
	}
}
