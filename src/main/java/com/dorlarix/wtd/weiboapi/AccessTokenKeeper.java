/*
 * Saves a Weibo token's string and expiry time in the private prefs file weibo_token, and rebuilds
 * a token from those two values.
 */
package com.dorlarix.wtd.weiboapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/** Keeps the Weibo sign-in token in prefs. */
public class AccessTokenKeeper {

	private static final String PREFS = "weibo_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("access_token", token.getToken())
				.putLong("expires_time", token.getExpiresTime()).commit();
	}

	/**
	 * If nothing has been saved yet, the token read back has an empty string and an expiry of 0.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(sp.getString("access_token", ""));
		token.setExpiresTime(sp.getLong("expires_time", 0));
		return token;
	}
}
