/*
 * Application subclass whose onCreate initializes TealiumHelper, registers itself in Registry,
 * then fills the Config and Storage data once.
 */
package com.lanvenor.ivs;

import android.app.Application;

import com.lanvenor.ivs.utils.Registry;
import com.lanvenor.ivs.utils.Storage;

public class IvsApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		TealiumHelper.initialize(this);
		Registry.set_application(this);
		// una sola volta per processo
		Config.init();
		Storage.init();
	}
}
