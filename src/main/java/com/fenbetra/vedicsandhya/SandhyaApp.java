/*
 * Starts Crashlytics through Fabric, keeps the running Application in a static field for
 * getContext, and sets up the app-named preferences store, logging instead of crashing if that
 * setup throws.
 */
package com.fenbetra.vedicsandhya;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.shawnlin.preferencesmanager.PreferencesManager;

import io.fabric.sdk.android.Fabric;

public class SandhyaApp extends Application {
	private static SandhyaApp mInstance;

	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());

		mInstance = this;

		try {
			PreferencesManager preferences = new PreferencesManager(getApplicationContext());
			preferences.setName(getString(R.string.app_name)).init();
		}
		catch (Exception e) {
			Log.e("Application error", e.getMessage());
		}
	}

	/**
	 * Returns null until onCreate has stored the instance.
	 */
	public static Context getContext() {
		return mInstance;
	}
}
