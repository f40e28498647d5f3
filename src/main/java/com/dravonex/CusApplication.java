/*
 * Application subclass whose onCreate only calls the base implementation.
 */
package com.dravonex;

import android.app.Application;

public class CusApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
