// Stand-in for the Weibo SDK: Weibo is never installed here, so the share service shares nothing.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new NoWeibo();
	}

	private static class NoWeibo implements IWeiboShareAPI {

		@Override
		public void registerApp() {
		}

		@Override
		public boolean isWeiboAppInstalled() {
			return false;
		}

		@Override
		public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
		}

		@Override
		public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
			return false;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
			return false;
		}
	}
}
