package com.dorlarix.wtd;

import android.content.SharedPreferences;

class TmpSignIn {
	static void signIn() {
		Host.server.find("users", "guest_id", "10001").addProperty("token", "tk1");
		SharedPreferences sp = ApplicationManager.getInstance().getSp();
		sp.edit().putBoolean("auto", true).putString("token", "tk1").putString("guest_id", "10001").putString("mobile", "13800000000").commit();
		ApplicationManager.setLogin(true);
		ApplicationManager.getInstance().setToken("tk1");
		ApplicationManager.getInstance().setGuest_id("10001");
		ApplicationManager.getInstance().setMobile("13800000000");
		com.dorlarix.wtd.common.Constant.URL = sp.getString("url", "");
	}
}
