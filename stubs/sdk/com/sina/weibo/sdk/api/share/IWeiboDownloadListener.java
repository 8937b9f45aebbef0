// Stand-in for the Weibo SDK: told when the user declines to download Weibo. Never called here.
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {

	void onCancel();
}
