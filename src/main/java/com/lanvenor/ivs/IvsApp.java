package com.lanvenor.ivs;

import android.app.Application;

public class IvsApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity is created, so TealiumHelper is
		// initialized first.
		TealiumHelper.initialize(this);
	}
}
