package com.dorlarix.wtd;

/**
 * The application as a device holds it before the app starts: the setting points the app at the
 * stand-in shop server on this machine.
 */
public class TestApp extends ApplicationManager {

	@Override
	public void onCreate() {
		Host.install(this);
		super.onCreate();
	}
}
