// Stand-in for the Weibo SDK: the app's sign-in settings. Sign-in never succeeds here, so they are not used.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
